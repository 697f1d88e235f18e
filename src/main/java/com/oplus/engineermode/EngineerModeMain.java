/*
 * Main engineer-mode screen that shows seven test categories as swipeable pages with a tab strip.
 * onCreate builds the page fragments in a fixed order and gives them to the pager adapter. The tab
 * mediator then labels each tab by looking up its position in TAB_TITLE_IDS. Each resume asks the
 * adapter to refresh its pages. On destroy, the OTG switch is reset on devices that report OTG
 * support.
 */
package com.oplus.engineermode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.entrance.CameraTestFragmentCompat;
import com.oplus.engineermode.entrance.ConnectivityTestFragmentCompat;
import com.oplus.engineermode.entrance.HardwareTestFragmentCompat;
import com.oplus.engineermode.entrance.MultimediaTestFragmentCompat;
import com.oplus.engineermode.entrance.MyFragmentStateAdapter;
import com.oplus.engineermode.entrance.NetworkTestFragmentCompat;
import com.oplus.engineermode.entrance.OtherTestFragmentCompat;
import com.oplus.engineermode.entrance.ProductTestFragmentCompat;
import com.oplus.engineermode.usb.base.OtgTestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for showing the main function page of engineer mode.
 */
public class EngineerModeMain extends AppCompatActivity {

    private static final String TAG = "EngineerModeMain";

    /**
     * Tab titles by page position; the order must match the fragment list built in onCreate, and
     * there must be one entry per fragment, or onConfigureTab indexes past the end of the array.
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

    private MyFragmentStateAdapter mFragmentStateAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engineermode_main);
        // List order sets each page's position, so it is also the key into TAB_TITLE_IDS.
        List<EngineerFragmentCompat> fragments = new ArrayList<>();
        fragments.add(new ProductTestFragmentCompat());
        fragments.add(new HardwareTestFragmentCompat());
        fragments.add(new CameraTestFragmentCompat());
        fragments.add(new MultimediaTestFragmentCompat());
        fragments.add(new ConnectivityTestFragmentCompat());
        fragments.add(new NetworkTestFragmentCompat());
        fragments.add(new OtherTestFragmentCompat());

        final ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tab);

        mFragmentStateAdapter = new MyFragmentStateAdapter(this, fragments);
        viewPager2.setAdapter(mFragmentStateAdapter);


        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2,
                new TabLayoutMediator.TabConfigurationStrategy() {

                    @Override
                    public void onConfigureTab(TabLayout.Tab container, int position) {
                        // Position 0 maps to the product-test title, position 6 to the "others"
                        // title.
                        container.setText(TAB_TITLE_IDS[position]);
                    }
                });
        // The mediator needs the pager to have an adapter when it attaches, so this must stay
        // after setAdapter.
        tabLayoutMediator.attach();

        viewPager2.setCurrentItem(0, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is created in onCreate; the null check covers the case where onCreate did
        // not reach that point.
        if (mFragmentStateAdapter != null) {
            mFragmentStateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Reset runs before super.onDestroy, while the activity is still a usable context.
        if (DevicesFeatureOptions.isOTGSupport()) {
            OtgTestHelper.resetOtgSwitch(this);
        }
        super.onDestroy();
    }

}
