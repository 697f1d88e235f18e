/*
 * Scripts a fake TA with two answers: command 4005 hands out a fixed handler, and command 4002
 * accepts only the digest of the correct privacy password. The test opens the pressure page at
 * pager position 2, sets three rounds one millisecond apart through the first row's settings
 * dialog, and starts that row. It then waits until the row's result shows the completed text
 * formatted with 3 and 0.
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/** The pressure page runs an item the set number of rounds and counts passes and failures. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PressureTestPageTest {
    /**
     * Returned to the page as entry type 209, and also mixed into the expected password digest.
     */
    private static final byte[] HANDLER = {1, 2, 3, 4, 5, 6, 7, 8};

    @Test
    public void privacyPasswordRoundsAlternateRightAndWrongPasswords() throws Exception {
        PhoneHost.start();
        // the TA's privacy password is 000000; a wrong one is refused with 0x2721
        byte[] expected = sha256(concat(sha256("000000".getBytes(StandardCharsets.UTF_8)), HANDLER));
        FakeCryptoeng.register()
                .on(4005, req -> FakeCryptoeng.reply(0, 209, HANDLER))
                .on(4002, req -> FakeCryptoeng.reply(Arrays.equals(expected, req.get(205))
                        ? 0 : 0x2721));
        CryptoengTestActivity activity = Robolectric.buildActivity(CryptoengTestActivity.class)
                .setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        // Moves to page 2 without smooth scrolling; idle lets it attach so it can be found by the
        // "f2" tag.
        pager.setCurrentItem(2, false);
        Screens.idle();
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("f2").getView()
                .findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);

        // three rounds, 1 ms apart
        row.itemView.findViewById(R.id.setting).performClick();
        // The latest dialog is the settings dialog that the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputTestTimes)).setText("3");
        ((EditText) dialog.findViewById(R.id.inputTestInterval)).setText("1");
        dialog.findViewById(R.id.confirm).performClick();
        TextView times = row.itemView.findViewById(R.id.testTimes);
        // Confirming the dialog updates the row's times label to 3.
        assertEquals(activity.getString(R.string.cryptoeng_test_test_times, 3), times.getText().toString());

        row.itemView.findViewById(R.id.startAndStop).performClick();
        TextView result = row.itemView.findViewById(R.id.testResult);
        String done = activity.getString(R.string.cryptoeng_test_test_completed, 3, 0);
        // The rounds run in the background; waitFor keeps advancing the main looper until the row
        // shows the completed text.
        Screens.waitFor("the rounds", () -> done.contentEquals(result.getText()));
    }

    private static byte[] sha256(byte[] data) {
        try {
            // SHA-256 is a required algorithm on every Java platform, so the catch turns a failure
            // that should never happen into an AssertionError.
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // Returns a followed by b; for example, 32 bytes then 8 bytes gives 40 bytes.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
