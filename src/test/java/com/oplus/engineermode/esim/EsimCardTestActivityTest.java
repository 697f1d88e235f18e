/*
 * Checks the eSIM card test screen's EID verification on a Robolectric phone whose telephony and
 * eUICC services are shadowed. setUp reports two UICC cards, the second being an eUICC. Each test
 * sets the EID on the EuiccManager shadow, launches the screen and waits until the result text is
 * filled before asserting. An EID is accepted when its last two digits are the mod 97 check digits
 * of the rest; a rejected EID leaves the EID text blank and hides the pass button.
 */
package com.oplus.engineermode.esim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.telephony.euicc.EuiccManager;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.PhoneHost;
import com.oplus.engineermode.R;
import com.oplus.engineermode.security.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EsimCardTestActivityTest {
    /**
     * The first 30 of the 32 EID digits; each test appends two check digits.
     */
    private static final String EID_BODY = "890490320012345678900000000000";
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = PhoneHost.start();
        // a dual-slot phone whose second slot holds the eUICC
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setUiccCardsInfo(Arrays.asList(
                card(false, 0), card(true, 1)));
    }

    @Test
    public void acceptsAnEidWhoseCheckDigitsMatch() throws Exception {
        // the last two digits are 98 minus the rest (with 00 in their place) mod 97
        int check = 98 - new BigInteger(EID_BODY + "00").mod(BigInteger.valueOf(97)).intValue();
        String eid = EID_BODY + String.format(Locale.US, "%02d", check);
        EsimCardTestActivity activity = open(eid);
        assertEquals(eid, text(activity, R.id.esimEidText));
        assertEquals(activity.getString(R.string.esim_eid_succ), text(activity, R.id.esimEidResult));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pass).getVisibility());
    }

    @Test
    public void rejectsAnEidWithWrongCheckDigits() throws Exception {
        // Valid check digits lie between 02 and 98, so the pair 00 can never match.
        EsimCardTestActivity activity = open(EID_BODY + "00");
        assertEquals("", text(activity, R.id.esimEidText));
        assertEquals(activity.getString(R.string.esim_eid_fail), text(activity, R.id.esimEidResult));
        assertEquals(View.GONE, activity.findViewById(R.id.pass).getVisibility());
    }

    @Test
    public void modelTestOnASingleSlotPhoneStillChecksTheEid() throws Exception {
        // one card only: the model test entry asks for the EID while the screen starts
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setUiccCardsInfo(
                Collections.singletonList(card(true, 0)));
        int check = 98 - new BigInteger(EID_BODY + "00").mod(BigInteger.valueOf(97)).intValue();
        String eid = EID_BODY + String.format(Locale.US, "%02d", check);
        // Here the EID is set directly, and the intent carries the model_test and function extras
        // that the model test entry uses.
        shadowOf(mApp.getSystemService(EuiccManager.class)).setEid(eid);
        Intent intent = new Intent().setClassName(mApp, EsimCardTestActivity.class.getName())
                .putExtra("model_test", true).putExtra("function", "modeltest");
        EsimCardTestActivity activity = Robolectric.buildActivity(EsimCardTestActivity.class,
                intent).setup().get();
        // The result is filled in only after setup returns, so the test waits for a non-empty
        // result text before checking the EID shown.
        Screens.waitFor("the EID check", () -> !text(activity, R.id.esimEidResult).isEmpty());
        assertEquals(eid, text(activity, R.id.esimEidText));
    }

    /** Opens the screen with the intent of its tab entry (the host declares no eSIM support). */
    private EsimCardTestActivity open(String eid) throws InterruptedException {
        // The EID is stored before the activity is built, so the screen's lookup returns it.
        shadowOf(mApp.getSystemService(EuiccManager.class)).setEid(eid);
        Intent intent = new Intent().setClassName(mApp, EsimCardTestActivity.class.getName());
        EsimCardTestActivity activity = Robolectric.buildActivity(EsimCardTestActivity.class,
                intent).setup().get();
        Screens.waitFor("the EID check", () -> !text(activity, R.id.esimEidResult).isEmpty());
        return activity;
    }

    private static UiccCardInfo card(boolean euicc, int slot) {
        // The slot number serves as both the card id and the physical slot index; no EID or ports
        // are given, so the EID must come from EuiccManager.
        return new UiccCardInfo(euicc, slot, null, slot, false, false, Collections.emptyList());
    }

    private static String text(EsimCardTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
