// Stand-in for Google Maps (play-services-maps) OnMapReadyCallback: a device service not run here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
