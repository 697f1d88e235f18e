package com.oplus.engineermode.display.sdk;

import com.oplus.engineermode.utils.Log;
import com.pixelworks.hardware.IrisHal;
import com.pixelworks.hardware.IrisHalGetResult;

import java.util.Arrays;
import java.util.Locale;

/**
 * Pixelworks iris configure.
 */
public class IrisConfigure {
    private static final String TAG = "IrisConfigure";

    /**
     * Created when the class loads; the null checks below recreate it only if the field has been
     * cleared.
     */
    private static IrisHal mIrisHal = new IrisHal();

    public static int irisConfigureSet(int msgId, int[] value, int length) {
        return irisConfigureSet(msgId, value);
    }

    public static int irisConfigureGet(int msgId, int[] value, int length) {
        return irisConfigureGet(msgId, value);
    }

    /**
     * Iris set function.
     *
     * @param msgId the message ID.
     * @param values the value need to set.
     * @return the HAL result, or -3 if values is null.
     */
    public static int irisConfigureSet(int msgId, int[] values) {
        if (values == null) {
            Log.e(TAG, "invalid parameter");
            return -3;
        }

        // Logs the array before the HAL call; on the get path this shows the caller's input, not
        // the result.
        String str = String.format(Locale.US,
                "irisConfigureSet type=%d values=%s count=%d", msgId,
                Arrays.toString(values), values.length);
        Log.i(TAG, str);

        if (mIrisHal == null) {
            mIrisHal = new IrisHal();
        }
        return mIrisHal.irisConfigureSet(msgId, values);
    }

    /**
     * Iris get function.
     *
     * @param msgId the message ID.
     * @param values the value need to get.
     * @return the HAL result, -1 if no values were returned, or -3 if values is null.
     */
    public static int irisConfigureGet(int msgId, int[] values) {
        if (values == null) {
            Log.e(TAG, "invalid parameter");
            return -3;
        }

        String str = String.format(Locale.US,
                "irisConfigureGet type=%d values=%s count=%d", msgId,
                Arrays.toString(values), values.length);
        Log.i(TAG, str);

        if (mIrisHal == null) {
            mIrisHal = new IrisHal();
        }
        IrisHalGetResult getResult = mIrisHal.irisConfigureGet(msgId, values);
        if (getResult.ret < 0) {
            Log.e(TAG, "irisConfigureGet value fail");
            return getResult.ret;
        }

        // A non-negative ret with no data is turned into -1, so callers do not take an empty
        // result as success.
        if ((getResult.values == null) || (getResult.values.length == 0)) {
            Log.e(TAG, "irisConfigureGet value fail");
            return -1;
        }

        // The caller's array is filled in place, and only the overlapping length is copied. With a
        // 4-slot array and 6 returned values, all 4 slots are filled. With 2 returned values, only
        // slots 0 and 1 change and the rest keep their input.
        int len = Math.min(values.length, getResult.values.length);
        for (int i = 0; i < len; i++) {
            values[i] = getResult.values[i];
        }

        return getResult.ret;
    }
}
