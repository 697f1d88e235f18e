package com.oplus.engineermode.scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oplus.engineermode.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProbeRun {
    @Test
    public void run() throws Exception {
        Context app = PhoneHost.start();
        for (String s : System.getProperty("screens", "").split(",")) {
            try {
                Class<? extends Activity> cls = Class.forName(s).asSubclass(Activity.class);
                Activity a = Robolectric.buildActivity(cls, new Intent().setClassName(app, s)).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("PROBE OK " + s + " finishing=" + a.isFinishing());
            } catch (Throwable t) {
                System.out.println("PROBE FAIL " + s + ": " + t);
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                for (StackTraceElement e : c.getStackTrace()) {
                    if (e.getClassName().startsWith("com.oplus")) { System.out.println("   at " + e); }
                }
                if (c != t) System.out.println("   cause " + c);
            }
        }
    }
}
