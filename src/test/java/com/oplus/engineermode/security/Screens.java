package com.oplus.engineermode.security;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.engineermode.EngineerModeMain;
import com.oplus.engineermode.Tabs;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opening screens as the program does, and reading what they show. */
public final class Screens {
    private Screens() {
    }

    /** Clicks the entry titled so on the start screen's tab and gives the intent it sends. */
    public static Intent clickTabEntry(int tab, String title) {
        EngineerModeMain main = Robolectric.buildActivity(EngineerModeMain.class).setup().get();
        return Tabs.start(main, Tabs.page(main, tab), title);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (background work posts back to it); its clock
     * moves a frame each round, for work posted to the next animation frame.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The text of the view with this id in each row of the list. */
    public static List<String> column(RecyclerView list, int id) {
        assertNotNull(list.getAdapter());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View view = holder == null ? null : holder.itemView.findViewById(id);
            texts.add(view == null ? null : ((TextView) view).getText().toString());
        }
        return texts;
    }
}
