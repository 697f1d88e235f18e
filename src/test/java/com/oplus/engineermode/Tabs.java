package com.oplus.engineermode;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The tab lists as a user works them: show a tab of EngineerModeMain, click an entry. */
public final class Tabs {
    private Tabs() {
    }

    public static PreferenceFragmentCompat page(FragmentActivity main, int position) {
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("f" + position);
        assertNotNull("page " + position, page);
        return (PreferenceFragmentCompat) page;
    }

    /** Clicks the entry with this title and returns the screen it starts from host, or null. */
    public static Intent start(Activity host, PreferenceFragmentCompat page, String title) {
        if (!clickEntry(page, title)) {
            throw new AssertionError("no entry " + title);
        }
        return shadowOf(host).getNextStartedActivity();
    }

    /** Clicks the entry with this title; false when the list shows none. */
    public static boolean clickEntry(PreferenceFragmentCompat page, String title) {
        RecyclerView list = page.getListView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView text = holder == null ? null : holder.itemView.findViewById(android.R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                // the list ignores a click within 300 ms of the last (the host clock starts near 0)
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }
}
