/*
 * Stand-in for the phone's charger HAL reply to a test kit feature test (the AIDL parcelable of
 * vendor.oplus.hardware.charger): the result code (0 pass, 1 disabled, 2 fail) and its detail.
 */
package vendor.oplus.hardware.charger;

public class FeatureTestResult {
    public int ret;
    public String str;

    public FeatureTestResult(int ret, String str) {
        this.ret = ret;
        this.str = str;
    }
}
