package com.oplus.engineermode;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's wallpaper manager, in place of Robolectric's, whose shadow names a class that SDK 35
 * lacks (android.app.wallpaper.WallpaperDescription), so that WallpaperManager cannot load with
 * it. It keeps the wallpaper set on the home and the lock screen; a clear takes it off, and the
 * phone shows its default one. Its other calls are the framework's.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    /** The id of the wallpaper set on each screen (FLAG_SYSTEM, FLAG_LOCK), none when cleared. */
    private static final Map<Integer, Integer> SET = new ConcurrentHashMap<>();
    private static int sLastId;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        int id = ++sLastId;
        for (int flag : new int[] {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            if ((which & flag) != 0) {
                SET.put(flag, id);
            }
        }
        return id;
    }

    @Implementation
    protected void clearWallpaper(int which, int userId) {
        SET.keySet().removeIf(flag -> (which & flag) != 0);
    }

    /** The id of the wallpaper set on that screen, or -1 when it shows the default one. */
    @Implementation
    protected int getWallpaperId(int which) {
        return SET.getOrDefault(which, -1);
    }
}
