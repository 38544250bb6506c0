package com.belmenia.service;

import android.location.Location;

/**
 * Implemented by screens that want each location fix LocationTrack takes.
 */
public interface OnLocationListener {
    void onLocationListener(Location location);
}
