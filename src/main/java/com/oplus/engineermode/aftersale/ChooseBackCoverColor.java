/*
 * Lets a technician choose a back-cover colour theme from a list supplied by ThemeConfigUtils.
 * Tapping a swatch opens a confirm dialog that saves the theme code, clears the wallpaper and
 * reboots the device. In onCreate, if the "distribution" device entry carries extra info, the
 * activity starts the small-board check for a result (request 899) and shows an info string looked
 * up by that info and the RF type in a locale-specific XML resource. onActivityResult then shows
 * PASS or FAIL. The confirm dialog field is shared by the click handler, the dialog's dismiss
 * listener and onDestroy.
 */
package com.oplus.engineermode.aftersale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.base.DeviceInfo;
import com.oplus.engineermode.device.base.DeviceManager;
import com.oplus.engineermode.device.modeltest.ModelSmallBoardCheck;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.OplusProjectHelper;
import com.oplus.engineermode.utils.ThemeConfigUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChooseBackCoverColor extends Activity {

    private static final String TAG = "ChooseBackCoverColor";
    private static final String CONFIG_TYPE_NODE = "distribution";
    private List<InnerThemeColorItem> mColorItemList;

    /**
     * The theme code read once in onCreate; each row compares its item's summary with it to decide
     * whether to draw the check mark.
     */
    private String mCurrentColor;
    private Locale mCurrentLocale;
    /**
     * Set when a swatch is clicked and read later by the dialog's positive button, so the most
     * recently clicked swatch is the one that gets saved.
     */
    private String mTargetColorParameter;
    /**
     * Extra info from the "distribution" device entry; getSettings matches it against the "type"
     * attribute of an itemtype tag.
     */
    private String mThemeInfo;
    private TextView mSmallBoardResultTv;
    private TextView mInfoTv;
    /**
     * Cleared by the dismiss listener, so it is non-null only while a dialog is showing, and
     * onDestroy dismisses only a live dialog.
     */
    private AlertDialog mChooseConfirmDialog = null;

    private static final String AS_NEED_RESULT = "AS_NEED_RESULT";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_cover_color);
        ListView colorListView = (ListView) findViewById(R.id.back_cover_color_list);
        mSmallBoardResultTv = (TextView) findViewById(R.id.match_flag);
        mInfoTv = (TextView) findViewById(R.id.info_flag);
        // Only the first configured locale is used to pick item descriptions; getSettings uses
        // Locale.getDefault() instead.
        mCurrentLocale = getResources().getConfiguration().getLocales().get(0);
        mCurrentColor = ThemeConfigUtils.getThemeCode();
        mColorItemList = ThemeConfigUtils.loadInnerThemeColorSetFromXml();
        // An empty list leaves the ListView without an adapter, so it shows no rows.
        if (!mColorItemList.isEmpty()) {
            colorListView.setAdapter(new ColorBaseAdapter());
        }

        DeviceInfo deviceInfo;
        deviceInfo = DeviceManager.processNormalDevice(CONFIG_TYPE_NODE);
        // If no device entry is found, both status TextViews keep their layout defaults.
        if (deviceInfo != null) {
            mThemeInfo = deviceInfo.getDeviceOtherInfo();
            if (!TextUtils.isEmpty(mThemeInfo)) {
                Log.i(TAG, "mThemeInfo:" + mThemeInfo);
                Intent intent = new Intent();
                intent.setClass(this, ModelSmallBoardCheck.class);
                intent.putExtra(AS_NEED_RESULT, true);
                // The request code 899 must match the check in onActivityResult.
                startActivityForResult(intent, 899);
                // The info text is filled in at once and does not wait for the small-board result.
                achieveInfo();
            } else {
                mInfoTv.setVisibility(View.GONE);
                mSmallBoardResultTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChooseConfirmDialog != null) {
            mChooseConfirmDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultCode, Intent data) {
        super.onActivityResult(requestcode, resultCode, data);
        // 899: small board check request, result 1 means pass
        if (requestcode == 899) {
            // Only result code 1 counts as a pass; any other code, including a cancelled check
            // (0), shows FAIL.
            if (resultCode == 1) {
                mSmallBoardResultTv.setText(getResources().getString(R.string.backcover_color_smallboard_result) + "PASS");
                mSmallBoardResultTv.setTextColor(Color.GREEN);
            } else {
                mSmallBoardResultTv.setText(getResources().getString(R.string.backcover_color_smallboard_result) + "FAIL");
                mSmallBoardResultTv.setTextColor(Color.RED);
            }
        }
    }

    private class ColorBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ((mColorItemList == null) || mColorItemList.isEmpty()) ? 0 : mColorItemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read mColorItemList directly by position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row gets
            // fresh listeners and never reuses stale state.
            View result = View.inflate(ChooseBackCoverColor.this,
                    R.layout.choose_back_cover_color_item, null);
            ImageButton imageButton = (ImageButton) result.findViewById(R.id.preview_imagebutton);
            final String colorId = mColorItemList.get(position).getColorSummary();
            final String colorDescription = mColorItemList.get(position)
                    .getColorDescription(mCurrentLocale);
            Log.i(TAG, "colorId = " + colorId);
            Log.i(TAG, "colorDescription = " + colorDescription);
            if (imageButton != null) {
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a customized theme is supported, the colour cannot be changed from
                        // here; only a toast is shown.
                        if (ThemeConfigUtils.isCustomizedThemeSupported()) {
                            Toast.makeText(ChooseBackCoverColor.this, R.string.customized_theme_exists, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            mTargetColorParameter = colorId;
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChooseBackCoverColor.this);
                            builder.setTitle(R.string.backcover_color_title);
                            builder.setMessage(getResources().getString(R.string.backcover_color_tip, colorDescription));
                            // The dialog cannot be closed with back or an outside tap, only with
                            // its buttons.
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, "mChooseConfirmDialog PositiveButton onclicked");
                                    EMLog.d("saveThemeCode colorId = " + mTargetColorParameter);
                                    // The code is saved first, then the wallpaper is cleared, then
                                    // a reboot is requested; no code in this activity runs after
                                    // the reboot.
                                    ThemeConfigUtils.saveThemeCode(mTargetColorParameter);
                                    WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
                                    if (wallpaperManager != null) {
                                        wallpaperManager.clearWallpaper();
                                    }
                                    IPowerManagerImpl.reboot("reboot_setColor");
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, "mChooseConfirmDialog NegativeButton onclicked");
                                    dialog.dismiss();
                                }
                            });
                            mChooseConfirmDialog = builder.create();
                            mChooseConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Log.d(TAG, "mChooseConfirmDialog ondismissed");
                                    // Dropping the reference tells onDestroy that no dialog needs
                                    // dismissing.
                                    mChooseConfirmDialog = null;
                                }
                            });
                            Window dialogWindow = mChooseConfirmDialog.getWindow();
                            if (dialogWindow != null) {
                                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                                if (km != null) {
                                    // The dialog is allowed over the lock screen only when the
                                    // keyguard is both secure and currently locked.
                                    if (km.isKeyguardSecure() && km.isKeyguardLocked()) {
                                        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                                    }
                                }
                            }
                            mChooseConfirmDialog.show();
                        }
                    }
                });
            }
            TextView summaryTextView = (TextView) result.findViewById(R.id.summary_textview);
            int previewColor;
            try {
                // The colour code is read as four hex pairs packed from high to low byte, so the
                // first pair lands in Android's alpha byte. For example, "FF336699" gives 0xFF<<24
                // | 0x33<<16 | 0x66<<8 | 0x99 = 0xFF336699, an opaque colour. A pair that is not
                // hex makes the swatch transparent.
                int channel1 = Integer.parseInt(colorId.substring(0, 2), 16);
                int channel2 = Integer.parseInt(colorId.substring(2, 4), 16);
                int channel3 = Integer.parseInt(colorId.substring(4, 6), 16);
                previewColor = (channel1 << 24) | (channel2 << 16) | (channel3 << 8);
                int channel4 = Integer.parseInt(colorId.substring(6, 8), 16);
                previewColor = previewColor | channel4;
            } catch (NumberFormatException e) {
                Log.i(TAG, e.getMessage());
                previewColor = Color.TRANSPARENT;
            }
            if (imageButton != null) {
                imageButton.setBackgroundColor(previewColor);
            }

            // Only the row whose code equals the current theme gets the check-mark overlay.
            if (mCurrentColor != null && mCurrentColor.equals(colorId)
                    && imageButton != null) {
                // The bitmap is sized from the button's layout params, so the item layout must
                // give the button explicit pixel width and height.
                Bitmap bgBitmap = Bitmap.createBitmap(imageButton.getLayoutParams().width, imageButton.getLayoutParams().height,
                        Bitmap.Config.ARGB_8888);
                bgBitmap.eraseColor(previewColor);
                Drawable checkDrawable = getResources().getDrawable(R.drawable.test_pass);
                Bitmap checkBitmap;
                if (checkDrawable != null) {
                    checkBitmap = ((BitmapDrawable) checkDrawable).getBitmap();
                    Matrix matrix = new Matrix();
                    // The check icon is enlarged three times before it is layered.
                    matrix.preScale(3f, 3f);
                    checkBitmap = Bitmap.createBitmap(checkBitmap, 0, 0, checkBitmap.getWidth(), checkBitmap.getHeight(), matrix, false);
                    LayerDrawable layerDrawable = new LayerDrawable(
                            new Drawable[] {new BitmapDrawable(bgBitmap), new BitmapDrawable(checkBitmap)});
                    layerDrawable.getDrawable(1).setAlpha(255);
                    layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                    // The left inset is the button width minus the check width, and the bottom
                    // inset is the height minus the check height, which pins the check to the
                    // top-right corner. For a 300x200 button and a 90x90 check, the insets are
                    // left 210 and bottom 110, so the check covers x 210 to 300 and y 0 to 90.
                    layerDrawable.setLayerInset(1, imageButton.getLayoutParams().width - checkBitmap.getWidth(),
                            0, 0, imageButton.getLayoutParams().height - checkBitmap.getHeight());
                    imageButton.setImageDrawable(layerDrawable);
                }
            }

            if (summaryTextView != null) {
                summaryTextView.setText(colorDescription);
            }
            return result;
        }
    }

    private void achieveInfo() {
        int type = OplusProjectHelper.getRFType();
        String info = getSettings(mThemeInfo, type);
        // If getSettings returns null (bad input) or an empty string (no match or a parse error),
        // a fallback string is shown instead.
        if (info != null && !info.isEmpty()) {
            mInfoTv.setText(info);
        } else {
            mInfoTv.setText(getResources().getString(R.string.get_wifi_version_failed));
        }
    }

    /**
     * Walks the XML until it finds an itemtype whose type equals highOrNormalConfig. After that it
     * returns the text of the first content tag whose index is "-1" or equals rfType, and it stops
     * at the closing item tag. It returns null for a null config or an RF type of -1, and an empty
     * string when nothing matches.
     */
    private String getSettings(String highOrNormalConfig, int rfType) {
        boolean strItem = false;
        boolean exit = false;
        XmlResourceParser xrp;
        String result = "";

        Log.d(TAG, "highOrNormalConfig:"+highOrNormalConfig + ", RFType:" +rfType);
        if(null == highOrNormalConfig || rfType == -1) {
           Log.d(TAG, "invalid data, return null");
           return null;
        }

        // Chinese locales for Hong Kong and mainland China use one resource; every other locale
        // uses the _us variant.
        if (Locale.getDefault().toString().equals("zh_HK")
                    || Locale.getDefault().toString().equals("zh_CN")) {
            xrp = getResources().getXml(R.xml.hardware_version_id);
        } else {
            xrp = getResources().getXml(R.xml.hardware_version_id_us);
        }

        if (xrp != null) {
            try {
                int parseEvent = xrp.getEventType();
                while (!exit && parseEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parseEvent) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (xrp.getName().equals("itemtype")) {
                                String mItemType = xrp.getAttributeValue(null, "type");
                                Log.d(TAG, "type:"+mItemType);
                                if(mItemType.equals(highOrNormalConfig)) {
                                    Log.d(TAG, "Start true");
                                    strItem = true;
                                }
                            } else if (xrp.getName().equals("content") && strItem) {
                                String itemContent = xrp.getAttributeValue(null, "index");
                                // An index of "-1" acts as a wildcard for any RF type. Locale.US
                                // keeps the formatted number in ASCII digits, so it can be
                                // compared with the attribute value.
                                if("-1".equals(itemContent) || itemContent.equals(String.format(Locale.US, "%d", rfType))) {
                                    Log.d(TAG, " found content");
                                    // nextText moves the parser to the matching end tag, so exit
                                    // must stop the loop before next() is called again.
                                    result = xrp.nextText();
                                    exit = true;//finish loop
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Once a matching itemtype has been seen, the first closing item tag
                            // ends the search, so content in later items is never considered.
                            if (xrp.getName().equals("item") && strItem == true) {
                                exit = true;
                            }
                            break;
                    }
                    // Advancing only when not exiting keeps the parser on the matched content's
                    // end tag.
                    if (!exit)
                        parseEvent = xrp.next();
                }
            } catch (XmlPullParserException ex) {
                Log.i(TAG, ex.getMessage());
            } catch (IOException io) {
                Log.i(TAG, io.getMessage());
            }
            // The parser is closed after both a normal finish and a caught parse or IO error.
            xrp.close();
        }

        return result;
    }

}
