/*
 * Routes engineer mode orders to the action their type string asks for. handleEngineerModeOrder
 * maps each known type to a message code and queues the item to this handler. handleMessage then
 * runs the order later, on the looper of the thread that built the handler (the implicit Handler
 * super constructor binds to it). It can launch an activity, start a service in this app's
 * package, send a permission-guarded broadcast, or hand the item to CustomizeOrderHandler. Every
 * action uses the one context stored at construction.
 */
package com.oplus.engineermode.command;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.Locale;

/**
 * To handle engineInfo order.
 * 1.get engineInfo order.
 * 2.Different processing according to order type.
 */
public class EngineerModeOrderHandler extends Handler {

    private static final String TAG = "EngineerModeOrderHandler";
    /**
     * Each code stands for one order type and is used only between handleEngineerModeOrder and
     * handleMessage.
     */
    private static final int MESSAGE_START_ACTIVITY = 100000;
    private static final int MESSAGE_START_SERVICE = 100001;
    private static final int MESSAGE_SEND_BROADCAST = 100002;
    private static final int MESSAGE_OTHERS = 100003;

    /**
     * The service and broadcast cases call methods on this context directly, so it should be
     * non-null.
     */
    private Context mContext = null;

    /**
     * Being private, this constructor forces callers through the one that supplies a context.
     */
    private EngineerModeOrderHandler(){

    }

    public EngineerModeOrderHandler(Context context){
        mContext = context;
    }

    /**
     * handle order.
     * @param orderItem EngineerModeOrderItem
     */
    public void handleEngineerModeOrder(EngineerModeOrderItem orderItem){
        if (orderItem == null){
            Log.e(TAG, "invalid item");
            return;
        }
        EMLog.i(String.format(Locale.US, "command { %s } received", orderItem.getOrderItemName()));
        // The constant is the receiver of equals, so a null type matches nothing and reaches the
        // unsupported branch instead of throwing.
        if (EngineerModeOrderItem.ORDER_ITEM_TYPE_START_ACTIVITY
                .equals(orderItem.getOrderItemType())){
            // Message.obtain takes a pooled message carrying the item in obj, and sendMessage only
            // queues it, so the action runs after this method returns.
            Message message = Message.obtain(this, MESSAGE_START_ACTIVITY, orderItem);
            sendMessage(message);
        } else if (EngineerModeOrderItem.ORDER_ITEM_TYPE_START_SERVICE
                .equals(orderItem.getOrderItemType())){
            Message message = Message.obtain(this, MESSAGE_START_SERVICE, orderItem);
            sendMessage(message);
        } else if (EngineerModeOrderItem.ORDER_ITEM_TYPE_SEND_BROADCAST
                .equals(orderItem.getOrderItemType())){
            Message message = Message.obtain(this, MESSAGE_SEND_BROADCAST, orderItem);
            sendMessage(message);
        } else if (EngineerModeOrderItem.ORDER_ITEM_TYPE_OTHER
                .equals(orderItem.getOrderItemType())) {
            Message message = Message.obtain(this, MESSAGE_OTHERS, orderItem);
            sendMessage(message);
        } else {
            Log.e(TAG, "not support message");
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MESSAGE_START_ACTIVITY: {
                EngineerModeOrderItem orderItem = (EngineerModeOrderItem) message.obj;
                Intent intent = orderItem.getOrderItemIntent();
                // The intent is the item's own object, so the "order" extra and the flags below
                // stay on it after this case.
                intent.putExtra("order", orderItem.getOrderItemName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //If a program is reopened, the old program needs to be terminated first
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                //Singleinstance mode cannot have FLAG_ACTIVITY_CLEAR_TASK
                ComponentName componentName = intent.getComponent();
                // The launch mode is read so that singleInstance targets do not get
                // FLAG_ACTIVITY_CLEAR_TASK. An intent with no explicit component skips this lookup
                // and keeps both flags.
                try {
                    if (componentName != null) {
                        ActivityInfo info = mContext.getPackageManager().getActivityInfo(
                                componentName, PackageManager.GET_META_DATA);
                        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                            Log.i(TAG, String.format(Locale.US,
                                    "%s launch mode is singleInstance, remove FLAG_ACTIVITY_CLEAR_TASK",
                                    componentName.toString()));
                            intent.removeFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // When the component is not installed, the flags stay unchanged and the
                    // availability check below decides whether to launch.
                    Log.i(TAG, e.getMessage());
                }
                // The activity starts only when this check passes; otherwise the intent is logged
                // and dropped.
                boolean valid = ProjectFeatureOptions.isActivityAvailable(mContext, intent);
                if (valid) {
                    mContext.startActivity(intent);
                } else {
                    Log.d(TAG, "intent : " + intent.toString() + " is valid");
                }
                break;
            }
            case MESSAGE_START_SERVICE: {
                EngineerModeOrderItem orderItem = (EngineerModeOrderItem) message.obj;
                Intent intent = orderItem.getOrderItemIntent();
                // Setting the package limits the service intent to components inside this app.
                intent.setPackage(mContext.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startService(intent);
                break;
            }
            case MESSAGE_SEND_BROADCAST: {
                EngineerModeOrderItem orderItem = (EngineerModeOrderItem) message.obj;
                Intent intent = orderItem.getOrderItemIntent();
                // Only receivers that hold this permission get the broadcast.
                mContext.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
                break;
            }
            case MESSAGE_OTHERS: {
                // A new CustomizeOrderHandler is built for each message, so its cached telephony
                // manager is not kept between orders.
                CustomizeOrderHandler handler = new CustomizeOrderHandler();
                EngineerModeOrderItem orderItem = (EngineerModeOrderItem) message.obj;
                handler.handlerOrder(mContext, orderItem);
                break;
            }
            default: {
                Log.e(TAG, "not support message");
                break;
            }
        }
    }
}
