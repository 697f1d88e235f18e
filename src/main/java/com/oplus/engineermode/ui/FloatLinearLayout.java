/*
 * A LinearLayout that passes key events to the listener set through setOnKeyListener, so the
 * layout can react to keys even when none of its children has focus.
 */
package com.oplus.engineermode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class FloatLinearLayout extends LinearLayout {

    private OnKeyListener mOnKeyListener = null;

    public FloatLinearLayout(Context context) {
        super(context);
    }

    public FloatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When a listener is set, each key event goes only to it and is reported as handled,
        // whatever onKey returns, so children never receive it.
        if(null != mOnKeyListener){
            mOnKeyListener.onKey(this, event.getKeyCode(), event);
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // This field is kept because dispatchKeyEvent reads it, and the super call still registers
        // the listener with View.
        this.mOnKeyListener = l;
        super.setOnKeyListener(l);
    }
}
