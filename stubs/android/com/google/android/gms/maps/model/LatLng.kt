// Stand-in for Google Maps (play-services-maps) LatLng: a device service not run here.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
