/*
 * Shows a fingerprint sensor marker on screen for engineering tests, sized and placed from vendor
 * system properties. addView builds a full-screen floating layout and then calls showIcon, which
 * creates the ImageView and puts it into that layout. Without that layout, showIcon and
 * uffShowLocationCircle add the icon as its own window through WindowManager. show dispatches to
 * the icon, location circle or cross painters, which swap the drawable on the shared ImageView and
 * record the shown kind in mCurrentShow so that a repeated request for the same state is skipped.
 * removeView tears down the floating layout, its timer and the system UI changes, while removeIcon
 * and clearAllViews detach only the icon.
 */
package com.oplus.engineermode.fingerprint.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;

import java.security.InvalidParameterException;
import java.util.Locale;

public class FingerprintIconManager {
    private static final String TAG = "FP_APK FingerprintIconManager";
    /**
     * These keys are read through SystemProperties.getInt each time a painter runs, so a changed
     * value takes effect on the next call; each getInt call supplies its own default.
     */
    private static final String PROP_ICON_LOCATION = "persist.vendor.fingerprint.optical.iconlocation";
    private static final String PROP_ICON_NUMBER = "persist.vendor.fingerprint.optical.iconnumber";
    private static final String PROP_ICON_SIZE = "persist.vendor.fingerprint.optical.iconsize";
    private static final String PROP_LOCATION_CIRCLE_NUMBER = "persist.vendor.fingerprint.optical.circlenumber";

    private WindowManager mWindowManager;
    private ImageView mFingerprintIcon;
    /**
     * Full-screen container created by addView and cleared by removeView; whether it is null
     * decides if the icon goes into it or into a window of its own.
     */
    private FloatRelativeLayout mFloatingWindowView;
    /**
     * True while the volume-down key is held in the floating layout; mVolumeKeyUp tracks the
     * volume-up key the same way, and both being true closes the layout.
     */
    private boolean mVolumeKeyDown;
    private boolean mVolumeKeyUp;
    /**
     * Kept after addView so the attach listener can push the same params to the window again with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams mWindowLayoutParams;
    /**
     * Set only in cross-hair mode; otherwise null and skipped by removeView.
     */
    private CountDownTimer mCountDownTimer;
    private Context mContext;
    /**
     * Filled circle made by showIcon() for icon number 7; showIcon(boolean, int) reuses it, so
     * that path shows nothing until showIcon() has run once.
     */
    private Bitmap mCircleBitmap = null;
    /**
     * Which marker the ImageView holds: -1 none, 0 fingerprint icon, 1 location circle, 2 cross.
     * show compares its state argument with this value to skip repeats, and each painter resets it
     * to -1 before throwing so that a failed request is not treated as shown.
     */
    private int mCurrentShow = -1;
    private View.OnAttachStateChangeListener mOnAttachStateChangeListener;
    /**
     * Read at touch time by the icon's own touch listener, so setIconOnTouchListener may be called
     * before or after showIcon().
     */
    private View.OnTouchListener mOnTouchListener;

    public FingerprintIconManager(Context context,
            View.OnAttachStateChangeListener onAttachStateChangeListener) {
        mContext = context;
        // A null WindowManager makes addView return early and makes the standalone-window paths
        // skip adding the icon.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // May be null; every forwarding site checks it before calling.
        mOnAttachStateChangeListener = onAttachStateChangeListener;
    }

