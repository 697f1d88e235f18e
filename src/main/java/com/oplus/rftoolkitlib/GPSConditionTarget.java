/*
 * Turns the device location mode off during the check and puts the saved mode back on recovery.
 * Both overrides always return PASS and neither calls the ConditionCheck passed in, and getTarget
 * returns a fixed name.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;

public class GPSConditionTarget extends ConditionTarget{
    private static final String LOG_TAG = "GPSConditionTarget";
    private Context mCtxt;
    private int originState;

    public GPSConditionTarget(int id, ConditionCheck ck, Context ctxt) {
        super(id, ck);
        mCtxt = ctxt;
        originState = 0;
    }

    @Override
    public ConditionCheckStatus docheck(){
        ConditionCheckStatus sta = ConditionCheckStatus.PASS;

        // The mode read here, 0 when the setting is absent, is what dorecovery writes back, so
        // docheck must run before dorecovery.
        originState = Settings.Secure.getInt(mCtxt.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        Log.d(LOG_TAG,"when checking, original state is "+originState);

        if (originState != Settings.Secure.LOCATION_MODE_OFF)
        {
            // Writing Settings.Secure needs the WRITE_SECURE_SETTINGS permission; the 800 ms pause
            // follows the write, and an interrupt only prints the trace and carries on.
            Settings.Secure.putInt(mCtxt.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return sta;
    }

    @Override
    public ConditionCheckStatus dorecovery(){
        ConditionCheckStatus sta = ConditionCheckStatus.PASS;
        int currentState = Settings.Secure.getInt(mCtxt.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        Log.d(LOG_TAG,"when recovery, current state is "+originState);

        // Writes only when the mode differs; the base class's PASS-only gate does not apply
        // because this method is overridden.
        if(currentState != originState) {
            Settings.Secure.putInt(mCtxt.getContentResolver(), Settings.Secure.LOCATION_MODE, originState);
        }
        return sta;
    }

    @Override
    public String getTarget(){
        return "GPS";
    }
}
