/*
 * Stand-in for the phone's framework preference row with a result icon
 * (android.preference.ImageOptionPreference, state 1 pass, 2 fail, other none); here the state is
 * kept in a plain field, as the host framework has no icon of the vendor's to show.
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ImageOptionPreference extends Preference {
    private int mState;

    public ImageOptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyChanged();
        }
    }
}
