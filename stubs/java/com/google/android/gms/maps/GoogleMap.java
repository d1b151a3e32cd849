// Stand-in for play-services-maps' GoogleMap: no map is drawn; the camera and markers are written as text into the fragment's TextView.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public final class GoogleMap {
    private final TextView view;
    private final StringBuilder markers = new StringBuilder();
    private String camera = "";

    GoogleMap(TextView view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        // A missing title prints as the text null here, while Google's map gives such a marker no
        // info window.
        markers.append('\n').append(options.getTitle()).append(": ").append(format(options.getPosition()));
        show();
        return new Marker();
    }

    public final void moveCamera(CameraUpdate update) {
        camera = String.format(Locale.US, "camera: %s, zoom %.1f", format(update.target), update.zoom);
        show();
    }

    private static String format(LatLng latLng) {
        return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
    }

    private void show() {
        view.setText(camera + markers);
    }
}
