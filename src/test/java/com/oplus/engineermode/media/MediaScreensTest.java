/*
 * Checks media, headset and pencil screens by launching them in Robolectric and driving their
 * inputs. These inputs are audio volume, headset plug broadcasts and key events, and the charger
 * HAL's pencil reports and nodes. Media screens must raise music volume to its maximum while
 * running and then put back the volume of 3 set in setUp. Pencil screens are stepped with idleFor,
 * which advances the main looper's clock so their timed refreshes and delayed reads run without
 * real waiting.
 */
package com.oplus.engineermode.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.ChargeDevice;
import com.oplus.engineermode.headset.manualtest.HeadsetDetestActivity;
import com.oplus.engineermode.headset.modeltest.HeadsetTestActivity;
import com.oplus.engineermode.modeltest.ModelTestItemManager;
import com.oplus.engineermode.media.agingtest.AudioAgingActivity;
import com.oplus.engineermode.media.base.VideoPlayer;
import com.oplus.engineermode.media.manualtest.VideoTest;
import com.oplus.engineermode.pencil.ui.PencilAutoTest;
import com.oplus.engineermode.pencil.ui.PencilCalibration;
import com.oplus.engineermode.pencil.ui.PogoPinKeyPad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import vendor.oplus.hardware.charger.ChargerService;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MediaScreensTest {
    private AudioManager mAudio;

    @Before
    public void setUp() throws Exception {
        // The provider set below gives every data source default media info, so the shadow players
        // accept any file.
        mAudio = PhoneHost.start().getSystemService(AudioManager.class);
        // every media file of the device plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Volume 3 is the baseline that each restore check compares against.
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    }

    @Test
    public void videoPlaysTheGivenFileAtFullVolumeAndRestoresItAfter() {
        Uri video = Uri.parse("file:///sdcard/test.mp4");
        ActivityController<VideoTest> screen = Robolectric.buildActivity(VideoTest.class,
                new Intent(Intent.ACTION_VIEW, video)).setup();
        VideoPlayer player = screen.get().findViewById(R.id.videoPlayer);
        // The video view is given exactly the URI from the ACTION_VIEW intent.
        assertEquals(video.toString(), shadowOf(player).getVideoURIString());
        assertEquals(mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Pausing the screen puts the music volume back to 3.
        screen.pause();
        assertEquals(3, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void audioAgingLoopsItsSoundAtFullVolume() {
        ActivityController<AudioAgingActivity> screen =
                Robolectric.buildActivity(AudioAgingActivity.class).setup();
        // Draining the looper lets playback started from a posted task begin before the volume is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(screen.get().getString(R.string.audio_aging_play), firstText(screen.get()));
        // The volume is checked for 3 only after the full pause, stop and destroy sequence.
        screen.pause().stop().destroy();
        assertEquals(3, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static String firstText(android.app.Activity screen) {
        // Reads the first child of the content root as a TextView; the screens checked here put
        // their status text there.
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void headsetPlugStartsAndPullStopsThePlayback() {
        HeadsetDetestActivity screen = Robolectric.buildActivity(HeadsetDetestActivity.class).setup().get();
        assertEquals(screen.getString(R.string.hf_plug_headset_tip), firstText(screen));
        // Only the audio manager's wired state changes between the two plug broadcasts, which
        // carry no extras, so that state decides between playing and the plug tip.
        mAudio.setWiredHeadsetOn(true);
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.headset_detect_playing), firstText(screen));
        mAudio.setWiredHeadsetOn(false);
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.hf_plug_headset_tip), firstText(screen));
    }

    @Test
    public void pencilAutoTestPassesOnAPairedPencilWithAQuickPing() {
        ChargerService charger = ChargeDevice.chargerHal();
        // The address ends in _1 and the ping is 35.5, which the screen reports as a pass.
        charger.setPencilInfo(pencil("AA:BB:CC:DD:EE:FF_1", "35.5"));
        // the hardware tab always drops its entry: the screen opens by its class
        PencilAutoTest screen = Robolectric.buildActivity(PencilAutoTest.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pass", resultInfo(screen));

        // each refresh reads the pencil again: a ping of 4 s or more fails
        charger.setPencilInfo(pencil("AA:BB:CC:DD:EE:FF_1", "4000"));
        // Advancing three seconds lets at least one refresh run, which reads the new 4000 ping and
        // fails.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("Fail", resultInfo(screen));
        // and no pencil paired fails whatever the ping
        charger.setPencilInfo(pencil("wait", "35"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("Fail", resultInfo(screen));
    }

    /** The wireless charger's full report of its pencil. */
    private static String pencil(String address, String pingTime) {
        // Builds the report as newline-separated key=value pairs; only the address and ping time
        // change between cases.
        return "ble_pencil_addr=" + address + "\nping_time=" + pingTime + "\ntx_status=1\n"
                + "tx_current=120\ntx_voltage=5000\nfm_version=3\nwireless_ic_id=2";
    }

    private static String resultInfo(PencilAutoTest screen) {
        return ((TextView) screen.findViewById(R.id.result_info)).getText().toString();
    }

    @Test
    public void pogoPinKeypadShowsTheKeyPressed() {
        PogoPinKeyPad screen = Robolectric.buildActivity(PogoPinKeyPad.class).setup().get();
        // Number and letter keys are shown by their character, with letters in lower case:
        // KEYCODE_B shows "b".
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertEquals("5", ((TextView) screen.findViewById(R.id.pogo_keydown_text)).getText().toString());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        assertEquals("b", ((TextView) screen.findViewById(R.id.pogo_keydown_text)).getText().toString());
    }

    @Test
    public void pencilCalibrationPassesOnceTheChargerReportsIt() {
        ChargerService charger = ChargeDevice.chargerHal();
        charger.setNode("config_22", "q_cali:pass");
        PencilCalibration screen = Robolectric.buildActivity(PencilCalibration.class).setup().get();
        screen.findViewById(R.id.pencil_calibration).performClick();
        // The button stays disabled while a calibration is in progress.
        assertEquals(false, screen.findViewById(R.id.pencil_calibration).isEnabled());
        // the reply is read 1 s after the command
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // The click sends command "1" on config 22; the node's reply containing pass gives Pass,
        // is shown verbatim, and re-enables the button.
        assertEquals("1", charger.getConfigCommand(22));
        assertEquals("Pass", ((TextView) screen.findViewById(R.id.result_info)).getText().toString());
        assertEquals("q_cali:pass", ((TextView) screen.findViewById(R.id.value_pencilcalibration)).getText().toString());
        assertEquals(true, screen.findViewById(R.id.pencil_calibration).isEnabled());
    }

    @Test
    public void pencilCalibrationWaitsForTheChargerWithoutHoldingTheScreen() {
        ChargerService charger = ChargeDevice.chargerHal();
        charger.setNode("config_22", "q_cali:running");
        PencilCalibration screen = Robolectric.buildActivity(PencilCalibration.class).setup().get();
        screen.findViewById(R.id.pencil_calibration).performClick();
        // After three seconds of replies without pass the result is still empty and the button
        // still disabled, so the wait runs on the looper's timer rather than blocking it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("", ((TextView) screen.findViewById(R.id.result_info)).getText().toString());
        assertEquals(false, screen.findViewById(R.id.pencil_calibration).isEnabled());
        // ten replies without "pass" fail it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
        // Three plus eight seconds covers all ten polls, after which the last reply is shown and
        // Fail is set.
        assertEquals("Fail", ((TextView) screen.findViewById(R.id.result_info)).getText().toString());
        assertEquals("q_cali:running", ((TextView) screen.findViewById(R.id.value_pencilcalibration)).getText().toString());
        assertEquals(true, screen.findViewById(R.id.pencil_calibration).isEnabled());
    }

    @Test
    public void headsetModelTestPassesThePlugWithAMicThenTheHookKey() throws Exception {
        // The item's launch intent comes from the model test item manager and then gains the
        // model_test extra.
        Intent item = ModelTestItemManager.getInstance(PhoneHost.start()).getModelTestItem("headset_test")
                .getModelTestItemIntent();
        HeadsetTestActivity screen = Robolectric.buildActivity(HeadsetTestActivity.class,
                new Intent(item).putExtra("model_test", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.hf_plug_headset_tip), tip(screen));
        // a headset without a microphone does not do
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // State 1 with no microphone extra leaves the plug tip in place.
        assertEquals(screen.getString(R.string.hf_plug_headset_tip), tip(screen));
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)
                .putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // With a microphone the headset button turns green and the tip asks for the hook key.
        assertEquals(android.graphics.Color.GREEN, ((android.graphics.drawable.ColorDrawable)
                screen.findViewById(R.id.headset_button).getBackground()).getColor());
        assertEquals(screen.getString(R.string.hf_button_headset_tip), tip(screen));
        // Pressing the hook key ends the button step and replaces the tip with the mic level, 0
        // here.
        screen.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_HEADSETHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        // the earphone mic test shows the level it hears
        assertEquals("0", tip(screen));
    }

    private static String tip(android.app.Activity screen) {
        // Reads the test_tip text that the headset model test updates at each step.
        return ((TextView) screen.findViewById(R.id.test_tip)).getText().toString();
    }
}
