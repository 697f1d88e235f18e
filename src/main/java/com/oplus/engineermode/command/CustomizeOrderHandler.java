package com.oplus.engineermode.command;

import android.app.AlertDialog;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.OplusTelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.util.UsbConfigManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;

/**
 * To handle order that can not be handled by processing start service, start activity, send broadcast.
 */
public class CustomizeOrderHandler {
    public static final String RESULT_KEY = "result";
    private static final String TAG = "CustomizeOrderHandler";
    private static final String ENGINEERMODE_COMMAND_5G_SWITCH = "*#54794824#";
    private static final String COLOR_5G_TEST_VERSION = "color_5g_test_version";
    private static final String ENGINEERMODE_COMMAND_899 = "*#899#";
    private static final String ENGINEERMODE_COMMAND_8011 = "*#8011#";
    private static final String DISPLAY_POWER_PERCENT = "display_power_percent";
    private static final String SP_ENABLED_PRE_RELEASE_SWITCH = "enabled_pre_release_switch";
    private static final String EXP_COMMAND_7799 = "*#7799#";
    private static final String EXP_COMMAND_3921234 = "*#3921234#";
    private static final String EXP_COMMAND_SHOWSARVALUE = "*#07#";

    private static final int NUMBER_OF_FLIPKART_OPERATOR = 24;
    private OplusTelephonyManager mOplusTelephonyManager;

    public void handlerOrder(Context context, EngineerModeOrderItem orderItem) {
        if (context == null || orderItem == null) {
            Log.e(TAG, "invalid parameter");
            return;
        }
        if (ENGINEERMODE_COMMAND_8011.equals(orderItem.getOrderItemName())) { //*#8011#
            UsbConfigManager usbConfigManager = new UsbConfigManager(context);
            usbConfigManager.enableAdbFunction(true);
            Settings.System.putInt(context.getContentResolver(), DISPLAY_POWER_PERCENT, 1);
            Toast.makeText(context, R.string.warning_message_8011, Toast.LENGTH_LONG).show();
        } else if (ENGINEERMODE_COMMAND_899.equals(orderItem.getOrderItemName())) { //*#899#
            Intent intentItem = orderItem.getOrderItemIntent();
            if (intentItem != null) {
                intentItem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentItem);
            }
        } else if (EXP_COMMAND_SHOWSARVALUE.equals(orderItem.getOrderItemName()))     { //*#07#
            //flipkart shows IMEI and sar value, others show sar value
            if (getOperator(context) == NUMBER_OF_FLIPKART_OPERATOR
                    && IsEngineermodeforflipkartExist()) {
                showSarAndImeiValue(context);
            } else {
                showSarValue(context);
            }
        } else if (EXP_COMMAND_3921234.equals(orderItem.getOrderItemName())) { //*#3921234#
            // accepted without any action
        } else {
            Log.d(TAG, "not support "+orderItem.getOrderItemName());
        }
    }

    private void showSarValue(Context context) {
        Log.i(TAG, "showSarValue");
        String messageInfo = context.getString(R.string.sar_value, ReserveFeatureOptions.SAR_HEAD,
                    ReserveFeatureOptions.SAR_BODY);

        showEngInfoDialog(context, context.getString(R.string.sar_title), messageInfo);
    }

    private void showSarAndImeiValue(Context context) {
        Log.i(TAG, "[showSarAndImeiValue]");
        /* Ask the flipkart engineer mode to display IMEI and SAR value together. */
        Intent intent = new Intent();
        intent.putExtra("sarBody",ReserveFeatureOptions.SAR_BODY);
        intent.putExtra("sarHead",ReserveFeatureOptions.SAR_HEAD);
        intent.setAction(ACTION_SHOW_FLIPKART_INFORMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        intent.setComponent(new ComponentName("com.oplus.engineermodeforflipkart",
                "com.oplus.engineermodeforflipkart.ShowSarImeiRecevier"));
        context.sendBroadcast(intent, "oplus.permission.engineermode.COMPONENT_SAFE");
        Log.d(TAG, "send broadcast");
    }

    private int getOperator(Context context) {
        if (mOplusTelephonyManager == null) {
            mOplusTelephonyManager = OplusTelephonyManager.getInstance(context);
        }
        Bundle bundle = mOplusTelephonyManager.requestForTelephonyEvent(
                0, 6008, new Bundle());
        int result = -1;
        if (bundle != null) {
            try {
                result = bundle.getInt(RESULT_KEY);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        Log.d(TAG, "result = " + result);
        return result;
    }

    public static AlertDialog mAlertDialog;

    private void showEngInfoDialog(Context context, String msgTitle, String msgContent) {
        Object theme = ReflectionHelper.getDeclaredField(null, "com.oplus.internal.R$style",
                "Theme_Dialog_Alert");
        if (theme != null) {
            context.setTheme((Integer) theme);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(msgTitle)) {
            builder.setTitle(msgTitle);
        }
        if (!TextUtils.isEmpty(msgContent)) {
            builder.setMessage(msgContent);
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "dismiss");
                dialog.dismiss();
            }
        }).setCancelable(false);

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mAlertDialog.show();
        setAlertDialog(mAlertDialog);
    }


    private static String ACTION_SHOW_FLIPKART_INFORMATION =
            "oplus.intent.action.ShowFlipkartInformation";

    public void showEngInfoDialogAgain(Context context) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            //reset mAlertDialog to null
            setAlertDialog(null);
            showSarValue(context);
        }
    }

    /**
     * is5gTestVersion
     *
     * @param context Context
     * @return boolean
     */
    private boolean is5gTestVersion(Context context) {
        if(context == null){
            Log.d(TAG,"context == null");
            return false;
        }
        int testVersion = Settings.Global.getInt(context.getContentResolver(), COLOR_5G_TEST_VERSION, 0);
        if (testVersion == 1) {
            return true;
        }
        return false;
    }
    private void set5gTestVersion(Context context,boolean testVersion) {
        Settings.Global.putInt(context.getContentResolver(), COLOR_5G_TEST_VERSION, testVersion?'\u0001':'\u0000');
    }
    private boolean IsEngineermodeforflipkartExist() {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = AppGlobals.getPackageManager().getApplicationInfo("com.oplus.engineermodeforflipkart", 0L, 0);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }

        if (applicationInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void setAlertDialog(AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
    }
}
