// Stand-in for Google Play services (maps: UiSettings), written for this project from its callers.
// The plain map view has no toolbar; the setting is only kept. No real map rendering.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
