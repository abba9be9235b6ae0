package com.valrevan.justrack;

import android.app.Activity;

public class Web_Activity extends Activity {
}
