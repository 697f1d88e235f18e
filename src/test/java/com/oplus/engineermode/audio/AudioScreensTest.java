/*
 * Robolectric tests that open audio engineer screens, with HostAudioManager shadowing
 * AudioManager. setParameters on that manager seeds the replies the screens read back. A test
 * opens a screen with open, clicks its views, and checks the parameters the screen set, the text
 * shown, toasts, stream volumes, audio mode and result codes. after advances the main looper clock
 * for delayed work. until polls while the screens' worker threads finish. modelTest builds the
 * intent as the model test would launch the item.
 */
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
import com.oplus.engineermode.modeltest.ModelTestItemManager;
import com.oplus.engineermode.audio.manualtest.MultiSpeakerSweepToneTestActivity;
import com.oplus.engineermode.audio.modeltest.MultiMediaPlayerTest;
import com.oplus.engineermode.audio.modeltest.MultiMicTestActivity;
import com.oplus.engineermode.audio.modeltest.ReceiverTest;
import com.oplus.engineermode.audio.modeltest.SealMicTestActivity;
import com.oplus.engineermode.audio.modeltest.SmartPaCalibrate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = HostAudioManager.class)
public class AudioScreensTest {
    /**
     * The audio manager of the application PhoneHost starts; both the tests and the screens use
     * it.
     */
    private AudioManager mAudio;

