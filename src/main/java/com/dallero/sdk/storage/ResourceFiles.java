package com.dallero.sdk.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The files of the downloaded Resources.zip (the ad views' icons and font), kept in app storage.
 */
public class ResourceFiles {

    public static final String clearIconName = "clear.png";
    public static final String shareIconName = "share.png";
    public static final String homeIconName = "home.png";
    public static final String bookmarkIconName = "bookmark.png";
    public static final String bookmarkedIconName = "bookmarked.png";
    public static final String volumeEnableIconName = "volume_on.png";
    public static final String volumeDisableIconName = "volume_off.png";
    public static final String fontFileName = "font.ttf";

    private static final String[] allNames = {clearIconName, shareIconName, homeIconName, bookmarkIconName,
            bookmarkedIconName, volumeEnableIconName, volumeDisableIconName, fontFileName};

    private static File folder(Context context) {
        // Inside the app's internal files directory, so it goes away when the app data is cleared.
        return new File(context.getFilesDir(), "dallero_resources");
    }

    public static File getFile(Context context, String name) {
        return new File(folder(context), name);
    }

    /**
     * True once every file the ad views use has been unpacked.
     */
    public static boolean hasResourceZip(Context context) {
        for (String name : allNames) {
            // A directory with the same name does not count. Only presence is checked, not
            // content.
            if (!getFile(context, name).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unpacks the archive's files by their base names; the stream is closed afterwards.
     */
    public static void saveResourceZip(Context context, InputStream input) {
        // The result is ignored. If the folder cannot be made, opening the output throws and the
        // IOException branch logs it.
        folder(context).mkdirs();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(input)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the base name is kept, so "res/clear.png" is written as "clear.png".
                // Entries with the same base name overwrite each other and the last one wins.
                // Names outside allNames are written too.
                try (OutputStream out = new FileOutputStream(getFile(context, new File(entry.getName()).getName()))) {
                    int read;
                    // read returns -1 at the end of the current entry, which ends this loop.
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            // Files written before the error stay. hasResourceZip stays false while any expected
            // name is missing.
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 13108 ------>>>");
        }
    }
}
