/*
 * Activity that hosts one preference fragment chosen at run time from its launch intent. It sets
 * the title from EXTRA_TITLE and instantiates the class named in EXTRA_FRAGMENT, passing all
 * intent extras as the fragment's arguments.
 */
package com.oplus.engineermode.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class EngineerFragmentContainer extends AppCompatActivity {
    private static final String TAG = "EngineerFragmentContainer";
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_TITLE = "title";
    private Fragment mFragment;
    private String mFragmentContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        if (intent.hasExtra(EXTRA_TITLE)) {
            final String title = intent.getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                this.setTitle(title);
            }
        }
        if (intent.hasExtra(EXTRA_FRAGMENT)) {
            mFragmentContent = getIntent().getStringExtra(EXTRA_FRAGMENT);
            if (!TextUtils.isEmpty(mFragmentContent)) {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                final Bundle args = intent.getExtras();
                // On recreation the framework has already restored the fragment into
                // android.R.id.content, so it is reused; without this check a second copy would be
                // added on top.
                if (savedInstanceState != null) {
                    mFragment = fragmentManager.findFragmentById(android.R.id.content);
                }
                if (mFragment == null) {
                    // instantiate throws if the name does not resolve to a Fragment class.
                    mFragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), mFragmentContent);
                    mFragment.setArguments(args);
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(android.R.id.content, mFragment).commit();
                }
            }
        }
    }

    /**
     * Null until onCreate adds or finds a fragment, and stays null when the intent named none.
     */
    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    public String getFragmentContent() {
        return mFragmentContent;
    }
}
