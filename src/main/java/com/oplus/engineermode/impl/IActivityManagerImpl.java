package com.oplus.engineermode.impl;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IActivityManagerImpl {

    /**
     * To start activity with the specified user.
     *
     * @param context Context
     * @param intent  Intent
     * @param bundle  Bundle
     * @param userId  User ID
     * @return int
     */
    public static int startActivityAsUser(Context context, Intent intent, Bundle bundle, int userId) {
        // Any failure, whether a null context or intent or a remote error, is caught here and
        // returned as the fixed code -96 rather than thrown to the caller.
        try {
            IActivityManager am = ActivityManager.getService();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return am.startActivityAsUserWithFeature(context.getIApplicationThread(),
                    context.getBasePackageName(), null, intent,
                    intent.resolveTypeIfNeeded(context.getContentResolver()),
                    null, null, 0, 0, null, bundle, userId);
        } catch (Exception e) {
            return -96;
        }
    }
}
