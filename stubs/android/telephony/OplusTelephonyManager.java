/*
 * Stand-in for the phone's vendor telephony manager (android.telephony.OplusTelephonyManager),
 * which passes vendor events to the modem; here the modem keeps each event it is sent (slot, event,
 * data) and answers an event with what the host set for it (none at start: null).
 */
package android.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OplusTelephonyManager {
    private static OplusTelephonyManager sInstance;

    private OplusTelephonyManager() {
    }

    public static synchronized OplusTelephonyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OplusTelephonyManager();
        }
        return sInstance;
    }

    private static String boardPlatform() {
        return SystemProperties.get("ro.board.platform", "").toLowerCase(Locale.US);
    }

    /** A MediaTek board names its platform "mt...". */
    public static boolean isMTKPlatform() {
        return boardPlatform().startsWith("mt");
    }

    /** Any other named board platform is a Qualcomm one; an unnamed platform is neither. */
    public static boolean isQcomPlatform() {
        String platform = boardPlatform();
        return !TextUtils.isEmpty(platform) && !platform.startsWith("mt");
    }

    /**
     * Sends an event to the modem of the given slot and returns its answer: what the host set for
     * the event, null for none.
     */
    public synchronized Bundle requestForTelephonyEvent(int slotId, int eventId, Bundle data) {
        mEvents.add(new Event(slotId, eventId, data));
        return mAnswers.get(eventId);
    }

    /** One event sent to the modem. */
    public static final class Event {
        public final int slotId;
        public final int eventId;
        public final Bundle data;

        Event(int slotId, int eventId, Bundle data) {
            this.slotId = slotId;
            this.eventId = eventId;
            this.data = data;
        }
    }

    private final List<Event> mEvents = new ArrayList<>();
    private final Map<Integer, Bundle> mAnswers = new HashMap<>();

    /** What the modem answers to the event from now on; null for none. */
    public synchronized void setAnswer(int eventId, Bundle answer) {
        mAnswers.put(eventId, answer);
    }

    /** The events sent so far, oldest first. */
    public synchronized List<Event> sentEvents() {
        return new ArrayList<>(mEvents);
    }

    /** The modem as at start: no event sent, no answer set. */
    public synchronized void reset() {
        mEvents.clear();
        mAnswers.clear();
    }
}
