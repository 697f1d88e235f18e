/*
 * Bound service that routes display, audio and media playback test commands from the
 * IAutoTestService binder to one of eight lazily created managers, each built once and reused.
 * Each binder call is re-posted to the main thread, where the request is parsed, matched by
 * command number, and handed with the shared callback list to the chosen manager's execute. A
 * number that no case claims triggers a failure bundle broadcast to every registered callback, and
 * destruction kills that list so queued commands are dropped.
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
import com.oplus.engineermode.audio.mmi.AudioTestManagerQCOM;
import com.oplus.engineermode.audio.mmi.MediaPlayerManager;
import com.oplus.engineermode.display.lcd.base.ResolutionManager;
import com.oplus.engineermode.display.lcd.mmi.BlurredScreenDetectManager;
import com.oplus.engineermode.display.lcd.mmi.DisplayCommonManager;
import com.oplus.engineermode.display.lcd.mmi.LcdColorManager;
import com.oplus.engineermode.display.pixelworks.mmi.DisplayCalibrateManager;
import com.oplus.engineermode.display.pixelworks.mmi.PixelWorksManager;
import com.oplus.engineermode.reset.mmi.ScreenColorCalibrationManager;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;

public class MultimediaCommandTestServer extends Service {
    private static final String TAG = "MultimediaCommandTestServer";

    /**
     * Declared as the base type but always assigned an AudioTestManagerQCOM below, the only audio
     * class constructed here; it is null until the first audio command.
     */
    private CommandExcutor mAudioTestManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate and killed and nulled in onDestroy. Posted commands and callback
     * registration both test it for null before use.
     */
    private RemoteCallbackList<IAutoTestResultCallback> mRemoteCallbackList = null;
    private LcdColorManager mLcdColorManager = null;
    private MediaPlayerManager mMediaPlayerManager = null;
    private DisplayCalibrateManager mDisplayCalibrateManager = null;
    private PixelWorksManager mPixelWorksManager = null;
    private DisplayCommonManager mDisplayCommonManager = null;
    private ResolutionManager mResolutionManager = null;
    private BlurredScreenDetectManager mBlurredScreenDetectManager = null;
    private ScreenColorCalibrationManager mScreenColorCalibrationManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mRemoteCallbackList = new RemoteCallbackList<>();
    }

    @Override
    public void onDestroy() {
        mRemoteCallbackList.kill();
        mRemoteCallbackList = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private final IAutoTestService.Stub mBinder = new IAutoTestService.Stub() {
        @Override
        public void handleCommand(final int cmd, final Bundle data) throws RemoteException {

            // Returns to the binder caller immediately; the command runs later on the main thread,
            // one at a time in arrival order.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A destroyed service drops the queued command without notifying any callback.
                    if (mRemoteCallbackList == null) {
                        return;
                    }
                    CommandExcutor commandExcutor = null;
                    final Context context = getApplicationContext();

                    String requestJson = data.getString("mmi_command_request", null);
                    String newOFCPCmdString = data.getString("new_ofcp_command_String", null);
                    // With no JSON, the request is built from cmd with -1 as its first argument.
                    // Routing below uses cmd either way, never the command inside the JSON.
                    final MMIRequest request = requestJson == null ? new MMIRequest(-1, cmd) : new Gson().fromJson(requestJson, MMIRequest.class);
                    Log.i(TAG, "handleCommand cmd = " + cmd);
                    // Duplicate case labels do not compile, so each number belongs to exactly one
                    // manager. Gaps are not implied: 101 sits between 100 and 102 of the media
                    // player group but reaches default.
                    switch (cmd) {
                        case 9:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 27:
                        case 29:
                        case 30:
                        case 3843:
                        case 3844:
                        case 3845:
                        case 3847:
                        // The LCD colour manager also takes this seven-digit number, the one just
                        // below the run 3145730–3145737 handled by the media player manager.
                        case 3145729:
                            if (mLcdColorManager == null) {
                                mLcdColorManager = new LcdColorManager(context);
                            }
                            commandExcutor = mLcdColorManager;
                            break;
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                        case 64:
                        case 65:
                        case 214:
                        case 215:
                        case 225:
                        case 226:
                        case 227:
                        case 231:
                        case 3777:
                        case 3778:
                        case 3779:
                        case 3780:
                            // Creation happens on first use, so any cost of building the audio
                            // manager is paid on the main thread when the first audio command
                            // arrives.
                            if (mAudioTestManager == null) {
                                mAudioTestManager = new AudioTestManagerQCOM(context);
                            }
                            commandExcutor = mAudioTestManager;
                            break;
                        case 96:
                        case 97:
                        case 98:
                        case 99:
                        case 100:
                        case 102:
                        case 103:
                        case 104:
                        // These eight seven-digit numbers continue straight on from the LCD colour
                        // manager's 3145729.
                        case 3145730:
                        case 3145731:
                        case 3145732:
                        case 3145733:
                        case 3145734:
                        case 3145735:
                        case 3145736:
                        case 3145737:
                            if (mMediaPlayerManager == null) {
                                mMediaPlayerManager = new MediaPlayerManager(context);
                            }
                            commandExcutor = mMediaPlayerManager;
                            break;
                        // The display calibration manager takes the contiguous run 305–368, then
                        // 373–377, 389, 391, 393 and 394. The numbers 369–372, 378–388, 390 and
                        // 392 are not in this group: 371, 372, 390 and 392 have their own managers
                        // below, and the rest reach default.
                        case 305:
                        case 306:
                        case 307:
                        case 308:
                        case 309:
                        case 310:
                        case 311:
                        case 312:
                        case 313:
                        case 314:
                        case 315:
                        case 316:
                        case 317:
                        case 318:
                        case 319:
                        case 320:
                        case 321:
                        case 322:
                        case 323:
                        case 324:
                        case 325:
                        case 326:
                        case 327:
                        case 328:
                        case 329:
                        case 330:
                        case 331:
                        case 332:
                        case 333:
                        case 334:
                        case 335:
                        case 336:
                        case 337:
                        case 338:
                        case 339:
                        case 340:
                        case 341:
                        case 342:
                        case 343:
                        case 344:
                        case 345:
                        case 346:
                        case 347:
                        case 348:
                        case 349:
                        case 350:
                        case 351:
                        case 352:
                        case 353:
                        case 354:
                        case 355:
                        case 356:
                        case 357:
                        case 358:
                        case 359:
                        case 360:
                        case 361:
                        case 362:
                        case 363:
                        case 364:
                        case 365:
                        case 366:
                        case 367:
                        case 368:
                        case 373:
                        case 374:
                        case 375:
                        case 376:
                        case 377:
                        case 389:
                        case 391:
                        case 393:
                        case 394:
                            if (mDisplayCalibrateManager == null) {
                                mDisplayCalibrateManager = new DisplayCalibrateManager(context);
                            }
                            commandExcutor = mDisplayCalibrateManager;
                            break;
                        // 371 and 372 fall between the calibration manager's 368 and 373, so the
                        // two groups interleave.
                        case 371:
                        case 372:
                        case 515:
                            if (mPixelWorksManager == null) {
                                mPixelWorksManager = new PixelWorksManager(context);
                            }
                            commandExcutor = mPixelWorksManager;
                            break;
                        // 390 and 392 alternate with the calibration manager's 389, 391 and 393.
                        case 390:
                        case 392:
                            if (mDisplayCommonManager == null) {
                                mDisplayCommonManager = new DisplayCommonManager(context);
                            }
                            commandExcutor = mDisplayCommonManager;
                            break;
                        case 400:
                        case 401:
                        case 402:
                        case 403:
                            if (mResolutionManager == null) {
                                mResolutionManager = new ResolutionManager(context);
                            }
                            commandExcutor = mResolutionManager;
                            break;
                        case 404:
                        case 405:
                            if (mBlurredScreenDetectManager == null) {
                                mBlurredScreenDetectManager = new BlurredScreenDetectManager(context);
                            }
                            commandExcutor = mBlurredScreenDetectManager;
                            break;
                        case 608:
                        case 609:
                            if (mScreenColorCalibrationManager == null) {
                                mScreenColorCalibrationManager = new ScreenColorCalibrationManager(context);
                            }
                            commandExcutor = mScreenColorCalibrationManager;
                            break;
                        // Only logs; the null commandExcutor is what triggers the failure reply.
                        default:
                            Log.e(TAG, "not handle cmd " + cmd);
                            break;
                    }

                    // For a known number, the manager replies through the shared list. The command
                    // string is set before execute and replaces any value left by the previous
                    // command on this reused manager.
                    if (commandExcutor != null) {
                        commandExcutor.setmNewOFCPCmdString(newOFCPCmdString);
                        commandExcutor.execute(request, mRemoteCallbackList);
                    } else {
                        // Paired with finishBroadcast after the if, which runs even when the count
                        // is zero.
                        int n = mRemoteCallbackList.beginBroadcast();
                        if (n > 0) {
                            Log.i(TAG, "unknown command");

                            MMIResponse mmiResponse = MMIResponse.fromMMIRequest(request);
                            Bundle responseBundle = new Bundle();
                            responseBundle.putString("new_ofcp_command_String", newOFCPCmdString);
                            responseBundle.putString("mmi_command_response", mmiResponse.toGson());
                            responseBundle.putBoolean("SUCCESS", false);
                            responseBundle.putInt("CMD_TYPE", mmiResponse.getMMICmd());
                            // One bundle is sent to every callback; a RemoteException from one
                            // client is logged and the loop goes on.
                            for (int i = 0; i < n; i++) {
                                try {
                                    mRemoteCallbackList.getBroadcastItem(i).onResult(responseBundle);
                                } catch (RemoteException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                            }
                        } else {
                            Log.e(TAG, "unknown command, not ready");
                        }

                        mRemoteCallbackList.finishBroadcast();
                    }
                }
            });
        }

        @Override
        public void setTestResultCallback(IAutoTestResultCallback callback) throws RemoteException {
            // Reads the field once, so the null check and the register call use the same reference
            // even if onDestroy, on the main thread, clears the field while this binder thread is
            // here. After kill, register on the old list fails, so a late callback is not kept.
            RemoteCallbackList<IAutoTestResultCallback> callbackList = mRemoteCallbackList;
            if (callback != null && callbackList != null) {
                callbackList.register(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a process kill the service is not recreated for a pending start, and a new
        // instance starts with no callbacks and no managers.
        return START_NOT_STICKY;
    }
}
