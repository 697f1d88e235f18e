/*
 * Sets up the host through PhoneHost and opens one activity under Robolectric, either the
 * launcher's or the one named by the screen property. It then writes a text dump of what that
 * activity shows to standard output. print walks every tab of a TabLayout and ViewPager2 pair;
 * without those it dumps the preference fragments, or else the visible text views. clickEntry
 * searches the pages for a preference by title, and when the click records a started activity,
 * that activity is built and dumped too. The main looper is idled after each change so that views
 * are read only after pending fragment work has run.
 */
package com.oplus.engineermode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Not a test: starts the program under Robolectric, its host, and prints what the screen shows.
 * mvn -B test -Dtest=AppRun [-Dscreen=<activity class>] [-Dclick=<entry title>]
 * Without -Dscreen it starts the launcher activity; -Dclick clicks the entry with that title and
 * prints the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Has to come first: with the lazy application, the host's process and services must be in
        // place before anything below creates the application.
        Context app = PhoneHost.start();
        String screen = System.getProperty("screen", "");
        // An empty screen property falls back to the package's launch intent. A named one makes an
        // explicit intent for that class in the app's package.
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen);
        Activity activity = start(intent);
        StringBuilder out = new StringBuilder();
        print(activity, out);
        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            if (!clickEntry(activity, click)) {
                out.append("\nno entry titled \"").append(click).append("\"\n");
            } else {
                // Robolectric records a started activity's intent instead of launching it, so the
                // recorded intent is taken here and built by start below.
                Intent next = shadowOf(activity).getNextStartedActivity();
                // When the click started nothing with a component, the same activity is dumped
                // again so the output shows its state after the click.
                if (next == null || next.getComponent() == null) {
                    out.append("\nclicked \"").append(click).append("\": no screen opened\n");
                    print(activity, out);
                } else {
                    out.append("\nclicked \"").append(click).append("\": opens ")
                            .append(next.getComponent().getClassName()).append('\n');
                    print(start(next), out);
                }
            }
        }
        System.out.println(out);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work here: the component's class is loaded by name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling runs the posted work, such as fragment transactions, so the returned activity's
        // fragments and views exist.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(Activity activity, StringBuilder out) {
        out.append("== ").append(activity.getClass().getName()).append(" \"")
                .append(activity.getTitle()).append("\"\n");
        TabLayout tabs = findView(activity.getWindow().getDecorView(), TabLayout.class);
        ViewPager2 pager = findView(activity.getWindow().getDecorView(), ViewPager2.class);
        // Tabs are selected one at a time without animation, and the looper is idled each time so
        // the pager has created that page before it is looked up.
        if (tabs != null && pager != null) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                out.append("[tab ").append(tabs.getTabAt(i).getText()).append("]\n");
                // FragmentStateAdapter tags each page fragment "f" followed by its item id, so a
                // page with item id 3 is found under the tag "f3".
                Fragment page = ((FragmentActivity) activity).getSupportFragmentManager()
                        .findFragmentByTag("f" + pager.getAdapter().getItemId(i));
                if (page instanceof PreferenceFragmentCompat) {
                    printPreferences(((PreferenceFragmentCompat) page).getPreferenceScreen(), "  ", out);
                }
            }
            pager.setCurrentItem(0, false);
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // Without tabs, every attached preference fragment is dumped, and the raw view texts are
        // used only when there is none.
        boolean preferences = false;
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof PreferenceFragmentCompat) {
                    printPreferences(((PreferenceFragmentCompat) f).getPreferenceScreen(), "  ", out);
                    preferences = true;
                }
            }
        }
        if (!preferences) {
            printTexts(activity.getWindow().getDecorView(), out);
        }
    }

    private static void printPreferences(PreferenceGroup group, String indent, StringBuilder out) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // A hidden preference is skipped together with its children. A disabled one is still
            // listed and marked.
            if (!p.isVisible()) {
                continue;
            }
            out.append(indent).append(p.getTitle());
            if (p.getSummary() != null) {
                out.append(" - ").append(p.getSummary());
            }
            if (!p.isEnabled()) {
                out.append(" (disabled)");
            }
            out.append('\n');
            // Each level of group adds two more spaces, so a preference inside a category on the
            // screen prints four spaces in.
            if (p instanceof PreferenceGroup) {
                printPreferences((PreferenceGroup) p, indent + "  ", out);
            }
        }
    }

    private static void printTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i), out);
            }
        }
    }

    /** Clicks the list row whose title is the given text, on whichever tab holds it. */
    private static boolean clickEntry(Activity activity, String title) {
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        ViewPager2 pager = findView(activity.getWindow().getDecorView(), ViewPager2.class);
        // With no pager there is a single pass over the fragments as they stand. With a pager,
        // each adapter page is selected in turn.
        int pages = pager == null ? 1 : pager.getAdapter().getItemCount();
        for (int page = 0; page < pages; page++) {
            if (pager != null) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Fragments that are not resumed, such as pager pages kept off screen, are passed
                // over. The first Tabs.clickEntry that returns true ends the search.
                if (!(f instanceof PreferenceFragmentCompat) || !f.isResumed()) {
                    continue;
                }
                if (Tabs.clickEntry((PreferenceFragmentCompat) f, title)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T findView(View v, Class<T> type) {
        // The search is depth-first with the parent before its children, so the first match is the
        // outermost, earliest view of that type. It gives null when there is none.
        java.util.List<T> all = findViews(v, type);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T extends View> java.util.List<T> findViews(View v, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                found.addAll(findViews(g.getChildAt(i), type));
            }
        }
        return found;
    }
}
