/*
 * Names a string resource by its owning package and resource name for serialization, and exposes
 * both only when neither is empty.
 */
package com.oplus.engineermode.core.sdk.testrecord.record;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * TestRecordTitleRes
 */
public class TestRecordTitleRes {
    @SerializedName("package_name")
    private final String mPackageName;
    @SerializedName("title_res")
    private final String mTitleResName;

    public TestRecordTitleRes(Context context, String titleResName) {
        mPackageName = context.getPackageName();
        mTitleResName = titleResName;
    }

    public TestRecordTitleRes(String pkgName, String titleResName) {
        mPackageName = pkgName;
        mTitleResName = titleResName;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mPackageName) && !TextUtils.isEmpty(mTitleResName);
    }

    /**
     * Both getters return null together whenever either part is empty, so a caller never receives
     * a package without a resource name or the reverse.
     */
    public String getPackageName() {
        return isValid() ? mPackageName : null;
    }

    public String getTitleResName() {
        return isValid() ? mTitleResName : null;
    }
}
