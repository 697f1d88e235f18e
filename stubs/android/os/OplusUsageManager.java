/*
 * Stand-in for the phone's usage manager (android.os.OplusUsageManager), a client of the vendor
 * usage service that keeps component records and walks the vendor partitions; here the component
 * records are those the host sets (none at start), nothing is written, and the service copies the
 * vendor folders (this machine's) that the app cannot read.
 */
package android.os;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
     * The service copies the files under targetPath (a file or a folder, its sub-folders kept)
     * into the folder outputPath, leaving out temporary (".tmp") files when isFilterTmp.
     */
    public void readEntireOplusDir(String targetPath, String outputPath, boolean isFilterTmp) {
        copy(new File(targetPath), new File(outputPath), isFilterTmp);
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

    private static void copy(File from, File toDir, boolean isFilterTmp) {
        File[] files = from.isDirectory() ? from.listFiles() : new File[]{from};
        for (File file : files == null ? new File[0] : files) {
            File to = new File(toDir, file.getName());
            if (file.isDirectory()) {
                copy(file, to, isFilterTmp);
            } else if (file.isFile() && !(isFilterTmp && file.getName().endsWith(".tmp"))) {
                try {
                    toDir.mkdirs();
                    Files.copy(file.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // not copied
                }
            }
        }
    }
}
