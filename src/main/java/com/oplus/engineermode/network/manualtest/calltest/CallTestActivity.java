/*
 * Hosts the manual call test as the only page of a ViewPager2. onCreate inflates the layout,
 * builds a one-item list holding a new CallTest fragment and hands it to a FragmentStateAdapter,
 * which returns that same fragment instance for position 0.
 */
package com.oplus.engineermode.network.manualtest.calltest;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

import java.util.ArrayList;
import java.util.List;

public class CallTestActivity extends AppCompatActivity {
    private static final String TAG = "CallTestActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate");
        setContentView(R.layout.activity_calltest_main);
        setTitle(R.string.manual_call_test);
        final ViewPager2 viewPager2 = findViewById(R.id.calltest_viewpager);
        final List<EngineerFragmentCompat> list = new ArrayList<>();
        list.add(new CallTest());
        final NetworkPagerAdapter adapter = new NetworkPagerAdapter(this, list);
        // The pager is found by id and may be absent from the layout; then no adapter is set and
        // the fragment list is never shown.
        if (viewPager2 != null) {
            viewPager2.setAdapter(adapter);
            viewPager2.setCurrentItem(0, true);
        }
    }

    /**
     * Adapts a fixed list of fragments to ViewPager2: the page count is the list size, and
     * position N returns the Nth element itself rather than a newly built fragment.
     */
    private static class NetworkPagerAdapter extends FragmentStateAdapter {
        private static final String TAG = "";
        private final List<EngineerFragmentCompat> mPreferenceFragmentCompatList;

        public NetworkPagerAdapter(FragmentActivity fragmentActivity,
                                   List<EngineerFragmentCompat> preferenceFragmentCompatList) {
            super(fragmentActivity);
            mPreferenceFragmentCompatList = preferenceFragmentCompatList;
        }

        @Override
        public Fragment createFragment(int position) {
            // ViewPager2 asks only for positions below getItemCount, so with the one-element list
            // built in onCreate this is index 0.
            return mPreferenceFragmentCompatList.get(position);
        }

        @Override
        public int getItemCount() {
            return mPreferenceFragmentCompatList.size();
        }
    }

    private void log(String info) {
        Log.d(TAG, info);
    }
}