    @Before
    public void setUp() throws Exception {
        mAudio = PhoneHost.start().getSystemService(AudioManager.class);
        // every media file of the device plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * setup() runs create, start and resume; the idle then runs what those steps posted.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * idleFor moves the looper clock ahead and runs every message due by then, such as delayed
     * reads and timers.
     */
    private static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void paramVersionShowsTheValueAfterItsKey() {
        // Seeds the reply for the version key; the screen shows the value after "=" on the line
        // below its label.
        mAudio.setParameters("oplus_audio_param_version=V7.1;");
        Activity screen = open(AudioParamVersionInfoActivity.class, null);
        assertEquals("AUDIO_PARAM_VERSION:\nV7.1", textOf(screen));
    }

    @Test
    public void paramVersionUnknownWhenTheHalAnswersNothing() {
        // With no reply seeded, the screen shows UNKNOWN: under the label.
        assertEquals("AUDIO_PARAM_VERSION:\nUNKNOWN:", textOf(open(AudioParamVersionInfoActivity.class, null)));
    }

    /**
     * Reads the first child of the first child of the content view, so it depends on the screen's
     * layout order.
     */
    private static String textOf(Activity screen) {
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        android.view.ViewGroup layout = (android.view.ViewGroup) content.getChildAt(0);
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    /**
     * The typed text becomes the value of oplus_power_analysis_command, and a toast confirms it.
     */
    @Test
    public void powerAnalysisSendsTheTypedCommand() {
        Activity screen = open(AudioPowerAnalysisActivity.class, null);
        ((EditText) screen.findViewById(R.id.edit_text)).setText("Close_outstream");
        screen.findViewById(R.id.set_btn).performClick();
        assertEquals("Close_outstream", shadowOf(mAudio).getParameter("oplus_power_analysis_command"));
        assertEquals("Successfully set oplus_power_analysis_command=Close_outstream",
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the field left empty, no parameter is set and the toast asks for a value.
     */
    @Test
    public void powerAnalysisSendsNothingWithoutAValue() {
        Activity screen = open(AudioPowerAnalysisActivity.class, null);
        screen.findViewById(R.id.set_btn).performClick();
        assertNull(shadowOf(mAudio).getParameter("oplus_power_analysis_command"));
        assertEquals("value must be specified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartPaQuerySplitsImpedanceAndTemperature() {
        // The reply "7.2:35" is split at the colon into impedance and temperature.
        mAudio.setParameters("emsmartpareadimpedance=7.2:35;");
        Activity screen = open(SmartPaQuery.class, null);
        screen.findViewById(R.id.read_smart_pa_info).performClick();
        // The button stays disabled while the read is in progress.
        assertFalse(screen.findViewById(R.id.read_smart_pa_info).isEnabled());
        after(600);
        assertEquals("7.2", ((TextView) screen.findViewById(R.id.impedance)).getText().toString());
        assertEquals("35", ((TextView) screen.findViewById(R.id.temperature)).getText().toString());
    }

    @Test
    public void smartPaQueryShowsAReplyWithoutTemperature() {
        // A reply with no colon still fills in the impedance and enables the button again.
        mAudio.setParameters("emsmartpareadimpedance=7.2;");
        Activity screen = open(SmartPaQuery.class, null);
        screen.findViewById(R.id.read_smart_pa_info).performClick();
        after(600);
        assertEquals("7.2", ((TextView) screen.findViewById(R.id.impedance)).getText().toString());
        assertTrue(screen.findViewById(R.id.read_smart_pa_info).isEnabled());
    }

    @Test
    public void soundCavityReportsAnAmplifierWithoutTheTest() {
        Activity screen = open(SoundCavityTightnessTest.class, null);
        screen.findViewById(R.id.start_test).performClick();
        // Runs 8.5 s of delayed work so the test can finish and show its f0 result.
        after(8500);
        assertEquals("NOT SUPPORT TFA98xxF0Impendance",
                ((TextView) screen.findViewById(R.id.f0_result)).getText().toString());
    }

    @Test
    public void multiSpeakerForcesTheChosenSpeaker() {
        Activity screen = open(MultiSpeakerTestActivity.class, null);
        // Choosing speaker 1 forces it through speaker_1_force and disables the button of the
        // other speaker.
        screen.findViewById(R.id.open_1_speaker).performClick();
        assertEquals("1", shadowOf(mAudio).getParameter("speaker_1_force"));
        assertFalse(screen.findViewById(R.id.open_0_speaker).isEnabled());
    }

    @Test
    public void mmiSpeakerActionForcesTheSpeaker() {
        // The action extra picks the speaker path, which sets speaker_force when the screen opens.
        Intent intent = new Intent().putExtra("action", "speaker");
        open(MediaPlayerForMMI.class, intent);
        assertEquals("1", shadowOf(mAudio).getParameter("speaker_force"));
    }

    @Test
    public void receiverModelTestRoutesToTheEarpieceAndPasses() throws Exception {
        // Opening the screen switches to in-call mode and sets the receiver test parameter.
        ReceiverTest screen = open(ReceiverTest.class, modelTest("receiver_test"));
        assertEquals(AudioManager.MODE_IN_CALL, mAudio.getMode());
        assertEquals("1", shadowOf(mAudio).getParameter("EngineerModeReceiverTest"));
        screen.findViewById(R.id.btn_receivetest_start).performClick();
        // Starting the test turns the button's label to close.
        assertEquals(screen.getString(R.string.close),
                ((TextView) screen.findViewById(R.id.btn_receivetest_start)).getText().toString());
        screen.findViewById(R.id.pass).performClick();
        // Pass finishes the screen with result code 1.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /** Lets the main looper run until the screen's worker threads have done their part. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 30 ms sleep followed by an idle, so about 3 s; the final assert
        // fails if the condition never became true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The model test's item of that name, as the model test starts it. */
    private static Intent modelTest(String item) throws Exception {
        // Copies the item's intent and adds model_test true.
        return new Intent(ModelTestItemManager.getInstance(PhoneHost.start()).getModelTestItem(item)
                .getModelTestItemIntent()).putExtra("model_test", true);
    }

    @Test
    public void sweepToneForcesTheSpeakerAndPlaysItsTone() {
        Activity screen = open(MultiSpeakerSweepToneTestActivity.class, null);
        // Speaker 0 sets speaker_force, the playing label names the chosen button, and the other
        // speaker's button is disabled.
        screen.findViewById(R.id.open_0_speaker).performClick();
        assertEquals("1", shadowOf(mAudio).getParameter("speaker_force"));
        TextView speaker = screen.findViewById(R.id.open_0_speaker);
        assertEquals(speaker.getText() + screen.getString(R.string.speaker_is_playing),
                ((TextView) screen.findViewById(R.id.tv_playing_speaker)).getText().toString());
        assertFalse(screen.findViewById(R.id.open_1_speaker).isEnabled());
    }

    @Test
    public void mediaPlayerPlaysAtFullVolumeAndPassesAfterFourSeconds() throws Exception {
        // Music starts at volume 3; playing raises it to the maximum.
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        MultiMediaPlayerTest screen = open(MultiMediaPlayerTest.class, modelTest("mp3_play_test"));
        screen.findViewById(R.id.media_play_btn).performClick();
        assertEquals(mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(screen.findViewById(R.id.pass).isEnabled());
        // The pass button stays disabled for the first 4 s of playback.
        after(4000);
        assertTrue(screen.findViewById(R.id.pass).isEnabled());
        screen.findViewById(R.id.pass).performClick();
        assertEquals(MultiMediaPlayerTest.PASS, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void multiMicRecordsFromTheMainMicFirst() throws Exception {
        // the HAL names the device's mics after a 21-character head
        mAudio.setParameters("mictype=echotest_mic:main,sec;");
        Activity screen = open(MultiMicTestActivity.class, null);
        // The HAL lists no ANC mic, so its button is hidden.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.openancmic).getVisibility());
        // The second mic opens only after the main mic.
        assertFalse(screen.findViewById(R.id.opensecondmic).isEnabled());
        screen.findViewById(R.id.openmainmic).performClick();
        assertTrue(screen.findViewById(R.id.opensecondmic).isEnabled());
        // The recording thread sets SingleMicTest to main.
        until(() -> "main".equals(shadowOf(mAudio).getParameter("SingleMicTest")));
    }

    @Test
    public void micModelTestOfTheSecondaryMicFailsWhereTheDeviceHasNone() throws Exception {
        // The HAL lists only the main mic, so a test aimed at the secondary mic cannot run.
        mAudio.setParameters("mictype=echotest_mic:main;");
        Intent intent = modelTest("mic_test").putExtra("TARGET_MIC", "SECONDARY");
        for (Class<? extends Activity> test : java.util.List.of(MultiMicTestActivity.class,
                SealMicTestActivity.class)) {
            // Both mic screens hide pass and the main-mic button, and fail gives RESULT_FIRST_USER
            // + 2.
            Activity screen = open(test, intent);
            assertEquals(android.view.View.GONE, screen.findViewById(R.id.pass).getVisibility());
            assertEquals(android.view.View.GONE, screen.findViewById(R.id.openmainmic).getVisibility());
            screen.findViewById(R.id.fail).performClick();
            assertEquals(Activity.RESULT_FIRST_USER + 2, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void micModelTestOfTheSecondaryMicStartsAtTheSecondMic() throws Exception {
        // With a second mic listed, a test aimed at it starts with its button already enabled.
        mAudio.setParameters("mictype=echotest_mic:main,sec;");
        Intent intent = modelTest("mic_test").putExtra("TARGET_MIC", "SECONDARY");
        for (Class<? extends Activity> test : java.util.List.of(MultiMicTestActivity.class,
                SealMicTestActivity.class)) {
            Activity screen = open(test, intent);
            assertTrue(screen.findViewById(R.id.opensecondmic).isEnabled());
        }
    }

    @Test
    public void receiverTestGivesBackTheVoiceCallVolume() throws Exception {
        // Voice-call volume starts at 2; the test raises it to the maximum while it runs and sets
        // it back to 2 when stopped.
        mAudio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
        ReceiverTest screen = open(ReceiverTest.class, modelTest("receiver_test"));
        screen.findViewById(R.id.btn_receivetest_start).performClick();
        assertEquals(mAudio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                mAudio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        screen.findViewById(R.id.btn_receivetest_start).performClick();
        assertEquals(2, mAudio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void sealMicPlaysToTheReceiverInACallWhileItRecords() throws Exception {
        mAudio.setParameters("mictype=echotest_mic:main,sec;");
        // The controller is kept so that the screen can be paused later.
        ActivityController<SealMicTestActivity> test =
                Robolectric.buildActivity(SealMicTestActivity.class, modelTest("seal_mic_test")).setup();
        SealMicTestActivity screen = test.get();
        // Opening starts playback to the receiver and switches to in-call mode.
        assertEquals("1", shadowOf(mAudio).getParameter("EngineerModeMicSealTest_Play"));
        assertEquals(AudioManager.MODE_IN_CALL, mAudio.getMode());
        screen.findViewById(R.id.openmainmic).performClick();
        until(() -> "main".equals(shadowOf(mAudio).getParameter("SingleMicTest")));
        screen.findViewById(R.id.pass).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
        // Pausing returns to normal mode and resets the play parameter to 0.
        test.pause();
        assertEquals(AudioManager.MODE_NORMAL, mAudio.getMode());
        assertEquals("0", shadowOf(mAudio).getParameter("EngineerModeMicSealTest_Play"));
    }

    @Test
    public void smartPaModelTestCalibratesAndPasses() throws Exception {
        // Seeds the calibration range and a result of 6.8 with flag 1.
        mAudio.setParameters("emsmartpacalirange=5.6,8.2;");
        mAudio.setParameters("emsmartpacaliresult=6.8,1;");
        SmartPaCalibrate screen = open(SmartPaCalibrate.class, modelTest("smart_pa_calibration"));
        // Under the model test the screen calibrates on its own and finishes.
        until(screen::isFinishing);
        // The range is shown in brackets; the passing result code is 1.
        assertEquals("[5.6,8.2]", ((TextView) screen.findViewById(R.id.smart_pa_cali_range_tv)).getText().toString());
        assertEquals("6.8", ((TextView) screen.findViewById(R.id.smart_pa_cali_data_tv)).getText().toString());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void smartPaFailsWhenAnAmplifierStaysUncalibrated() throws Exception {
        // Two amplifiers share the same range; the second reports 9.9 with flag 0.
        mAudio.setParameters("emsmartpacalirange=5.6,8.2,5.6,8.2;");
        mAudio.setParameters("emsmartpacaliresult=6.8,1,9.9,0;");
        SmartPaCalibrate screen = open(SmartPaCalibrate.class, null);
        screen.findViewById(R.id.calibrate).performClick();
        // The calibrate button is enabled again once the run ends.
        until(() -> screen.findViewById(R.id.calibrate).isEnabled());
        assertEquals(screen.getString(R.string.fail), ((TextView) screen.findViewById(R.id.result)).getText().toString());
        // The values of both amplifiers are joined with a comma, and the result text reads fail.
        assertEquals("6.8,9.9", ((TextView) screen.findViewById(R.id.smart_pa_cali_data_tv)).getText().toString());
    }
}
