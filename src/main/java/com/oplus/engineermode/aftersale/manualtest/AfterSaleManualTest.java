/*
 * Hosts the after-sale manual test screen as seven swipeable pages, each with its own tab.
 * onCreate builds one test fragment per page and hands them to a fragment state adapter on the
 * ViewPager2. A TabLayoutMediator then labels each tab from TAB_TITLE_IDS, using the same position
 * that indexes the fragment list. onResume tells the adapter that its data changed every time the
 * activity comes back to the foreground.
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.entrance.MyFragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class AfterSaleManualTest extends AppCompatActivity {
    private static final String TAG = "AfterSaleManualTest";
    private MyFragmentStateAdapter mFragmentStateAdapter;
    /**
     * Indexed by page position, so it needs one entry per fragment, in the same order as they are
     * added in onCreate; a shorter array throws ArrayIndexOutOfBoundsException when a tab is
     * configured.
     */
    private static final int[] TAB_TITLE_IDS = {
        R.string.tab_product_test,
        R.string.tab_hardware_test,
        R.string.tab_camera_test,
        R.string.tab_multimedia_test,
        R.string.tab_connectivity_test,
        R.string.tab_network_test,
        R.string.tab_others
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engineermode_main);
        List<EngineerFragmentCompat> fragmentList = new ArrayList<>();
        fragmentList.add(new ASProductTestFragmentCompat());
        fragmentList.add(new ASHardwareTestFragmentCompat());
        fragmentList.add(new ASCameraTestFragmentCompat());
        fragmentList.add(new ASMultimediaTestFragmentCompat());
        fragmentList.add(new ASConnectivityTestFragmentCompat());
        fragmentList.add(new ASNetworkTestFragmentCompat());

        // Aftersale others fragment
        fragmentList.add(new ASOtherTestFragmentCompat());

        ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tab);

        // The adapter is kept in a field so onResume can refresh it.
        mFragmentStateAdapter = new MyFragmentStateAdapter(this, fragmentList);
        viewPager2.setAdapter(mFragmentStateAdapter);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // For example, position 2 is the camera fragment and gets tab_camera_test.
                tab.setText(TAB_TITLE_IDS[position]);
            }
        });
        // attach needs the adapter already set on the ViewPager2, because the mediator reads the
        // adapter to create the tabs.
        tabLayoutMediator.attach();
        viewPager2.setCurrentItem(0, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is only null if onResume runs without onCreate having set it, so the refresh
        // is skipped in that case.
        if (mFragmentStateAdapter != null) {
            mFragmentStateAdapter.notifyDataSetChanged();
        }
    }

}
