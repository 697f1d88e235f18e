/*
 * Hosts the second-screen version of the after-sale manual tests, with two tabbed pages: product
 * and multimedia. onCreate wires the fragments, the ViewPager2 and the TabLayout the same way the
 * main manual test screen does, then registers a ContentObserver on the global
 * oplus_system_folding_mode setting. The observer skips the first change it sees and closes the
 * activity on every later one. The observer is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity.
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.entrance.MyFragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class AfterSaleSecondScreenManualTest extends AppCompatActivity {
    private static final String TAG = "AfterSaleSecondScreenManualTest";
    private MyFragmentStateAdapter mFragmentStateAdapter;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread, so onChange runs there and can safely call finish.
     */
    private final SettingsObserver mSettingsObserver = new SettingsObserver(new Handler());
    /**
     * Counts the folding-mode changes seen so far. It is read and written only inside onChange,
     * which runs on the Handler's thread.
     */
    private int init_state = 0;
    /**
     * Must match the two fragments added in onCreate, in the same order.
     */
    private static final int[] TAB_TITLE_IDS = {
        R.string.tab_product_test,
        R.string.tab_multimedia_test
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engineermode_main);
        List<EngineerFragmentCompat> fragmentList = new ArrayList<>();
        fragmentList.add(new ASProductTestSecondScreenFragment());
        fragmentList.add(new ASMultimediaTestSecondScreenFragment());

        ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tab);

        mFragmentStateAdapter = new MyFragmentStateAdapter(this, fragmentList);
        viewPager2.setAdapter(mFragmentStateAdapter);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(TAB_TITLE_IDS[position]);
            }
        });
        tabLayoutMediator.attach();
        viewPager2.setCurrentItem(0, true);
        // Registered last, so a fold change can only finish an activity whose pages are already
        // set up.
        mSettingsObserver.register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFragmentStateAdapter != null) {
            mFragmentStateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the resolver would keep calling
        // this observer after the activity is gone.
        mSettingsObserver.unregister();
    }

    private final class SettingsObserver extends ContentObserver {

        private static final String OPLUS_SYSTEM_FOLDING_MODE = "oplus_system_folding_mode";
        /**
         * Built per observer instance; it is both the registration target and the URI compared in
         * onChange.
         */
        private final Uri OPLUS_SYSTEM_FOLDING_MODE_URI =
                Settings.Global.getUriFor(OPLUS_SYSTEM_FOLDING_MODE);

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            // notifyForDescendants is false, so only changes to this exact setting URI are
            // delivered.
            getContentResolver().registerContentObserver(OPLUS_SYSTEM_FOLDING_MODE_URI, false, this);
        }

        public void unregister() {
            getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Any callback whose URI is not the folding-mode URI, including a null URI, is ignored
            // and does not touch the counter.
            if (OPLUS_SYSTEM_FOLDING_MODE_URI.equals(uri)) {
                // the first change is ignored, any later fold state change closes the screen
                if (init_state > 0) {
                    finish();
                }
                // Trace: on the first change init_state is 0, so nothing closes and it becomes 1;
                // on the second change it is 1, so finish is called.
                init_state++;
            }

        }
    }
}
