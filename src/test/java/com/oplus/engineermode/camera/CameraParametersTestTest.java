/*
 * Runs CameraParametersTest with a TestID and FINISH_IMMEDIATELY, answers the activity it starts
 * as the camera app would, and checks the result code and PHENOMENON text it finishes with. The
 * screen sends its requests from a worker thread. So awaitCheck polls for the started intent, and
 * awaitFinish polls until the screen is finishing, each idling the main looper between sleeps.
 */
package com.oplus.engineermode.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.camera.modeltest.CameraParametersTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The engineer camera app runs each check and answers with its result code. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraParametersTestTest {
    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
    }

    /** The check the screen asked the camera app for, once its worker thread has asked. */
    private static Intent awaitCheck(Activity screen) throws InterruptedException {
        Intent check = null;
        // Up to 100 polls, 20 ms apart (about 2 s); the sleep gives the worker thread time to
        // start the check, and idle runs what it posted.
        for (int i = 0; i < 100 && check == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            check = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(check);
        return check;
    }

    private static void awaitFinish(Activity screen, Duration shown) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            // idleFor advances the looper clock by shown; with Duration.ZERO it only runs tasks
            // already due.
            shadowOf(Looper.getMainLooper()).idleFor(shown);
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void burnFileReportsThePassToTheCaller() throws Exception {
        Intent intent = new Intent().putExtra("TestID", 70207).putExtra("FINISH_IMMEDIATELY", true);
        CameraParametersTest screen = Robolectric.buildActivity(CameraParametersTest.class, intent)
                .setup().get();
        // Answering the check with result code 1 gives the screen's own result 1 and PHENOMENON
        // "1".
        shadowOf(screen).receiveResult(awaitCheck(screen), 1, null);
        awaitFinish(screen, Duration.ZERO);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("PHENOMENON"));
    }

    @Test
    public void sensorIdsAreAskedOnlyAfterAnAbnormalCheck() throws Exception {
        Intent intent = new Intent().putExtra("TestID", 70206).putExtra("FINISH_IMMEDIATELY", true);
        CameraParametersTest screen = Robolectric.buildActivity(CameraParametersTest.class, intent)
                .setup().get();
        // Result code 0 counts as abnormal, so a second request for the defective sensor ids
        // follows.
        shadowOf(screen).receiveResult(awaitCheck(screen), 0, null);
        Intent sensorIds = awaitCheck(screen);
        assertTrue(sensorIds.getAction().endsWith(".DEFECTIVE_SENSOR_ID"));
        // -1 is Activity.RESULT_OK, answered with no data, so the sensor list stays empty and the
        // screen finishes with result 2.
        shadowOf(screen).receiveResult(sensorIds, -1, null);
        awaitFinish(screen, Duration.ZERO);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("result=0,faultId=07020501,sensor_list=",
                shadowOf(screen).getResultIntent().getStringExtra("PHENOMENON"));
    }
}
