package com.oplus.engineermode;

import android.app.Application;
import android.secrecy.ISecrecyService;
import android.secrecy.LockedSecrecyService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;

/**
 * The phone around the app, for the tests and the start command (Robolectric is the host): the
 * app's process carries the app's name, as on a phone, and the framework's secrecy service
 * stand-in (a locked device) is registered. Used with @LazyApplication(LazyLoad.ON), so that
 * this runs before the application is created.
 */
public final class PhoneHost {
    private static Process sAppProcess;

    private PhoneHost() {
    }

    public static Application start() throws IOException {
        if (sAppProcess == null || !sAppProcess.isAlive()) {
            // a process whose command line starts with the app's name stands for the app's process
            sAppProcess = new ProcessBuilder("bash", "-c", "exec -a com.oplus.engineermode sleep 3600")
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(sAppProcess::destroy));
        }
        ShadowProcess.setPid((int) sAppProcess.pid());
        ShadowServiceManager.addBinderService("secrecy", ISecrecyService.class,
                new LockedSecrecyService());
        return RuntimeEnvironment.getApplication();
    }
}
