/*
 * Both callbacks write the coordinates and, while a request is running, call toggleLocation, which
 * stops the client. One non-null result therefore ends the request started in
 * CytarenApplication.onCreate.
 */
package com.cytaren.app.control;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cytaren.app.model.constants.AppConstants;

/**
 * Receives results for CytarenApplication's location client and copies the coordinates into
 * AppConstants.
 */
public final class LocationListener implements BDLocationListener
{
    final CytarenApplication application;
    
    public LocationListener(final CytarenApplication application) {
        super();
        this.application = application;
    }
    
    // Stores the first fix and then stops location updates
    @Override
    public final void onReceiveLocation(final BDLocation location) {
        // A null location leaves the stored coordinates and the running request unchanged.
        if (location != null) {
            AppConstants.latitude = location.getLatitude();
            AppConstants.longitude = location.getLongitude();
            // Checking locating keeps a late result, arriving after the client stopped, from
            // making toggleLocation start a new request.
            if (this.application.locating) {
                this.application.toggleLocation();
            }
        }
    }
    
    @Override
    public final void onReceivePoi(final BDLocation location) {
        // POI results are handled the same way as plain location results.
        if (location != null) {
            AppConstants.latitude = location.getLatitude();
            AppConstants.longitude = location.getLongitude();
            if (this.application.locating) {
                this.application.toggleLocation();
            }
        }
    }
}
