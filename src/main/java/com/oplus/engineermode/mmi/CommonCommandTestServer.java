/*
 * Bound Android service that takes numbered test commands over the IAutoTestService binder
 * interface, picks the manager that owns each command number, and hands that manager the parsed
 * request together with the shared list of result callbacks. Every binder call is re-posted onto
 * the main thread, so command routing, the lazily created managers and the callback list are
 * handled on one thread; callback registration is the exception and runs on a binder thread.
 * Clients get replies only through callbacks registered with setTestResultCallback. A command
 * number that no case claims is answered with a failure bundle broadcast to every registered
 * callback.
 */
package com.oplus.engineermode.mmi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.oplus.engineermode.charge.mmi.ChargerManager;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.development.mmi.DevelopmentManager;
import com.oplus.engineermode.device.mmi.DevInfoManager;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.fingerprint.mmi.FingerPrintManager;
import com.oplus.engineermode.fingerprint.mmi.FingerprintTestManager;
import com.oplus.engineermode.keyboad.mmi.KeypadManager;
import com.oplus.engineermode.lights.mmi.LightManager;
import com.oplus.engineermode.misc.electrochromic.mmi.ElectrochromicManager;
import com.oplus.engineermode.network.mmi.CommunicationManager;
import com.oplus.engineermode.sensor.barometer.mmi.BarometerManager;
import com.oplus.engineermode.sensor.mmi.AccelerometerSensorTestManager;
import com.oplus.engineermode.sensor.mmi.AngelHallSensorTestManager;
import com.oplus.engineermode.sensor.mmi.FoldHallSensorTestManager;
import com.oplus.engineermode.sensor.mmi.GyroscopeSensorTestManager;
import com.oplus.engineermode.sensor.mmi.HallEffectSensorTestManager;
import com.oplus.engineermode.sensor.mmi.LightSensorTestManager;
import com.oplus.engineermode.sensor.mmi.MagneticSensorTestManager;
import com.oplus.engineermode.sensor.mmi.PressureSensorTestManager;
import com.oplus.engineermode.sensor.mmi.ProximitySensorTestManager;
import com.oplus.engineermode.sensor.mmi.RGBSensorTestManager;
import com.oplus.engineermode.sensor.mmi.SarSensorTestManager;
import com.oplus.engineermode.sensor.mmi.SensorSelftestManager;
import com.oplus.engineermode.sensor.mmi.SpectrumSensorTestManager;
import com.oplus.engineermode.sensor.mmi.StepCounterManager;
import com.oplus.engineermode.sensor.mmi.WiseRGBSensorTestManager;
import com.oplus.engineermode.touchscreen.mmi.TouchScreenManager;
import com.oplus.engineermode.usb.mmi.UsbDevicesManager;
import com.oplus.engineermode.vibrator.mmi.VibratorManager;
import com.oplus.engineermode.wireless.mmi.WirelessChargeManager;

/**
 * One service instance serves every bound client through the same binder, callback list and
 * manager instances. A callback registered by one client therefore also receives the results of
 * commands sent by another client.
 */
public class CommonCommandTestServer extends Service {
    private static final String TAG = "CommonCommandTestServer";

