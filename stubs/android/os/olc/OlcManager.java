/*
 * Stand-in for the phone's online log collection client (android.os.olc.OlcManager), which hands
 * an exception to the vendor's log collector; here the collector takes every request and writes
 * the exception's log package at once into the engineer mode's log folder (created when absent):
 * a zip named "<id in hex>@<its write time in ms>@<type>@<level>.zip", holding what it gathered
 * for the request: the request's record (exception_info.txt: id, time, type, level, atomic log
 * kinds as their bit set, parameters); the host has no other logs to gather.
 */
package android.os.olc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OlcManager {
    /** The code answered when the collector cannot write the package. */
    public static final int ERROR_NOT_WRITTEN = -1;
    /** The collector's folder for the engineer mode's exceptions. */
    private static final File LOG_DIR = new File("/data/persist_log/oplusreserve/media/log/engineermode");

    private OlcManager() {
    }

    /** Returns 0 or more when the collector took the request, a negative code otherwise. */
    public static int raiseException(ExceptionInfo info) {
        long time;
        // the package is written after the request was made, by this machine's wall clock (in a
        // stand-in System.currentTimeMillis() reads the test's paused clock)
        while ((time = Clock.systemUTC().millis()) <= info.getTime()) {
            LockSupport.parkNanos(1_000_000L);
        }
        String name = Integer.toHexString(info.getId()) + "@" + time + "@"
                + info.getExceptionType() + "@" + info.getExceptionLevel() + ".zip";
        String record = "id=" + Integer.toHexString(info.getId()) + "\ntime=" + info.getTime()
                + "\ntype=" + info.getExceptionType() + "\nlevel=" + info.getExceptionLevel()
                + "\natomic_logs=" + info.getAtomicLogs() + "\nparams=" + info.getLogParmas() + "\n";
        LOG_DIR.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(LOG_DIR, name)))) {
            zip.putNextEntry(new ZipEntry("exception_info.txt"));
            zip.write(record.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            return 0;
        } catch (IOException e) {
            return ERROR_NOT_WRITTEN;
        }
    }
}
