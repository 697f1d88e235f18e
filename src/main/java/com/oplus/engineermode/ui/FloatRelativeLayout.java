/*
 * A RelativeLayout that passes key events to the listener set through setOnKeyListener, so the
 * layout can react to keys even when none of its children has focus.
 */
package com.oplus.engineermode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class FloatRelativeLayout extends RelativeLayout {

    private OnKeyListener mOnKeyListener = null;

    public FloatRelativeLayout(Context context) {
        super(context);
    }

    public FloatRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When a listener is set, every key event goes only to it and counts as consumed, whatever
        // onKey returns, and normal dispatch to children is skipped.
        if(null != mOnKeyListener){
            mOnKeyListener.onKey(this, event.getKeyCode(), event);
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // This field is stored because dispatchKeyEvent checks it, and the super call keeps View's
        // own listener registration.
        this.mOnKeyListener = l;
        super.setOnKeyListener(l);
    }
}
