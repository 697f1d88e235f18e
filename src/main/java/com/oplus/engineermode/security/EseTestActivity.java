/*
 * Probes an embedded secure element through the ISecureElement service named "eSE2", reached only
 * by reflection, so a missing interface class just yields null. onCreate first calls
 * testOpenBasicChannel, which fetches the service into secureElement, reads two vendor properties
 * to pick the chip family and reports whether a basic channel opens. testGetVersion then uses
 * those fields to choose the Goodix or TMS version query. Each exchange opens a basic channel,
 * reads results through a dynamic proxy callback and closes channel 0 in a finally block.
 */
package com.oplus.engineermode.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class EseTestActivity extends Activity {
    private static final String TAG = "EseTestActivity";

    /**
     * Set by testOpenBasicChannel and true only when the service lookup returned non-null. The two
     * vendor flags below come from system properties equal to 1, and if both are set, Goodix wins
     * in testGetVersion.
     */
    private boolean supportESE = false;
    private boolean isGoodixSupport = false;
    private boolean isTMSSupport = false;
    private TextView testOpenBasicChannel;
    private TextView notSupport;
    private TextView testGetVersion;
    /**
     * The ISecureElement service held as a plain Object, because its type is only reached through
     * reflection; null when the lookup failed.
     */
    private Object secureElement = null;

    private static final String GOODIX_SUPPORT_PROP = "vendor.oplus.secure_element.goodix.initialized";
    private static final String TMS_SUPPORT_PROP = "vendor.oplus.secure_element.tms.initialized";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_est_test);

        // Views must be bound first. testOpenBasicChannel must run before testGetVersion, because
        // it fills secureElement and the support flags that testGetVersion reads.
        initView();

        testOpenBasicChannel();
        testGetVersion();
    }

    private void initView() {
        testGetVersion = findViewById(R.id.version);
        testOpenBasicChannel = findViewById(R.id.testChannel);
        notSupport = findViewById(R.id.notSupport);
    }

    private void testGetVersion() {
        // With no service the version line is hidden. If a service exists but neither vendor
        // property is 1, the line keeps whatever text the layout gave it.
        if (!supportESE) {
            testGetVersion.setVisibility(View.GONE);
            return;
        }

        if (isGoodixSupport) {
            testGetVersionGoodix();
        } else if (isTMSSupport) {
            testGetVersionTMS();
        }
    }

    private void testGetVersionTMS() {
        // The failure text is set up front, so every early return or exception leaves it showing;
        // only a fully checked response replaces it.
        testGetVersion.setText(R.string.get_ese_version_fail);
        try {
            // 1.init data
            ArrayList<Byte> selectAid = new ArrayList<>();
            selectAid.add((byte)0x54); // AID = "TMCROOT" 01
            selectAid.add((byte)0x4D);
            selectAid.add((byte)0x43);
            selectAid.add((byte)0x52);
            selectAid.add((byte)0x4F);
            selectAid.add((byte)0x4F);
            selectAid.add((byte)0x54);
            selectAid.add((byte)0x01);

            // An AtomicBoolean, because the lambda can only capture effectively final locals; it
            // carries the result written by the callback.
            AtomicBoolean isSelectOk = new AtomicBoolean(false);

            // 2.open channel
            if (secureElement != null) {
                // The callback receives the response list in args[0] and the status byte in
                // args[1], and status 0 counts as success. The check right after this call relies
                // on the callback having run before openBasicChannel returned. Returning
                // void.class is harmless, since the proxied method returns void.
                openBasicChannel(secureElement, selectAid, (byte) 0x00, (proxy, method, args) -> {
                    isSelectOk.set(((byte) args[1]) == 0x00);
                    return void.class;
                });
            } else {
                return;
            }

            // 3.check if channel opened
            if (!isSelectOk.get()) {
                Log.e(TAG, "testGetVersionTMS: openBasicChannel return fail");
                return;
            }

            // 4.get version
            // 4.1 send 80 E2 00 00 08 70 72 69 4E 46 43 43 4D
            ArrayList<Byte> cmd = new ArrayList<>();
            cmd.add((byte)0x80);
            cmd.add((byte)0xE2);
            cmd.add((byte)0x00);
            cmd.add((byte)0x00);
            cmd.add((byte)0x08);
            cmd.add((byte)0x70);
            cmd.add((byte)0x72);
            cmd.add((byte)0x69);
            cmd.add((byte)0x4E);
            cmd.add((byte)0x46);
            cmd.add((byte)0x43);
            cmd.add((byte)0x43);
            cmd.add((byte)0x4D);
            // The response to this first command is not examined; only the second command's
            // response is parsed.
            transmit(secureElement, cmd);

            // 4.2 send 80 E2 65 02 0E
            cmd.clear();
            cmd.add((byte)0x80);
            cmd.add((byte)0xE2);
            cmd.add((byte)0x65);
            cmd.add((byte)0x02);
            cmd.add((byte)0x0E);
            final ArrayList<Byte> rsp;
            rsp = transmit(secureElement, cmd);

            // transmit returns an empty list, not null, when the reflective call throws, so the
            // size check is what catches that case. Fewer than two bytes cannot hold the trailing
            // status word.
            if (rsp == null) {
                Log.e(TAG, "testGetVersionTMS: transmit return null");
                return;
            } else if (rsp.size() < 2){
                Log.e(TAG, "testGetVersionTMS: transmit return too short");
                return;
            }

            // confirm the data is correct, the last two bytes need to be 9000 and the length need to be 5
            int length = rsp.size();
            byte[] rspArray = new byte[length];
            for (int i = 0; i < rsp.size(); i++) {
                rspArray[i] = rsp.get(i);
            }

            // A wrong length is only logged; parsing goes on whenever the last two bytes are 90
            // 00.
            if (length != 5) {
                Log.e(TAG, "testGetVersionTMS: 返回的长度不正确: " + length);
            }

            if (rspArray[rspArray.length - 2] == (byte) 0x90 && rspArray[rspArray.length - 1] == (byte) 0x00) {
                // The hex text is reordered: characters four to nine come first, then a dot, then
                // the first four characters. For example, the text "1234569000" becomes
                // "569000.1234".
                String version = HexStringUtils.bytesToHexString(rspArray);
                String subString1 = version.substring(0, 4);
                String subString2 = version.substring(4, 10);
                version = subString2 + "." + subString1;
                testGetVersion.setText(getString(R.string.get_ese_version_ok, version));
            }
        } catch (Exception e) {
            Log.e(TAG, "testGetVersionTMS: ", e);
        } finally {
            // Channel 0 is closed even after an error. closeChannel logs its own exceptions
            // instead of passing them on.
            if (secureElement != null) {
                closeChannel(secureElement, (byte) 0);
            }
        }
    }

    private void testGetVersionGoodix() {
        Log.d(TAG, "testIoctl: enter");
        testGetVersion.setText(R.string.get_ese_version_fail);
        try {
            // 1.init data
            ArrayList<Byte> selectAid = new ArrayList<>();
            selectAid.add((byte) 0xA0);	// A0 00 00 00 86 8F 00 00 00 00 00 00 00 00 00 02
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x86);
            selectAid.add((byte) 0x8F);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x00);
            selectAid.add((byte) 0x02);

            AtomicBoolean isSelectOk = new AtomicBoolean(false);
            // Set only when the select response ends in 90 00, so an empty string means no usable
            // version.
            AtomicReference<String> version = new AtomicReference<>("");

            // 2.open channel
            if (secureElement != null) {
                openBasicChannel(secureElement, selectAid, (byte) 0x00, (proxy, method, args) -> {
                    // The version is read from the select response itself, so no transmit is
                    // needed. When the last two bytes are 90 00, its first eight bytes go to
                    // getGoodixVersionFromBytes; otherwise isSelectOk is forced false even if the
                    // status byte was 0.
                    ArrayList<Byte> rspArrayList = (ArrayList<Byte>) args[0];
                    isSelectOk.set(((byte) args[1]) == 0x00);

                    byte[] rsp = new byte[rspArrayList.size()];
                    for (int i = 0; i < rspArrayList.size(); i++) {
                        rsp[i] = rspArrayList.get(i);
                    }

                    if (rsp[rsp.length - 1] == 0 && rsp[rsp.length - 2] == (byte) 0x90) {
                        byte[] versionBytes = new byte[8];
                        System.arraycopy(rsp, 0, versionBytes, 0, 8);
                        String tmpVersion = getGoodixVersionFromBytes(versionBytes);
                        version.set(tmpVersion);
                    } else {	// 没成功返回90,00
                        Log.d(TAG, "testGetVersionGoodix: 返回的最后两字节不为0x9000");
                        isSelectOk.set(false);
                    }
                    return void.class;
                });
            } else {
                return;
            }

            // 3. check if version is valid
            if (isSelectOk.get() && !version.get().isEmpty()) {
                testGetVersion.setText(getString(R.string.get_ese_version_ok, version.get()));
            }

        } catch (Exception e) {
            Log.e(TAG, "testGetVersionGoodix: ", e);
        } finally {
            if (secureElement != null) {
                closeChannel(secureElement, (byte) 0x00);
            }
        }
    }

    private String getGoodixVersionFromBytes(byte[] versionBytes) {
        if (versionBytes.length != 8) {
            Log.d(TAG, "getVersionFromBytes: the length of versionBytes is not 8");
            return "";
        }

        int i1 = 0x000000FF & versionBytes[0];
        i1 = i1 * 256;
        int i2 = 0x000000FF & versionBytes[1];
        Log.d(TAG, "getVersionFromBytes() returned: i1 = " + i1 + " i2 = " + i2);
        return String.valueOf(i1 + i2)
                + "."
                + (0x000000FF & versionBytes[2])
                + "."
                + (0x000000FF & versionBytes[3])
                + "."
                + ((0x000000FF & versionBytes[6]) * 256 + (0x000000FF & versionBytes[7]));
    }

    /**
     * Looks up the service and records the support flags. It then opens a basic channel with an
     * empty AID list and P2 of 0, and treats a callback status of 0 as success. Throwable is
     * caught, so a lookup or call failure only changes the logged message. Afterwards it shows
     * either the channel result or the not-supported view.
     */
    private void testOpenBasicChannel() {
        AtomicBoolean isSelectOk = new AtomicBoolean(false);
        String msg = "none";
        try {
            secureElement = getSecureElement();

            supportESE = secureElement != null;

            isGoodixSupport = (SystemProperties.getInt(GOODIX_SUPPORT_PROP, 0) == 1);
            isTMSSupport = (SystemProperties.getInt(TMS_SUPPORT_PROP, 0) == 1);

            if (secureElement == null) {
                msg = "获取service 失败";
            } else {
                openBasicChannel(secureElement, new ArrayList<>(), (byte) 0x00, (proxy, method, args) -> {
                    byte status = (byte) args[1];
                    String statusMsg = "返回的status为 = " + status;
                    Log.d(TAG, "testIoctl() returned: " + statusMsg);
                    isSelectOk.set(status == 0);
                    return void.class;
                });
            }
        } catch (Throwable e) {
            Log.e(TAG, "testEse2: ", e);
            msg = "remote exception: " + e.getMessage();
        } finally {
            if (secureElement != null) {
                closeChannel(secureElement, (byte) 0x00);
            }
        }
        Log.d(TAG, "testIoctl() returned: " + msg);

        if (supportESE) {
            testOpenBasicChannel.setVisibility(View.VISIBLE);
            notSupport.setVisibility(View.GONE);
            if (isSelectOk.get()) {
                testOpenBasicChannel.setText(R.string.get_ese_channel_ok);
            } else {
                testOpenBasicChannel.setText(R.string.get_ese_channel_fail);
            }
        } else {
            testOpenBasicChannel.setVisibility(View.GONE);
            notSupport.setVisibility(View.VISIBLE);
        }
    }

    // return android.hardware.secure_element.V1_0.ISecureElement service
    private static Object getSecureElement() {
        try {
            // The invoke target is the Class object, which reflection ignores for a static method.
            // Any failure, such as the interface class being absent, is logged and gives null,
            // which callers read as no eSE support.
            Class<?> clazz = Class.forName("android.hardware.secure_element.V1_0.ISecureElement");
            Method method = clazz.getMethod("getService", String.class, boolean.class);
            return method.invoke(clazz, "eSE2", false);
        } catch (Exception ex) {
            Log.e(TAG, "getSecureElement: ", ex);
            return null;
        }
    }

    // open channel
    private static void openBasicChannel(Object obj, ArrayList<Byte> selectAid, byte selectP2, InvocationHandler invocationHandler) {
        try {
            Class<?> clazz = Class.forName("android.hardware.secure_element.V1_0.ISecureElement");
            Class<?> callbackPara = Class.forName("android.hardware.secure_element.V1_0.ISecureElement$openBasicChannelCallback");

            Method method = clazz.getMethod("openBasicChannel", ArrayList.class, byte.class, callbackPara);

            // The callback interface is implemented at runtime by a Proxy that routes each call to
            // the caller's handler. Exceptions from the call are logged and swallowed, so a failed
            // open leaves the caller's flags at their initial false.
            Object callbackInstance = Proxy.newProxyInstance(
                    callbackPara.getClassLoader(),
                    new Class[]{callbackPara},
                    invocationHandler);

            method.invoke(obj, selectAid, selectP2, callbackInstance);
        } catch (Exception ex) {
            Log.e(TAG, "openBasicChannel: ", ex);
        }
    }

    // close channel
    private static void closeChannel(Object obj, byte channelNumber) {
        try {
            Class<?> clazz = Class.forName("android.hardware.secure_element.V1_0.ISecureElement");
            Method method = clazz.getMethod("closeChannel", byte.class);
            method.invoke(obj, channelNumber);
        } catch (Exception ex) {
            Log.e(TAG, "closeChannel: ", ex);
        }
    }

    // transmit
    private static ArrayList<Byte> transmit(Object obj, ArrayList<Byte> cmd) {
        try {
            Class<?> clazz = Class.forName("android.hardware.secure_element.V1_0.ISecureElement");
            Method method = clazz.getMethod("transmit", ArrayList.class);
            // On any failure an empty list is returned instead of null, which callers must treat
            // as a too-short response.
            return (ArrayList<Byte>) method.invoke(obj, cmd);
        } catch (Exception ex) {
            Log.e(TAG, "closeBasicChannel: ", ex);
            return new ArrayList<>();
        }
    }
}
