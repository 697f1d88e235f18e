/*
 * Hosts the security test screens as four swipeable pages under a tab strip. A ViewPager2 adapter
 * builds one fragment per page. A TabLayoutMediator labels each tab from the same title array, so
 * the page count and the tab titles stay in step.
 */
package com.oplus.engineermode.security;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.fragment.AutoTestFragment;
import com.oplus.engineermode.security.fragment.BlankFragment;
import com.oplus.engineermode.security.fragment.GetInfoTestFragment;
import com.oplus.engineermode.security.fragment.PasswordTestFragment;
import com.oplus.engineermode.security.fragment.PressureTestFragment;

public class CryptoengTestActivity extends AppCompatActivity {
    private static final String TAG = "CryptoengTestActivity";

    /**
     * String resource ids for the tab titles, in page order. Its length is the page count, so
     * adding an entry adds a page. The switch in createFragment also needs a matching case, or
     * that new page shows a BlankFragment.
     */
    private static final int[] tableTitleList = new int[]{
            R.string.title_get_info,
            R.string.title_auto_test,
            R.string.title_pressure_test,
            R.string.secure_password_test
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cryptoeng_test);

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        // If the layout lacks either view, the screen is left empty instead of failing on a null
        // view.
        if (viewPager == null || tabLayout == null) {
            Log.d(TAG, "onCreate: layout is changed");
            return;
        }

        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int i) {
                switch (i) {
                    case 0:
                        return new GetInfoTestFragment();
                    case 1:
                        return new AutoTestFragment();
                    case 2:
                        return new PressureTestFragment();
                    case 3:
                        return new PasswordTestFragment();
                    default:
                        return new BlankFragment();
                }
            }

            @Override
            public int getItemCount() {
                return tableTitleList.length;
            }
        });

        // attach must follow setAdapter, because the mediator needs the adapter to build its tabs.
        // Each position indexes tableTitleList directly, so positions stay within its length.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(tableTitleList[position]));
        mediator.attach();
    }
}
