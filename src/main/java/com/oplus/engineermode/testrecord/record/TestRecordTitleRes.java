/*
 * Pairs a package name with a title resource name for a test item, taking the package either from
 * a Context or directly.
 */
package com.oplus.engineermode.testrecord.record;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The title corresponding to this test item
 */
public class TestRecordTitleRes {
    @SerializedName("package_name")
    private final String mPackageName;
    @SerializedName("title_res")
    private final String mTitleResName;

    public TestRecordTitleRes(Context context, String titleResName) {
        // Uses the given context's own package name.
        mPackageName = context.getPackageName();
        mTitleResName = titleResName;
    }

    public TestRecordTitleRes(String packageName, String titleResName) {
        mPackageName = packageName;
        mTitleResName = titleResName;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mPackageName) && !TextUtils.isEmpty(mTitleResName);
    }

    public String getPackageName() {
        // Both getters return null unless package and resource name are both non-empty, so one
        // empty part hides the other as well.
        if (isValid()) {
            return mPackageName;
        } else {
            return null;
        }
    }

    public String getTitleResName() {
        if (isValid()) {
            return mTitleResName;
        } else {
            return null;
        }
    }
}
