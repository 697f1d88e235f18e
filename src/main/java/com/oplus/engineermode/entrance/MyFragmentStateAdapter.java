/*
 * Feeds a ViewPager2 with prebuilt preference fragments: page i shows entry i of the list given to
 * the constructor, and the page count is the list size.
 */
package com.oplus.engineermode.entrance;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class MyFragmentStateAdapter extends FragmentStateAdapter {
    private static final String TAG = "";

    /**
     * Held by reference, not copied; createFragment returns these same instances rather than new
     * ones.
     */
    private final List<EngineerFragmentCompat> mPreferenceFragmentCompatList;

    public MyFragmentStateAdapter(@NonNull FragmentActivity fragmentActivity,
                                  List<EngineerFragmentCompat> preferenceFragmentCompatList) {
        super(fragmentActivity);
        this.mPreferenceFragmentCompatList = preferenceFragmentCompatList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return mPreferenceFragmentCompatList.get(position);
    }

    @Override
    public int getItemCount() {
        return mPreferenceFragmentCompatList.size();
    }
}