    public void removeIcon() {
        Log.v(TAG, "removeIcon IN");

        // Inside the floating layout the icon is only detached from its parent and
        // mFingerprintIcon stays set. As its own window it is removed from WindowManager and the
        // reference is dropped, so the painters do nothing until showIcon() builds a new view.
        if (mFloatingWindowView != null) {
            mFloatingWindowView.removeAllViews();
        } else {
            // WindowManager.removeView can throw when the view is not in a window; the exception
            // is logged, and the reference is cleared in finally either way.
            try {
                if (mWindowManager != null) {
                    mWindowManager.removeView(mFingerprintIcon);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                mFingerprintIcon = null;
            }
        }

        Log.v(TAG, "removeIcon OUT");
    }

    /**
     * Needs the ImageView from showIcon(); with no view the call does nothing. Only icon numbers
     * 9, 10, 11, 12 and 20 have a cross image; any other number resets mCurrentShow and throws
     * InvalidParameterException to the caller.
     */
    public void showCross(boolean show) {
        if (mFingerprintIcon != null) {
            if (show) {
                mCurrentShow = 2;
                int iconNumber = SystemProperties.getInt(PROP_ICON_NUMBER, 0);
                switch (iconNumber) {
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 20:
                        mFingerprintIcon.setImageResource(R.mipmap.cross_circle);
                        break;
                    default:
                        mCurrentShow = -1;
                        Log.e(TAG, "need update fingerprint cross circle icon");
                        throw new InvalidParameterException("invalid " +
                                "fingerprint icon number, fingerprint cross circle" +
                                " icon img not load");
                }
            } else {
                // Marks nothing shown, so a later show call with state 2 paints the cross again
                // instead of being skipped.
                mCurrentShow = -1;
                mFingerprintIcon.setImageDrawable(null);
            }
        }
    }


    /**
     * Puts one of the circle drawables for circle numbers 0 to 6 into the existing view without
     * changing the view's size or position.
     */
    public void showLocationCircle(boolean show, int showStatus) {
        Log.v(TAG, "showLocationCircle IN, show:" + show);
        if (mFingerprintIcon != null) {
            if (show) {
                int circleNumber = SystemProperties.getInt(PROP_LOCATION_CIRCLE_NUMBER, 0);
                // Set before the switch so the default branch can undo it before throwing.
                mCurrentShow = 1;
                switch (circleNumber) {
                    case 0:
                        mFingerprintIcon.setImageResource(R.drawable.sensor_location_circle_0);
                        break;
                    case 1:
                        mFingerprintIcon.setImageResource(R.drawable.sensor_location_circle_1);
                        break;
                    case 2:
                        mFingerprintIcon.setImageResource(R.drawable.sensor_location_circle_2);
                        break;
                    case 3:
                        mFingerprintIcon.setImageResource(R.drawable.sensor_location_circle_3);
                        break;
                    case 4:
                        mFingerprintIcon.setImageResource(R.drawable.sensor_location_circle_4);
                        break;
                    case 5:
                        mFingerprintIcon.setImageResource(R.drawable.sensor_location_circle_5);
                        break;
                    case 6:
                        mFingerprintIcon.setImageResource(R.drawable.sensor_location_circle_6);
                        break;
                    default:
                        mCurrentShow = -1;
                        Log.e(TAG, "need update fingerprint Location Circle icon");
                        throw new InvalidParameterException("invalid " +
                                "fingerprint icon number, fingerprint LocationCircle" +
                                " icon img not load");
                }
            } else {
                mCurrentShow = -1;
                mFingerprintIcon.setImageDrawable(null);
                Log.v(TAG, "showLocationCircle mFingerprintIcon.setImageDrawable(null) done");
            }
        }
        Log.v(TAG, "showLocationCircle OUT");
    }

    /**
     * Location circle for the UFF path, with circle numbers 7 to 12. Unlike showLocationCircle, it
     * also resizes and repositions the view to the drawable's own size, re-adding it to the
     * floating layout or to its own window.
     */
    public void uffShowLocationCircle(boolean show, int showStatus) {
        Log.v(TAG, "uffShowLocationCircle IN, show:" + show);
        if (mFingerprintIcon != null) {
            if (show) {
                int circleNumber = SystemProperties.getInt(PROP_LOCATION_CIRCLE_NUMBER, 0);
                // Same placement as showIcon(): the property value is divided by the display
                // ratio, so with the default 278 and ratio 1.5 the circle centre sits 185 px above
                // the bottom edge.
                float ratio = EngineerDisplayManager.getDisplayTransferRatio(mContext);
                int locationPositionFromScreenBottom = SystemProperties.getInt(
                        PROP_ICON_LOCATION, 278);
                locationPositionFromScreenBottom = transferFromDpi(
                        locationPositionFromScreenBottom, ratio);
                mCurrentShow = 1;
                int resourceId;
                switch (circleNumber) {
                    case 7:
                        resourceId = R.drawable.sensor_location_circle_7;
                        break;
                    case 8:
                        resourceId = R.drawable.sensor_location_circle_8;
                        break;
                    case 9:
                        resourceId = R.drawable.sensor_location_circle_9;
                        break;
                    case 10:
                        resourceId = R.drawable.sensor_location_circle_10;
                        break;
                    case 11:
                        resourceId = R.drawable.sensor_location_circle_11;
                        break;
                    case 12:
                        resourceId = R.drawable.sensor_location_circle_12;
                        break;
                    default:
                        mCurrentShow = -1;
                        Log.e(TAG, "need update fingerprint Location Circle icon");
                        throw new InvalidParameterException("invalid " +
                                "fingerprint icon number, fingerprint LocationCircle" +
                                " icon img not load");
                }
                // The drawable is decoded a second time only to measure it; the decoded bitmap
                // itself is not shown.
                mFingerprintIcon.setImageResource(resourceId);
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
                if (bitmap == null) {
                    Log.e(TAG, "get location circle icon failed");
                    throw new InvalidParameterException("can't get location circle icon");
                }

                // decodeResource scales the bitmap to the screen density by default, so dividing
                // by density gives the unscaled size before the ratio is applied. Example: a 300
                // px wide decode at density 2.0 gives 150, and with ratio 1 the view is 150 px
                // wide.
                float density = mContext.getResources().getDisplayMetrics().density;
                int width = (int) (bitmap.getWidth() / density);
                int height = (int) (bitmap.getHeight() / density);
                int iconWidth = transferFromDpi(width, ratio);
                int iconHeight = transferFromDpi(height, ratio);
                // Half the height, so the offset below puts the circle's centre, not its lower
                // edge, at the configured distance; height 150 and distance 278 give an offset of
                // 278 - 75 = 203.
                int iconCenter = iconHeight / 2;
                mFingerprintIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                // Inside the floating layout the view is re-added with the new bounds, anchored to
                // the bottom centre, after the layout is emptied so that only this view remains.
                if (mFloatingWindowView != null) {
                    mFloatingWindowView.removeAllViews();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.width = iconWidth;
                    params.height = iconHeight;
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.bottomMargin = locationPositionFromScreenBottom - iconCenter;

                    mFloatingWindowView.addView(mFingerprintIcon, params);
                } else {
                    // Outside the floating layout the icon is its own window, and attach and
                    // detach events are forwarded to the caller's listener.
                    mFingerprintIcon.addOnAttachStateChangeListener(
                            new View.OnAttachStateChangeListener() {
                                @Override
                                public void onViewAttachedToWindow(View v) {
                                    Log.i(TAG, "onViewAttachedToWindow");
                                    if (mOnAttachStateChangeListener != null) {
                                        mOnAttachStateChangeListener
                                                .onViewAttachedToWindow(v);
                                    }
                                }

                                @Override
                                public void onViewDetachedFromWindow(View v) {
                                    Log.i(TAG, "onViewDetachedFromWindow");
                                    if (mOnAttachStateChangeListener != null) {
                                        mOnAttachStateChangeListener
                                                .onViewDetachedFromWindow(v);
                                    }
                                }
                            });
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.setTitle("ENG_FINGERPRINT_TEST_VIEW");
                    params.flags = LayoutParams.FLAG_TURN_SCREEN_ON
                            | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.format = PixelFormat.TRANSPARENT;
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    // With BOTTOM gravity, y is measured up from the screen bottom, matching
                    // bottomMargin in the layout case.
                    params.y = locationPositionFromScreenBottom - iconCenter;
                    params.width = iconWidth;
                    params.height = iconHeight;
                    // TYPE_BOOT_PROGRESS
                    params.type = 2021;
                    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                    try {
                        if (mWindowManager != null) {
                            // A view that already has a parent is already in a window, so its
                            // layout is updated instead of being added again, which WindowManager
                            // would reject.
                            if (mFingerprintIcon.getParent() != null) {
                                mWindowManager.updateViewLayout(mFingerprintIcon, params);
                            } else {
                                mWindowManager.addView(mFingerprintIcon, params);
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                        // On failure the view reference is dropped so later painter calls do
                        // nothing.
                        mFingerprintIcon = null;
                    }
                }
            } else {
                mCurrentShow = -1;
                mFingerprintIcon.setImageDrawable(null);
                Log.v(TAG, "uffShowLocationCircle mFingerprintIcon.setImageDrawable(null) done");
            }
        }
        Log.v(TAG, "uffShowLocationCircle OUT");
    }

    /**
     * Same detach logic as removeIcon, without the closing log line.
     */
    public void clearAllViews() {
        Log.v(TAG, "clearAllViews IN");

        if (mFloatingWindowView != null) {
            mFloatingWindowView.removeAllViews();
        } else {
            try {
                if (mWindowManager != null) {
                    mWindowManager.removeView(mFingerprintIcon);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                mFingerprintIcon = null;
            }
        }
    }

    /**
     * Repaints the existing view for the current icon number without rebuilding or moving it. The
     * numbering matches showIcon(), except 21, which this method rejects by throwing.
     */
    public void showIcon(boolean show, int status) {
        Log.v(TAG, "showIcon-show-iconType IN, show:" + show + "iconType:" + status);
        if (mFingerprintIcon != null) {
            if (show) {
                mCurrentShow = 0;
                int iconNumber = SystemProperties.getInt(PROP_ICON_NUMBER, 0);
                if (iconNumber == 0) {
                    mFingerprintIcon.setImageResource(R.drawable.fingerprint_position);
                } else if (iconNumber == 1) {
                    mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_1);
                } else if (iconNumber == 2) {
                    mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_2);
                } else if (iconNumber == 3) {
                    mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_3);
                } else if (iconNumber == 4) {
                    mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_4);
                } else if (iconNumber == 5) {
                    mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_5);
                } else if (iconNumber == 6) {
                    mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_6);
                } else if (iconNumber == 7) {
                    // Relies on the bitmap made by showIcon(); if it is missing, only an error is
                    // logged and mCurrentShow stays 0.
                    if (mCircleBitmap != null) {
                        mFingerprintIcon.setImageBitmap(mCircleBitmap);
                    } else {
                        Log.e(TAG, "mBitmap_FFFFFFE6 is null");
                    }
                } else if (iconNumber == 8) {
                    mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_8);
                } else if (iconNumber == 9) {
                    mFingerprintIcon.setBackground(mContext.getDrawable(
                            R.drawable.fingerprint_position_9));
                } else if (iconNumber == 10) {
                    mFingerprintIcon.setBackground(mContext.getDrawable(
                            R.drawable.fingerprint_position_10));
                } else if (iconNumber == 11) {
                    mFingerprintIcon.setBackground(mContext.getDrawable(
                            R.drawable.fingerprint_position_11));
                } else if (iconNumber == 12) {
                    // Clears any image first so that only the background drawable shows.
                    mFingerprintIcon.setImageDrawable(null);
                    mFingerprintIcon.setBackground(mContext.getDrawable(
                            R.drawable.fingerprint_position_12));
                } else if (iconNumber == 20) {
                    mFingerprintIcon.setBackground(mContext.getDrawable(
                            R.drawable.fingerprint_position_20));
                } else {
                    mCurrentShow = -1;
                    Log.e(TAG, "need update fingerprint icon");
                    throw new InvalidParameterException("invalid " +
                            "fingerprint icon number, fingerprint icon img not load");
                }
            } else {
                mCurrentShow = -1;
                mFingerprintIcon.setImageDrawable(null);
            }
        }

    }

    /**
     * Entry point for switching markers. A state equal to mCurrentShow returns at once; for
     * example, after a cross is shown (2), a second call with state 2 is ignored even when show is
     * false.
     */
    public void show(boolean show, int state, int iconType) {
        if (state == mCurrentShow) {
            return;
        }
        // Type 0 rebuilds the icon from scratch through showIcon() instead of repainting, and does
        // not consult show.
        if (iconType == 0) {
            removeIcon();
            showIcon();
        } else if (iconType == 1) {
            // Devices on the UFF system use circle numbers 7 to 12 with their own sizing; other
            // devices use 0 to 6.
            if (FingerprintHelper.isSupportUffSystem()) {
                uffShowLocationCircle(show, state);
            } else {
                showLocationCircle(show, state);
            }
        } else if (iconType == 2){
            showCross(show);
        } else {
            Log.e(TAG, "unkonw iconNumber = " + iconType);
        }
    }

    /**
     * Builds a new ImageView on each call, paints it from the icon number, and places it with its
     * centre at the configured height above the bottom. It goes inside the floating layout when
     * addView created one, and otherwise into a window of its own.
     */
    public void showIcon() {
        Log.v(TAG, "showIcon() IN");
        mFingerprintIcon = new ImageView(mContext);
        mFingerprintIcon.setBackgroundColor(0);
        // Defaults when the properties are unset: icon number 0, size 174 and centre 278 above the
        // bottom edge, all in units that are divided by the display ratio below.
        int iconId = SystemProperties.getInt(PROP_ICON_NUMBER, 0);
        int iconSize = SystemProperties.getInt(PROP_ICON_SIZE, 174);
        int iconLocationFromScreenBottom = SystemProperties.getInt(PROP_ICON_LOCATION, 278);
        Log.i(TAG, String.format(Locale.US, "iconId=%d, iconDiameter=%d, " +
                "iconLocation=%d", iconId, iconSize, iconLocationFromScreenBottom));

        float ratio = EngineerDisplayManager.getDisplayTransferRatio(mContext);
        Log.i(TAG, "ratio = " + ratio);

        iconLocationFromScreenBottom = transferFromDpi(iconLocationFromScreenBottom, ratio);
        int iconWidth = transferFromDpi(iconSize, ratio);
        int iconHeight = transferFromDpi(iconSize, ratio);
        // Halved before dividing, so odd sizes round down twice. With size 174 and ratio 1.5 the
        // width is 116 and the radius 58, and the offset 185 - 58 = 127 puts the centre at 185.
        int radius = transferFromDpi(iconSize / 2, ratio);

        Log.i(TAG, String.format(Locale.US, "iconCenterPosition=%d, iconWidth=%d, iconHeight=%d, radius=%d",
                iconLocationFromScreenBottom, iconWidth, iconHeight, radius));
        mCurrentShow = 0;
        if (iconId == 0) {
            mFingerprintIcon.setImageResource(R.drawable.fingerprint_position);
        } else if (iconId == 1) {
            mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_1);
        } else if (iconId == 2) {
            mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_2);
        } else if (iconId == 3) {
            mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_3);
        } else if (iconId == 4) {
            mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_4);
        } else if (iconId == 5) {
            mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_5);
        } else if (iconId == 6) {
            mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_6);
        } else if (iconId == 7) {
            Log.v(TAG, "iconId=7 showIcon()");
            // For number 7 the circle is drawn in code instead of taken from a drawable, and it is
            // kept for showIcon(boolean, int).
            mCircleBitmap = getCircleBitmap(0xffffffe6, iconHeight);
            mFingerprintIcon.setImageBitmap(mCircleBitmap);
        } else if (iconId == 8) {
            mFingerprintIcon.setImageResource(R.drawable.fingerprint_position_8);
        } else if (iconId == 9) {
            mFingerprintIcon.setBackground(mContext.getDrawable(
                    R.drawable.fingerprint_position_9));
        } else if (iconId == 10) {
            mFingerprintIcon.setBackground(mContext.getDrawable(
                    R.drawable.fingerprint_position_10));
        } else if (iconId == 11) {
            mFingerprintIcon.setBackground(mContext.getDrawable(
                    R.drawable.fingerprint_position_11));
        } else if (iconId == 12) {
            mFingerprintIcon.setBackground(mContext.getDrawable(
                    R.drawable.fingerprint_position_12));
        } else if (iconId == 20) {
            mFingerprintIcon.setBackground(mContext.getDrawable(
                    R.drawable.fingerprint_position_20));
        } else if (iconId == 21) {
            // Number 21 draws an outlined square of the icon height and stores it in the same
            // field as the circle.
            mCircleBitmap = drawUltrasonicFrame(0xffffffe6, iconHeight);
            mFingerprintIcon.setImageBitmap(mCircleBitmap);
        } else {
            Log.e(TAG, "need update fingerprint icon");
            mCurrentShow = -1;
            throw new InvalidParameterException("invalid fingerprint " +
                    "icon number, fingerprint icon img not load");
        }

        // FIT_XY stretches whatever was set to the computed width and height, so generated bitmaps
        // of any size fill the bounds.
        mFingerprintIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        mFingerprintIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "icon touch");
                if (mOnTouchListener != null) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        });

        // When addView has created the layout, the icon becomes a child of it and the layout's
        // window flags apply; the layout is cleared first so that only one icon is present.
        if (mFloatingWindowView != null) {
            mFloatingWindowView.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = iconWidth;
            params.height = iconHeight;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = iconLocationFromScreenBottom - radius;

            mFloatingWindowView.addView(mFingerprintIcon, params);
        } else {
            mFingerprintIcon.addOnAttachStateChangeListener(
                    new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            Log.i(TAG, "onViewAttachedToWindow");
                            if (mOnAttachStateChangeListener != null) {
                                mOnAttachStateChangeListener
                                        .onViewAttachedToWindow(v);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            Log.i(TAG, "onViewDetachedFromWindow");
                            if (mOnAttachStateChangeListener != null) {
                                mOnAttachStateChangeListener
                                        .onViewDetachedFromWindow(v);
                            }
                        }
                    });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.setTitle("ENG_FINGERPRINT_TEST_VIEW");
            // NOT_TOUCH_MODAL and NOT_FOCUSABLE let touches outside the icon, and key input, reach
            // the windows behind it, while touches on the icon still go to its touch listener.
            params.flags = LayoutParams.FLAG_TURN_SCREEN_ON
                    | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSPARENT;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.y = iconLocationFromScreenBottom - radius;
            params.width = iconWidth;
            params.height = iconHeight;
            // TYPE_BOOT_PROGRESS
            params.type = 2021;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            // This path always adds rather than updates, which works because the ImageView was
            // created above and has never been attached.
            try {
                if (mWindowManager != null) {
                    mWindowManager.addView(mFingerprintIcon, params);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                mFingerprintIcon = null;
            }
        }
    }

    /**
     * Creates the full-screen floating layout once; a second call while it exists, or with no
     * WindowManager, does nothing. The layout must be assigned before showIcon() so that the icon
     * goes inside it instead of into its own window.
     */
    public void addView(final boolean isFingerPrintCrossHairTest) {
        if (mFloatingWindowView != null || mWindowManager == null) {
            return;
        }

        mFloatingWindowView = new FloatRelativeLayout(mContext);
        showIcon();

        mFloatingWindowView.setGravity(Gravity.BOTTOM);
        // Key events reach this listener only when the window can take focus, which the flags set
        // for the non-cross-hair case below prevent.
        mFloatingWindowView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(TAG, event.toString());
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        mVolumeKeyDown = true;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        mVolumeKeyUp = true;
                    }
                    Log.i(TAG, "onKey [" + keyCode + "]");
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        mVolumeKeyDown = false;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        mVolumeKeyUp = false;
                    }
                }

                // holding both volume keys closes the window
                if (mVolumeKeyDown && mVolumeKeyUp) {
                    mVolumeKeyDown = false;
                    mVolumeKeyUp = false;
                    removeView();
                }
                // Every key is consumed, including keys other than the volume pair.
                return true;
            }
        });

        mFloatingWindowView.addOnAttachStateChangeListener(
                new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        Log.i(TAG, "onViewAttachedToWindow");
                        if (isFingerPrintCrossHairTest) {
                            SystemUiVisibilityManager.getInstance()
                                    .hideStatusBarElement(v.getWindowInsetsController(),
                                            v, false);
                        }
                        // Pushes mWindowLayoutParams to the window again on attach; the field is
                        // non-null by then because it is assigned before addView adds the layout.
                        if (mWindowManager != null && mWindowLayoutParams != null) {
                            mWindowManager.updateViewLayout(v, mWindowLayoutParams);
                        }
                        if (mOnAttachStateChangeListener != null) {
                            mOnAttachStateChangeListener.onViewAttachedToWindow(v);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        Log.i(TAG, "onViewDetachedFromWindow");
                        if (mOnAttachStateChangeListener != null) {
                            mOnAttachStateChangeListener.onViewDetachedFromWindow(v);
                        }
                    }
                });

        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.setTitle("ENG_FINGERPRINT_TEST_VIEW");
        mWindowLayoutParams.flags = LayoutParams.FLAG_TURN_SCREEN_ON
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // The cross-hair test uses a black full-screen window that takes touches and keeps the
        // screen on, with a user activity timeout of 2 * 60 * 1000 = 120000 ms. Other runs are
        // transparent to touch and focus, so the screen below stays usable.
        if (isFingerPrintCrossHairTest) {
            mFloatingWindowView.setBackgroundColor(Color.BLACK);
            mWindowLayoutParams.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
            mWindowLayoutParams.userActivityTimeout = 2 * 60 * 1000;
        } else {
            mWindowLayoutParams.flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_TOUCHABLE
                    | LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        mWindowLayoutParams.format = PixelFormat.TRANSPARENT;
        mWindowLayoutParams.x = 0;
        mWindowLayoutParams.y = 0;
        mWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.START;
        if (isFingerPrintCrossHairTest) {
            // TYPE_BOOT_PROGRESS
            mWindowLayoutParams.type = 2021;
        } else {
            // TYPE_SECURE_SYSTEM_OVERLAY
            mWindowLayoutParams.type = 2015;
        }
        mWindowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        try {
            if (isFingerPrintCrossHairTest) {
                SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                        mFloatingWindowView.getWindowInsetsController(),
                        mFloatingWindowView, mContext.getContentResolver());
            }
            if (mWindowManager != null) {
                mWindowManager.addView(mFloatingWindowView, mWindowLayoutParams);
            }
            if (isFingerPrintCrossHairTest) {
                // This two-minute countdown matches userActivityTimeout and removes the layout
                // when it ends; removeView cancels it if the layout closes first, and ticks are
                // ignored.
                mCountDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Log.i(TAG, "time's up, auto remove");
                        removeView();
                    }
                }.start();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            // Cleared so that a later addView can try again.
            mFloatingWindowView = null;
        }
    }

    /**
     * Closes the floating layout opened by addView. It is also called by the double volume-key
     * press and by the timer, and it leaves mFingerprintIcon set.
     */
    public void removeView() {
        // Marks nothing shown even when there is no layout to remove, so the next show call is
        // never skipped as a repeat.
        mCurrentShow = -1;
        if (mFloatingWindowView == null || mWindowManager == null) {
            return;
        }

        try {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

            // Avoids removing a layout that was never added or has already been removed.
            if (mFloatingWindowView.getParent() != null) {
                mWindowManager.removeView(mFloatingWindowView);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            // Runs whether or not removal succeeded, so system UI is restored and addView may
            // create a new layout.
            SystemUiVisibilityManager.getInstance().resetSystemUiElement(mContext.getContentResolver());
            mFloatingWindowView = null;
        }
    }

    /**
     * Draws a filled anti-aliased circle on a transparent square whose side is twice the argument.
     * With 174 the bitmap is 348 px wide and the circle touches all four edges; FIT_XY later
     * scales it into the icon bounds.
     */
    private Bitmap getCircleBitmap(int color, int diameter) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int radius = diameter;
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius, paint);
        return bitmap;
    }

    /**
     * Draws a square outline with a 4 px stroke. The stroke is centred on the bitmap edges, so
     * about half of it falls outside the bitmap and is clipped.
     */
    private Bitmap drawUltrasonicFrame(int color, int diameter) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(4);
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, diameter, diameter, paint);

        return bitmap;
    }

    /**
     * Divides a property value by the display ratio and truncates toward zero, so 278 with ratio
     * 1.5 gives 185. A positive value with ratio 0 yields Integer.MAX_VALUE, because the float
     * result is infinite.
     */
    private int transferFromDpi(int dpi, float ratio) {
        return (int) (dpi / ratio);
    }

    /**
     * Replaces the forwarded touch handler; with null, icon touches return false and are not
     * consumed.
     */
    public void setIconOnTouchListener(View.OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }
}
