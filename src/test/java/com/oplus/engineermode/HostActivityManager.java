package com.oplus.engineermode;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * The host's activity manager service: an activity the app starts through it
 * (startActivityAsUserWithFeature) is started as the phone starts it, in a task of its own, and so
 * is recorded as a started activity like any other; its other calls answer as Robolectric's.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {

    @Implementation
    protected static IActivityManager getService() {
        IActivityManager rest = ReflectionHelpers.createNullProxy(IActivityManager.class);
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("startActivityAsUserWithFeature")) {
                        return method.invoke(rest, args);
                    }
                    // (caller, package, feature, intent, type, resultTo, who, code, flags, profiler, options, user)
                    Intent intent = new Intent((Intent) args[3]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    RuntimeEnvironment.getApplication().startActivity(intent, (Bundle) args[10]);
                    return ActivityManager.START_SUCCESS;
                });
    }
}