    /**
     * Handler on the main looper. handleCommand posts every request here, so requests are
     * processed one at a time in arrival order, and a slow manager call delays every command
     * queued behind it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate and set back to null in onDestroy; posted runnables test for null to
     * detect a destroyed service. It is passed into each manager's execute, so managers reply
     * through this same list.
     */
    private RemoteCallbackList<IAutoTestResultCallback> mRemoteCallbackList = null;
    /**
     * Each manager field below stays null until the first command in its group arrives. It then
     * holds one instance that is reused for every later command in that group until the service is
     * destroyed, so any state a manager keeps carries over between commands.
     */
    private DevInfoManager mDeviceInfo = null;
    private ChargerManager mChargerManager = null;
    private DevelopmentManager mDevelopmentManager = null;
    private UsbDevicesManager mUsbDevicesManager = null;
    private KeypadManager mKeypadManager = null;
    private TouchScreenManager mTouchScreenManager = null;
    private LightManager mLightManager = null;
    private VibratorManager mVibratorManager = null;
    private CommunicationManager mCommunicationManager = null;
    private MagneticSensorTestManager mMagneticSensorTestManager = null;
    private LightSensorTestManager mLightSensorTestManager = null;
    private AccelerometerSensorTestManager mAccelerometerSensorTestManager = null;
    private ProximitySensorTestManager mProximitySensorTestManager = null;
    private GyroscopeSensorTestManager mGyroscopeSensorTestManager = null;
    private SensorSelftestManager mSensorSelftestManager = null;
    private StepCounterManager mStepCounterManager = null;
    private FingerPrintManager mFingerPrintManager = null;
    private BarometerManager mBarometerManager = null;
    private RGBSensorTestManager mRGBSensorTestManager = null;
    private FingerprintTestManager mFingerprintTestManager = null;
    private ElectrochromicManager mElectrochromicManager = null;
    private SpectrumSensorTestManager mSpectrumSensorTestManager = null;
    private HallEffectSensorTestManager mHallEffectSensorTestManager = null;
    private PressureSensorTestManager mPressureSensorTestManager = null;
    private WiseRGBSensorTestManager mWiseRGBSensorTestManager = null;
    private FoldHallSensorTestManager mFoldHallSensorTestManager = null;
    private AngelHallSensorTestManager mAngelHallSensorTestManager = null;
    private WirelessChargeManager mWirelessChargeManager = null;
    private SarSensorTestManager mSarSensorTestManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind hands out the binder, so the list exists before any client
        // can register a callback.
        mRemoteCallbackList = new RemoteCallbackList<>();
    }

    @Override
    public void onDestroy() {
        // kill unregisters every callback and disables the list, so later register calls on it
        // fail and no further broadcasts reach clients.
        mRemoteCallbackList.kill();
        // The posted runnables check for this null. Because onDestroy and those runnables both run
        // on the main thread, a command still queued at destruction sees null and returns without
        // reaching any manager.
        mRemoteCallbackList = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The default implementation returns false, so onRebind is not requested when a client
        // binds again.
        return super.onUnbind(intent);
    }

    /**
     * Single stub instance that onBind returns to every client.
     */
    private final IAutoTestService.Stub mBinder = new IAutoTestService.Stub() {
        // Called on a binder thread. No work happens here: the method returns as soon as the
        // runnable is queued, so the caller gets no result from this call and learns the outcome
        // only through its registered callback.
        @Override
        public void handleCommand(int cmd, final Bundle data) throws RemoteException {

            // The runnable captures cmd and the Bundle and reads them later on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The service may be destroyed between posting and running. In that case the
                    // command is dropped and no callback is notified.
                    if (mRemoteCallbackList == null) {
                        return;
                    }
                    // Stays null when no case matches, and that null selects the failure reply
                    // after the switch.
                    CommandExcutor commandExcutor = null;
                    // Managers receive the process-wide application context rather than this
                    // Service object.
                    final Context context = getApplicationContext();

                    // JSON text of the request stored under mmi_command_request; null when the key
                    // is absent.
                    String requestJson = data.getString("mmi_command_request", null);
                    // Null when the caller did not send it. It is copied onto the chosen manager
                    // or echoed into the failure bundle, and it plays no part in routing.
                    String newOFCPCmdString = data.getString("new_ofcp_command_String", null);
                    // Without JSON, a minimal request is built from cmd with -1 as its first
                    // argument; with JSON, the request holds whatever the JSON says. Routing below
                    // always uses the binder's cmd argument, so a JSON request whose own command
                    // field differs still goes to the manager chosen by cmd.
                    final MMIRequest request = requestJson == null ? new MMIRequest(-1, cmd) : new Gson().fromJson(requestJson, MMIRequest.class);
                    // Logged in hex: cmd 4097 appears as 0x1001 and cmd 177 as 0xb1.
                    Log.i(TAG, "handleCommand cmd = 0x" + Integer.toHexString(cmd));
                    // Java rejects duplicate case labels, so each command number maps to exactly
                    // one manager, and adding a number already listed elsewhere fails to compile.
                    // A listed range does not cover its gaps: 6 falls to default even though 5 and
                    // 7 go to the device info manager.
                    switch (cmd) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                            // Every branch repeats this pattern: construct the manager once with
                            // the application context, then keep returning the cached instance.
                            if (mDeviceInfo == null) {
                                mDeviceInfo = new DevInfoManager(context);
                            }
                            commandExcutor = mDeviceInfo;
                            break;
                        case 177:
                        case 179:
                        // Charger and USB numbers interleave. 4097–4107, 4116 and 4118 go to the
                        // charger manager, while 4112–4115 and 4117 go to the USB manager.
                        // 4108–4111 appear in neither list and reach default.
                        case 4097:
                        case 4098:
                        case 4099:
                        case 4100:
                        case 4101:
                        case 4102:
                        case 4103:
                        case 4104:
                        case 4105:
                        case 4106:
                        case 4107:
                        case 4116:
                        case 4118:
                            if (mChargerManager == null) {
                                mChargerManager = new ChargerManager(context);
                            }
                            commandExcutor = mChargerManager;
                            break;
                        case 2272:
                        case 2273:
                        case 3536:
                            if (mDevelopmentManager == null) {
                                mDevelopmentManager = new DevelopmentManager(context);
                            }
                            commandExcutor = mDevelopmentManager;
                            break;
                        case 15:
                        case 4112:
                        case 4113:
                        case 4114:
                        case 4115:
                        case 4117:
                            if (mUsbDevicesManager == null) {
                                mUsbDevicesManager = new UsbDevicesManager(context);
                            }
                            commandExcutor = mUsbDevicesManager;
                            break;
                        case 25:
                        case 26:
                        case 6152:
                            if (mKeypadManager == null) {
                                mKeypadManager = new KeypadManager(context);
                            }
                            commandExcutor = mKeypadManager;
                            break;
                        case 28:
                        case 31:
                        case 2576:
                        case 2577:
                        case 5120:
                        case 5121:
                            if (mTouchScreenManager == null) {
                                mTouchScreenManager = new TouchScreenManager(context);
                            }
                            commandExcutor = mTouchScreenManager;
                            break;
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        // 3846 and the run 5376–5388 go to the light manager, along with 34–45
                        // minus 40 and 41; those two belong to the vibrator manager below.
                        case 3846:
                        case 5376:
                        case 5377:
                        case 5378:
                        case 5379:
                        case 5380:
                        case 5381:
                        case 5382:
                        case 5383:
                        case 5384:
                        case 5385:
                        case 5386:
                        case 5387:
                        case 5388:
                            if (mLightManager == null) {
                                mLightManager = new LightManager(context);
                            }
                            commandExcutor = mLightManager;
                            break;
                        case 40:
                        case 41:
                        case 4128:
                        case 4129:
                            if (mVibratorManager == null) {
                                mVibratorManager = new VibratorManager(context);
                            }
                            commandExcutor = mVibratorManager;
                            break;
                        case 84:
                        case 85:
                        case 181:
                            if (mCommunicationManager == null) {
                                mCommunicationManager = new CommunicationManager(context);
                            }
                            commandExcutor = mCommunicationManager;
                            break;
                        case 192:
                        case 193:
                        case 194:
                        // The block 4864–4870 is split one or two numbers per manager: 4864–4865
                        // light sensor, 4866 self-test, 4867 accelerometer, 4868 gyroscope, 4869
                        // magnetic, 4870 step counter.
                        case 4869:
                            if (mMagneticSensorTestManager == null) {
                                mMagneticSensorTestManager = new MagneticSensorTestManager(context);
                            }
                            commandExcutor = mMagneticSensorTestManager;
                            break;
                        case 195:
                        case 196:
                        case 197:
                        case 207:
                        case 369:
                        case 370:
                        case 2767:
                        case 2768:
                        case 2769:
                        case 4864:
                        case 4865:
                            if (mLightSensorTestManager == null) {
                                mLightSensorTestManager = new LightSensorTestManager(context);
                            }
                            commandExcutor = mLightSensorTestManager;
                            break;
                        case 198:
                        case 199:
                        case 200:
                        case 222:
                        case 4867:
                        case 4912:
                        case 4913:
                        case 4914:
                            if (mAccelerometerSensorTestManager == null) {
                                mAccelerometerSensorTestManager = new AccelerometerSensorTestManager(context);
                            }
                            commandExcutor = mAccelerometerSensorTestManager;
                            break;
                        case 201:
                        case 202:
                        case 203:
                        case 2752:
                        case 2753:
                        case 2754:
                        case 2755:
                        case 2756:
                        case 2761:
                        case 2762:
                        case 2763:
                        case 2764:
                        case 2765:
                        case 2766:
                        case 4901:
                        case 4902:
                        case 6224:
                        case 6225:
                        case 6226:
                        case 6227:
                        case 6228:
                            if (mProximitySensorTestManager == null) {
                                mProximitySensorTestManager = new ProximitySensorTestManager(context);
                            }
                            commandExcutor = mProximitySensorTestManager;
                            break;
                        case 204:
                        case 205:
                        case 206:
                        case 4868:
                        case 4928:
                        case 4929:
                        case 4930:
                            if (mGyroscopeSensorTestManager == null) {
                                mGyroscopeSensorTestManager = new GyroscopeSensorTestManager(context);
                            }
                            commandExcutor = mGyroscopeSensorTestManager;
                            break;
                        case 218:
                        case 219:
                        case 220:
                        case 4866:
                        // Self-test numbers alternate with neighbouring ranges. The accelerometer
                        // owns 4912–4914 and the gyroscope 4928–4930, while 4915–4919 and
                        // 4931–4935 come here.
                        case 4915:
                        case 4916:
                        case 4917:
                        case 4918:
                        case 4919:
                        case 4931:
                        case 4932:
                        case 4933:
                        case 4934:
                        case 4935:
                            if (mSensorSelftestManager == null) {
                                mSensorSelftestManager = new SensorSelftestManager(context);
                            }
                            commandExcutor = mSensorSelftestManager;
                            break;
                        case 228:
                        case 229:
                        case 230:
                        case 4870:
                            if (mStepCounterManager == null) {
                                mStepCounterManager = new StepCounterManager(context);
                            }
                            commandExcutor = mStepCounterManager;
                            break;
                        case 266:
                        case 267:
                        case 268:
                        case 269:
                        case 270:
                        case 271:
                        case 272:
                        case 273:
                        case 274:
                        case 275:
                        case 276:
                        case 277:
                        case 278:
                            if (mFingerPrintManager == null) {
                                mFingerPrintManager = new FingerPrintManager(context);
                            }
                            commandExcutor = mFingerPrintManager;
                            break;
                        case 288:
                        case 289:
                        case 290:
                        case 291:
                            if (mBarometerManager == null) {
                                mBarometerManager = new BarometerManager(context);
                            }
                            commandExcutor = mBarometerManager;
                            break;
                        case 293:
                        case 294:
                        case 295:
                        case 296:
                        case 297:
                        case 298:
                        case 299:
                        case 300:
                        case 301:
                        case 302:
                        case 384:
                        case 385:
                        case 386:
                        case 387:
                        // 4871–4877 continue into the RGB manager. 4878 is not listed anywhere and
                        // falls to default, and 4879 starts the spectrum manager's run.
                        case 4871:
                        case 4872:
                        case 4873:
                        case 4874:
                        case 4875:
                        case 4876:
                        case 4877:
                        // 5653–5656 sit inside the wise RGB manager's span. That manager takes
                        // 5648–5652 and 5657, so these four numbers go to the plain RGB manager
                        // instead.
                        case 5653:
                        case 5654:
                        case 5655:
                        case 5656:
                            if (mRGBSensorTestManager == null) {
                                mRGBSensorTestManager = new RGBSensorTestManager(context);
                            }
                            commandExcutor = mRGBSensorTestManager;
                            break;
                        case 4352:
                        case 4353:
                        case 4354:
                        case 4355:
                            if (mFingerprintTestManager == null) {
                                mFingerprintTestManager = new FingerprintTestManager(context);
                            }
                            commandExcutor = mFingerprintTestManager;
                            break;
                        case 4608:
                        case 4609:
                        case 4610:
                        case 4611:
                            if (mElectrochromicManager == null) {
                                mElectrochromicManager = new ElectrochromicManager(context);
                            }
                            commandExcutor = mElectrochromicManager;
                            break;
                        case 4879:
                        case 4880:
                        case 4881:
                        case 4882:
                        case 4883:
                        case 4884:
                        case 5008:
                        case 5009:
                        case 5010:
                        case 5011:
                        case 5012:
                        case 5013:
                            if (mSpectrumSensorTestManager == null) {
                                mSpectrumSensorTestManager = new SpectrumSensorTestManager(context);
                            }
                            commandExcutor = mSpectrumSensorTestManager;
                            break;
                        case 5200:
                        case 5201:
                        case 5202:
                        case 5203:
                        case 5204:
                            if (mHallEffectSensorTestManager == null) {
                                mHallEffectSensorTestManager = new HallEffectSensorTestManager(context);
                            }
                            commandExcutor = mHallEffectSensorTestManager;
                            break;
                        // The pressure ranges leave gaps. 5434–5439 and 5450–5455 are not listed,
                        // so they reach default and get the failure reply.
                        case 5425:
                        case 5426:
                        case 5427:
                        case 5428:
                        case 5429:
                        case 5430:
                        case 5431:
                        case 5432:
                        case 5433:
                        case 5440:
                        case 5441:
                        case 5442:
                        case 5443:
                        case 5444:
                        case 5445:
                        case 5446:
                        case 5447:
                        case 5448:
                        case 5449:
                        case 5456:
                        case 5457:
                        case 5458:
                        case 5459:
                        case 5460:
                        case 5461:
                            if (mPressureSensorTestManager == null) {
                                mPressureSensorTestManager = new PressureSensorTestManager(context);
                            }
                            commandExcutor = mPressureSensorTestManager;
                            break;
                        case 5632:
                        case 5633:
                        case 5634:
                        case 5635:
                        case 5636:
                        case 5637:
                        case 5638:
                        case 5639:
                        case 5640:
                        case 5641:
                        case 5648:
                        case 5649:
                        case 5650:
                        case 5651:
                        case 5652:
                        case 5657:
                        case 5664:
                        case 5665:
                        case 5666:
                        case 5667:
                        case 5668:
                        case 5669:
                        case 5670:
                            if (mWiseRGBSensorTestManager == null) {
                                mWiseRGBSensorTestManager = new WiseRGBSensorTestManager(context);
                            }
                            commandExcutor = mWiseRGBSensorTestManager;
                            break;
                        case 5712:
                        case 5713:
                        case 5714:
                        case 5715:
                        case 5748:
                        case 5749:
                        case 5750:
                        case 5785:
                            if (mFoldHallSensorTestManager == null) {
                                mFoldHallSensorTestManager = new FoldHallSensorTestManager(context);
                            }
                            commandExcutor = mFoldHallSensorTestManager;
                            break;
                        case 5888:
                        case 5889:
                        case 5890:
                        case 5891:
                        case 5924:
                        case 5925:
                        case 5926:
                        case 5927:
                        case 5928:
                        case 5929:
                        case 5936:
                        case 5961:
                            if (mAngelHallSensorTestManager == null) {
                                mAngelHallSensorTestManager = new AngelHallSensorTestManager(context);
                            }
                            commandExcutor = mAngelHallSensorTestManager;
                            break;
                        case 6145:
                        case 6146:
                        case 6147:
                        case 6148:
                        case 6149:
                        case 6150:
                        case 6151:
                            if (mWirelessChargeManager == null) {
                                mWirelessChargeManager = new WirelessChargeManager(context);
                            }
                            commandExcutor = mWirelessChargeManager;
                            break;
                        case 6400:
                        case 6401:
                        case 6402:
                        case 6403:
                            if (mSarSensorTestManager == null) {
                                mSarSensorTestManager = new SarSensorTestManager(context);
                            }
                            commandExcutor = mSarSensorTestManager;
                            break;
                        // Only logs. commandExcutor stays null, and that null alone sends the
                        // unknown-command reply below.
                        default:
                            Log.e(TAG, "not handle cmd " + cmd);
                            break;
                    }

                    // For a known command, the manager owns all replying from here on; this method
                    // sends nothing further itself.
                    if (commandExcutor != null) {
                        // Set before execute so anything produced during execute can read it. The
                        // manager is reused, so this call also overwrites, possibly with null, the
                        // value left by the previous command.
                        commandExcutor.setmNewOFCPCmdString(newOFCPCmdString);
                        // execute receives the shared callback list, so the manager replies to the
                        // same registered clients. When and how often it replies is decided inside
                        // the manager.
                        commandExcutor.execute(request, mRemoteCallbackList);
                    } else {
                        // beginBroadcast returns the number of registered callbacks and must be
                        // paired with finishBroadcast. That is why finishBroadcast sits after the
                        // if and runs even when the count is zero.
                        int n = mRemoteCallbackList.beginBroadcast();
                        // With no callbacks there is nobody to tell, so the unknown command is
                        // only logged.
                        if (n > 0) {
                            Log.i(TAG, "unknown command");

                            // The failure response is derived from the request built above. The
                            // bundle carries no RESPONSE byte array.
                            MMIResponse mmiResponse = MMIResponse.fromMMIRequest(request);
                            Bundle responseBundle = new Bundle();
                            responseBundle.putString("new_ofcp_command_String", newOFCPCmdString);
                            responseBundle.putString("mmi_command_response", mmiResponse.toGson());
                            // Always false here, so an unmatched number is reported as a failure
                            // to waiting clients instead of being ignored.
                            responseBundle.putBoolean("SUCCESS", false);
                            // CMD_TYPE comes from the response object, not directly from cmd.
                            responseBundle.putInt("CMD_TYPE", mmiResponse.getMMICmd());
                            // The same bundle goes to every registered callback in turn.
                            for (int i = 0; i < n; i++) {
                                try {
                                    mRemoteCallbackList.getBroadcastItem(i).onResult(responseBundle);
                                } catch (RemoteException e) {
                                    // A RemoteException from one client, such as a dead process,
                                    // is logged, and the loop continues with the remaining
                                    // callbacks.
                                    Log.i(TAG, e.getMessage());
                                }
                            }
                        } else {
                            // Reached when no client has registered yet; the command is dropped.
                            Log.e(TAG, "unknown command, not ready");
                        }

                        // Closes the broadcast opened above on both branches; skipping it would
                        // make the next beginBroadcast throw.
                        mRemoteCallbackList.finishBroadcast();
                    }
                }
            });
        }

        // Adds the client's callback to the list shared by all clients. Every reply is broadcast
        // to all entries, so a client can receive replies to commands it did not send.
        @Override
        public void setTestResultCallback(IAutoTestResultCallback callback) throws RemoteException {
            // A null callback is ignored. RemoteCallbackList keys entries by the callback's
            // binder, so registering the same callback twice leaves one entry, and a client whose
            // process dies is removed automatically.
            if (callback != null) {
                // Runs on a binder thread, not the main thread.
                mRemoteCallbackList.register(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same stub, so all clients share one routing table and callback
        // list.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not recreate the service to redeliver a start.
        // A client that binds again gets a new instance with an empty callback list and fresh
        // managers.
        return START_NOT_STICKY;
   }
}
