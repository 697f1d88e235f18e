package com.oplus.engineermode.core.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * This view override dispatchKeyEvent for children view,
 * and send KeyEvent only when user set onKeyListener.
 **/
public class FloatLinearLayout extends LinearLayout {
    private OnKeyListener mOnKeyListener = null;

    /**Constructor for FloatLinearLayout.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public FloatLinearLayout(Context context) {
        super(context);
    }

    /** Constructor for FloatLinearLayout.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public FloatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**Constructor for FloatLinearLayout.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
    public FloatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While a listener is set, every key event goes to it alone and counts as consumed, whatever
     * onKey returns. Children and the default handling never see keys then. With no listener,
     * dispatch falls back to LinearLayout.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mOnKeyListener != null) {
            mOnKeyListener.onKey(this, event.getKeyCode(), event);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Keeps its own reference so dispatchKeyEvent can reach the listener. Passing null restores
     * normal key dispatch to children.
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        mOnKeyListener = listener;
        super.setOnKeyListener(listener);
    }
}
