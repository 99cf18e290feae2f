/*
 * Wraps a single LocationClient created from the application context rather than the caller's
 * context. Options are set before starting. start and stop check isStarted, so calling either one
 * twice in a row does nothing extra.
 */
package com.drabenia.etang.common;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One location client for the whole app: screens register a listener, start, and stop when done.
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        // Stops a running client before it swaps in the option. The client stays stopped, so start
        // must be called again for the new option to take effect.
        if (client.isStarted()) client.stop();
        client.setLocOption(option);
    }

    /**
     * A single fix with the address (province, city, district).
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        return option;
    }

    public void start() {
        // A second start while the client is already running is a no-op.
        if (!client.isStarted()) client.start();
    }

    public void stop() {
        if (client.isStarted()) client.stop();
    }
}
