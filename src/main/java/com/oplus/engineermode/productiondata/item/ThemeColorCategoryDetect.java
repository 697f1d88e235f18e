/*
 * Builds a one-item "Theme Code" category (category 8, item 8001) that says whether the device's
 * theme setup is valid, then hands it to the callback on the caller's thread. The checks run in a
 * fixed priority. Support for a customized theme passes at once. Otherwise a non-empty theme code
 * is validated. With no code at all, the result depends on whether color themes are supported.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.utils.EngineeringVersion;
import com.oplus.engineermode.utils.ThemeConfigUtils;

import java.util.Locale;

public class ThemeColorCategoryDetect extends BaseItem {
    private static final String TAG = "ThemeColorCategoryDetect";

    public ThemeColorCategoryDetect(int id, Context context) {
        super(id, context);
    }

    @Override
    public String getCategoryTitle() {
        return "Theme Code";
    }

    @Override
    public void startDetect(DetectCallback callback) {
        // The code is read once, before any branching; a null or empty value skips straight to the
        // final else branch.
        String themeCode = ThemeConfigUtils.getThemeCode();
        ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                8, getCategoryTitle());
        ProductionDataDetailItem item = new ProductionDataDetailItem(
                8001, "Theme Code");
        // This check comes first, so the item passes even when the theme code is empty or unknown.
        if (ThemeConfigUtils.isCustomizedThemeSupported()) {
            item.setItemDetail("Customized Theme Found");
            item.setItemResult(true);
        } else if (!TextUtils.isEmpty(themeCode)) {
            // Factory builds also accept customized theme codes before the color-theme lookup.
            // Non-factory builds go straight to that lookup, which is otherwise the same in both
            // branches.
            if (EngineeringVersion.isFactoryVersion()) {
                if (ThemeConfigUtils.isCustomizedThemeCode(themeCode)) {
                    item.setItemDetail(String.format(
                            Locale.US, "Customized Theme Code %s", themeCode));
                    item.setItemResult(true);
                } else {
                    if (ThemeConfigUtils.isColorThemeSupported()) {
                        // For example, code "X" with color themes supported passes with detail
                        // "Theme Code X" only if this lookup returns true; otherwise it fails with
                        // "Invalid Code X".
                        if (ThemeConfigUtils.searchColorThemeConfig(themeCode)) {
                            item.setItemDetail(String.format(Locale.US, "Theme Code %s", themeCode));
                            item.setItemResult(true);
                        } else {
                            item.setItemDetail(String.format(Locale.US, "Invalid Code %s", themeCode));
                            item.setItemResult(false);
                        }
                    } else {
                        item.setItemDetail(String.format(Locale.US, "Invalid Code %s", themeCode));
                        item.setItemResult(false);
                    }
                }
            } else {
                if (ThemeConfigUtils.isColorThemeSupported()) {
                    if (ThemeConfigUtils.searchColorThemeConfig(themeCode)) {
                        item.setItemDetail(String.format(Locale.US, "Theme Code %s", themeCode));
                        item.setItemResult(true);
                    } else {
                        item.setItemDetail(String.format(Locale.US, "Invalid Code %s", themeCode));
                        item.setItemResult(false);
                    }
                } else {
                    // A non-empty code on a device without color-theme support fails. An empty
                    // code on the same device passes as "Not Support".
                    item.setItemDetail(String.format(Locale.US, "Invalid Code %s", themeCode));
                    item.setItemResult(false);
                }
            }
        } else {
            // A missing code is a failure only when color themes are supported.
            if (ThemeConfigUtils.isColorThemeSupported()) {
                item.setItemDetail("Theme Code Not Found");
                item.setItemResult(false);
            } else {
                item.setItemDetail("Not Support");
                item.setItemResult(true);
            }
        }
        // With a null callback the item is never added to the category, and the result is
        // discarded.
        if (callback != null) {
            category.updateDetailItem(item);
            callback.detectDone(category);
        }
    }
}
