/*
 * Stand-in for the phone's usage manager (android.os.OplusUsageManager), a client of the vendor
 * usage service that keeps component records and walks the vendor partitions; here no usage
 * service runs, so nothing is recorded and nothing is written.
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
     * Serial numbers of the replaceable components (screen, camera, battery), one key each. An
     * idle host has no component records, so the bundle is empty. Callers reach it by reflection.
     */
    public Bundle getComponentSerialNumber() {
        return new Bundle();
    }
}
