/*
 * A preference row that shows a pass or fail image in its widget area, driven by one integer
 * state. setState stores the state, saves it when the preference is keyed and persistent, and asks
 * for a redraw. onSetInitialValue restores the saved value, with 0 as the default.
 * onBindViewHolder turns the state into the image: 1 shows the pass drawable, 2 shows the fail
 * drawable, and any other value hides the image.
 */
package com.oplus.engineermode.entrance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.oplus.engineermode.R;

public class ImageOptionPreference extends Preference {
    private int mState;

    public ImageOptionPreference(Context context) {
        this(context, null);
    }

    public ImageOptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mState = 0;
        setWidgetLayoutResource(R.layout.preference_widget_image);
    }

    /**
     * Setting the same value again does nothing, so there is no extra write or redraw; the new
     * value is saved before notifyChanged triggers a rebind.
     */
    public void setState(int state) {
        if (mState != state) {
            mState = state;
            if (shouldPersist() && hasKey()) {
                persistInt(state);
            }
            notifyChanged();
        }
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        if (shouldPersist() && hasKey()) {
            mState = getPersistedInt(0);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        ImageView imgView = (ImageView) view.findViewById(R.id.pref_current_img);
        if (mState == 1) {
            imgView.setImageResource(R.drawable.test_pass);
            imgView.setVisibility(View.VISIBLE);
        } else if (mState == 2) {
            imgView.setImageResource(R.drawable.test_fail);
            imgView.setVisibility(View.VISIBLE);
        } else {
            // The view keeps its space while invisible, so the row layout does not shift between
            // states.
            imgView.setImageBitmap(null);
            imgView.setVisibility(View.INVISIBLE);
        }
    }
}
