/*
 * Stand-in for the phone's telephony extension (android.telephony.OplusOSTelephonyManager), which
 * reports whether a SIM card sits in each slot; the app reaches it by reflection. Here the cards
 * in the slots are a plain set, and the host's slots start empty.
 */
package android.telephony;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class OplusOSTelephonyManager {
    private static OplusOSTelephonyManager sInstance;

    private final Set<Integer> mInsertedSlots = new HashSet<>();

    private OplusOSTelephonyManager() {
    }

    public static synchronized OplusOSTelephonyManager getDefault(Context context) {
        if (sInstance == null) {
            sInstance = new OplusOSTelephonyManager();
        }
        return sInstance;
    }

    public synchronized boolean isSimInsert(int slotId) {
        return mInsertedSlots.contains(slotId);
    }

    public synchronized boolean hasIccCardGemini(int slotId) {
        return mInsertedSlots.contains(slotId);
    }

    /** A card put into (or taken out of) a slot. */
    public synchronized void setSimInserted(int slotId, boolean inserted) {
        if (inserted) {
            mInsertedSlots.add(slotId);
        } else {
            mInsertedSlots.remove(slotId);
        }
    }
}
