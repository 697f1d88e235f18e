package com.oplus.engineermode.core.sdk.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * <p>This <code>Activity</code> is used as a container for another <code>Fragment</code>.</p>
 * <p>Extra string value {@link EngineerFragmentContainer#EXTRA_TITLE} is used to
 * initialize the top title, this is an optional item.</p>
 * <p>Extra string value {@link EngineerFragmentContainer#EXTRA_FRAGMENT} is used to
 * initial the target <code>Fragment</code>, this is an essential item.</p>
 * <p>All of BUNDLE items will be delivered to the target <code>Fragment</code>.</p>
 *
 * @see Fragment
 * @see EngineerFragmentContainer#EXTRA_TITLE
 * @see EngineerFragmentContainer#EXTRA_FRAGMENT
 */
public class EngineerFragmentContainer extends AppCompatActivity {

    /**
     * Extra keys shared with EngineerFragmentCompat, which fills both when a preference opens a
     * fragment.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FRAGMENT = "fragment";
    private static final String TAG = "EngineerFragmentContainer";

    private Fragment mFragment;
    private String mFragmentContent;

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public String getFragmentContent() {
        return mFragmentContent;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if(intent.hasExtra(EXTRA_TITLE)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            // A missing or empty title keeps the activity's default title.
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        if (intent.hasExtra(EXTRA_FRAGMENT)) {
            mFragmentContent = getIntent().getStringExtra(EXTRA_FRAGMENT);
            // Without a fragment name, mFragment stays null and the activity shows nothing.
            if (!TextUtils.isEmpty(mFragmentContent)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The whole extras bundle, including title and fragment name, becomes the
                // fragment's arguments.
                Bundle args = intent.getExtras();

                // instantiate throws if the class cannot be loaded or constructed; nothing here
                // catches it.
                mFragment = fragmentManager.findFragmentById(android.R.id.content);
                if (mFragment == null) {
                mFragment = fragmentManager.getFragmentFactory().instantiate(
                        getClassLoader(), mFragmentContent);
                mFragment.setArguments(args);

                // Added straight to the window's content root; this activity has no layout of its
                // own.
                fragmentManager.beginTransaction().add(android.R.id.content, mFragment).commit();
                }
            }
        }
    }


}
