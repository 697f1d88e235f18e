/*
 * Stand-in for the phone's usage manager (android.os.OplusUsageManager), a client of the vendor
 * usage service that keeps component records and walks the vendor partitions; here the component
 * records are those the host sets (none at start), and nothing is written.
 */
package android.os;

public class OplusUsageManager {
    private static OplusUsageManager sInstance;

    private OplusUsageManager() {
    }

    public static synchronized OplusUsageManager getOplusUsageManager() {
        if (sInstance == null) {
            sInstance = new OplusUsageManager();
        }
        return sInstance;
    }

    /**
     * The real service lists targetPath into a file at outputPath. No service runs here, so
     * nothing is listed.
     */
    public void readEntireOplusDir(String targetPath, String outputPath, boolean isFilterTmp) {
    }

    /**
     * Serial numbers of the replaceable components (screen, camera, battery), one key each: the
     * records the host set, none at start. Callers reach it by reflection.
     */
    public synchronized Bundle getComponentSerialNumber() {
        return new Bundle(mComponents);
    }

    private Bundle mComponents = new Bundle();

    /** The component records, e.g. "screen0" to its serial number. */
    public synchronized void setComponentSerialNumbers(Bundle components) {
        mComponents = new Bundle(components);
    }
}
