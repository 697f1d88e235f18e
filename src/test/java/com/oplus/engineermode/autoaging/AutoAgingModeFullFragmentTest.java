/*
 * Opens the full aging mode fragment inside EngineerFragmentContainer, naming the fragment class
 * in the "fragment" extra, and presses its start entry. With no aging history, that press starts
 * AgingScheduleCoreService with manual_launch set, and the settings entry carries an intent.
 */
package com.oplus.engineermode.autoaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.entrance.EngineerFragmentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The full aging mode, opened as its entry in the auto aging list opens it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutoAgingModeFullFragmentTest {

    @Test
    public void fullModeStartsTheScheduledAgingRun() throws Exception {
        PhoneHost.start();
        // The container shows the class named in the "fragment" extra in its content view, where
        // the test then finds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EngineerFragmentContainer.class)
                .putExtra("fragment", "com.oplus.engineermode.autoaging.AutoAgingModeFullFragment");
        EngineerFragmentContainer container = Robolectric.buildActivity(EngineerFragmentContainer.class,
                intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fullMode = (PreferenceFragmentCompat) container
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The clock is moved a second on before the press, as the list tests do before each click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // no aging history: the run starts at once, marked as launched by hand
        fullMode.onPreferenceTreeClick(fullMode.findPreference("aging_2_start"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.oplus.engineermode.aging.schedule.AgingScheduleCoreService",
                started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("manual_launch", false));
        // The settings entry opens its screen through an intent attached to the preference.
        assertNotNull(fullMode.findPreference("aging_set_setting").getIntent());
    }
}
