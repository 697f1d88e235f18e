/*
 * Exercises the cryptoeng test activity's pages against a FakeCryptoeng that is registered fresh
 * for each test. Each test scripts the TA's answers by command number. It then opens the activity
 * with the intent that the Others-tab entry sends, switches the view pager to one page and waits
 * for that page's asynchronously filled results. Any command left without a scripted answer gets
 * the fake's not-supported code.
 */
package com.oplus.engineermode.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.security.fragment.BlankFragment;

import org.ifaa.android.manager.IFAAManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CryptoengTestActivityTest {
    /**
     * Registered in setUp with no answers; every test adds its answers through on() before it
     * calls open().
     */
    private FakeCryptoeng mTa;
    /**
     * Set only by open(), so page() and results() need open() to have run first.
     */
    private CryptoengTestActivity mActivity;

    @Before
    public void setUp() throws Exception {
        PhoneHost.start();
        // Registered after the host has started, under the name "default".
        mTa = FakeCryptoeng.register();
    }

    @Test
    public void getInfoPageReportsTheTeeOpenedFromTheOthersTab() throws Exception {
        // Command 18 answers plain success. Command 6003 answers success plus an entry of type 501
        // holding "tee-7", which is the text the second row of page 0 shows.
        mTa.on(18, req -> FakeCryptoeng.reply(0))
                .on(6003, req -> FakeCryptoeng.reply(0, 501, "tee-7"));
        // The first row of page 0 reports this model string.
        IFAAManager.setDeviceModel("model-9");
        open();
        // Page 0 has three rows: the device model, the TEE text from entry 501, and "0".
        assertEquals(Arrays.asList("model-9", "tee-7", "0"), results(0, 3));
    }

    @Test
    public void autoTestPageRoundTripsTextThroughTheTee() throws Exception {
        // the TA "encrypts" by reversing the text, and decrypts by reversing it back
        mTa.on(6015, req -> FakeCryptoeng.reply(0, 503, reversed(req.get(502))))
                .on(6016, req -> FakeCryptoeng.reply(0, 502, reversed(req.get(503))))
                .on(2018, req -> FakeCryptoeng.reply(0));
        open();
        String pass = mActivity.getString(R.string.test_pass);
        String noPki = mActivity.getString(R.string.ecies_test_pki_not_support);
        // Page 1 has six rows. The second row reports a method failure with 10045, because its
        // command has no scripted answer and the fake replies NOT_SUPPORTED. The fourth and fifth
        // rows report that PKI is not supported.
        assertEquals(Arrays.asList(pass,
                mActivity.getString(R.string.test_cryptoeng_method_fail, FakeCryptoeng.NOT_SUPPORTED),
                pass, noPki, noPki, pass), results(1, 6));
    }

    @Test
    public void passwordPageStartsAndReportsTheRun() throws Exception {
        open();
        Fragment page = page(3);
        TextView start = page.getView().findViewById(R.id.startOrStopTest);
        // Before a run, the button shows the start label.
        assertEquals(mActivity.getString(R.string.password_start_test), start.getText().toString());
        start.performClick();
        // the host has no lock settings service, so the first password (111111) cannot be set:
        // the run ends at once and the page reports it stopped at that password
        TextView result = page.getView().findViewById(R.id.testResult);
        // The expected text is formatted with the first password, the one that could not be set.
        String stopped = mActivity.getString(R.string.password_test_result_stop, "111111");
        Screens.waitFor("the run's end", () -> stopped.contentEquals(result.getText()));
        // Once the run has ended, the button label goes back to the start label.
        assertEquals(mActivity.getString(R.string.password_start_test), start.getText().toString());
    }

    @Test
    public void pagesPastTheTitlesAreBlank() throws Exception {
        open();
        ViewPager2 pager = mActivity.findViewById(R.id.viewPager);
        FragmentStateAdapter adapter = (FragmentStateAdapter) pager.getAdapter();
        // Four pages, each with a title.
        assertEquals(4, adapter.getItemCount());
        // Asks for the position just past the last page, where the adapter returns a
        // BlankFragment.
        Fragment blank = adapter.createFragment(adapter.getItemCount());
        assertTrue(blank instanceof BlankFragment);
        // commitNow adds the fragment synchronously, so getView is available as soon as the
        // fragment's view has inflated.
        mActivity.getSupportFragmentManager().beginTransaction().add(blank, "blank").commitNow();
        assertNotNull(blank.getView());
    }

    /**
     * Goes through the Others-tab entry so the activity receives the same intent the start screen
     * sends; idle then runs the main-thread work that setup posted.
     */
    private void open() {
        Intent intent = Screens.clickTabEntry(6,
                RuntimeEnvironment.getApplication().getString(R.string.entrance_cryptoeng_test));
        mActivity = Robolectric.buildActivity(CryptoengTestActivity.class, intent).setup().get();
        Screens.idle();
    }

    private Fragment page(int position) {
        ViewPager2 pager = mActivity.findViewById(R.id.viewPager);
        // Switches without smooth scrolling, and idle lets the pager attach the page so that it
        // can be found by its "f" + position tag.
        pager.setCurrentItem(position, false);
        Screens.idle();
        return mActivity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /**
     * Waits until the list has exactly the given number of rows and none of them is empty, then
     * reads the column once more. For example, results(1, 6) returns only after six non-empty
     * texts exist on page 1.
     */
    private List<String> results(int position, int rows) throws InterruptedException {
        RecyclerView list = page(position).getView().findViewById(R.id.recyclerView);
        Screens.waitFor("all rows tested", () -> {
            List<String> texts = Screens.column(list, R.id.testResult);
            return texts.size() == rows && !texts.contains("");
        });
        return Screens.column(list, R.id.testResult);
    }

    /**
     * Returns the bytes in reverse order, for example {1, 2, 3} becomes {3, 2, 1}. Applying it
     * twice gives back the original, so a correct encrypt-then-decrypt round trip through the fake
     * returns the starting text.
     */
    private static byte[] reversed(byte[] text) {
        byte[] out = new byte[text.length];
        for (int i = 0; i < text.length; i++) {
            out[i] = text[text.length - 1 - i];
        }
        return out;
    }
}
