package com.valrevan.justrack;

import android.app.Activity;

public class VehicleList extends Activity {
}
