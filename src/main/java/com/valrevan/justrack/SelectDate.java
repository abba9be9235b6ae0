package com.valrevan.justrack;

import android.app.Activity;

public class SelectDate extends Activity {
}
