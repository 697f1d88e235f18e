package com.oplus.engineermode.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.audio.manualtest.AudioParamVersionInfoActivity;
import com.oplus.engineermode.audio.manualtest.AudioPowerAnalysisActivity;
import com.oplus.engineermode.audio.manualtest.MultiSpeakerTestActivity;
import com.oplus.engineermode.audio.manualtest.SmartPaQuery;
import com.oplus.engineermode.audio.manualtest.SoundCavityTightnessTest;
import com.oplus.engineermode.audio.mmi.MediaPlayerForMMI;
import com.oplus.engineermode.audio.modeltest.ReceiverTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = HostAudioManager.class)
public class AudioScreensTest {
    private AudioManager mAudio;

    @Before
    public void setUp() throws Exception {
        mAudio = PhoneHost.start().getSystemService(AudioManager.class);
        // every media file of the device plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void paramVersionShowsTheValueAfterItsKey() {
        mAudio.setParameters("oplus_audio_param_version=V7.1;");
        Activity screen = open(AudioParamVersionInfoActivity.class, null);
        assertEquals("AUDIO_PARAM_VERSION:\nV7.1", textOf(screen));
    }

    @Test
    public void paramVersionUnknownWhenTheHalAnswersNothing() {
        assertEquals("AUDIO_PARAM_VERSION:\nUNKNOWN:", textOf(open(AudioParamVersionInfoActivity.class, null)));
    }

    private static String textOf(Activity screen) {
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        android.view.ViewGroup layout = (android.view.ViewGroup) content.getChildAt(0);
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    @Test
    public void powerAnalysisSendsTheTypedCommand() {
        Activity screen = open(AudioPowerAnalysisActivity.class, null);
        ((EditText) screen.findViewById(R.id.edit_text)).setText("Close_outstream");
        screen.findViewById(R.id.set_btn).performClick();
        assertEquals("Close_outstream", shadowOf(mAudio).getParameter("oplus_power_analysis_command"));
        assertEquals("Successfully set oplus_power_analysis_command=Close_outstream",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void powerAnalysisSendsNothingWithoutAValue() {
        Activity screen = open(AudioPowerAnalysisActivity.class, null);
        screen.findViewById(R.id.set_btn).performClick();
        assertNull(shadowOf(mAudio).getParameter("oplus_power_analysis_command"));
        assertEquals("value must be specified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartPaQuerySplitsImpedanceAndTemperature() {
        mAudio.setParameters("emsmartpareadimpedance=7.2:35;");
        Activity screen = open(SmartPaQuery.class, null);
        screen.findViewById(R.id.read_smart_pa_info).performClick();
        assertFalse(screen.findViewById(R.id.read_smart_pa_info).isEnabled());
        after(600);
        assertEquals("7.2", ((TextView) screen.findViewById(R.id.impedance)).getText().toString());
        assertEquals("35", ((TextView) screen.findViewById(R.id.temperature)).getText().toString());
    }

    @Test
    public void soundCavityReportsAnAmplifierWithoutTheTest() {
        Activity screen = open(SoundCavityTightnessTest.class, null);
        screen.findViewById(R.id.start_test).performClick();
        after(8500);
        assertEquals("NOT SUPPORT TFA98xxF0Impendance",
                ((TextView) screen.findViewById(R.id.f0_result)).getText().toString());
    }

    @Test
    public void multiSpeakerForcesTheChosenSpeaker() {
        Activity screen = open(MultiSpeakerTestActivity.class, null);
        screen.findViewById(R.id.open_1_speaker).performClick();
        assertEquals("1", shadowOf(mAudio).getParameter("speaker_1_force"));
        assertFalse(screen.findViewById(R.id.open_0_speaker).isEnabled());
    }

    @Test
    public void mmiSpeakerActionForcesTheSpeaker() {
        Intent intent = new Intent().putExtra("action", "speaker");
        open(MediaPlayerForMMI.class, intent);
        assertEquals("1", shadowOf(mAudio).getParameter("speaker_force"));
    }

    @Test
    public void receiverModelTestRoutesToTheEarpieceAndPasses() {
        ReceiverTest screen = open(ReceiverTest.class, new Intent().putExtra("model_test", true));
        assertEquals(AudioManager.MODE_IN_CALL, mAudio.getMode());
        assertEquals("1", shadowOf(mAudio).getParameter("EngineerModeReceiverTest"));
        screen.findViewById(R.id.btn_receivetest_start).performClick();
        assertEquals(screen.getString(R.string.close),
                ((TextView) screen.findViewById(R.id.btn_receivetest_start)).getText().toString());
        screen.findViewById(R.id.pass).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
