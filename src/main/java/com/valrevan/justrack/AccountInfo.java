package com.valrevan.justrack;

import android.app.Activity;

public class AccountInfo extends Activity {
}
