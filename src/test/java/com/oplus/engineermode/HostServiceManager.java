package com.oplus.engineermode;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's service manager: a binder the host adds under a name (ServiceManager.addService, as
 * a phone's system service registers itself) is the one the app gets by that name, so its raw
 * transactions reach it; other names are Robolectric's.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class HostServiceManager extends ShadowServiceManager {
    private static final Map<String, IBinder> ADDED = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        ADDED.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder service = ADDED.get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }
}
