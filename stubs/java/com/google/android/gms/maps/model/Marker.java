// Stand-in for play-services-maps' Marker: only a return type; the map keeps the marker as text.
package com.google.android.gms.maps.model;

public final class Marker {
}
