/*
 * Checks whether a path string names an existing file or directory, returning false instead of
 * throwing.
 */
package com.belsario.zbdxt.modules.photopicker.utils;

import java.io.File;

public class FileUtils {

    public static boolean fileIsExists(String fileName) {
        // A whitespace-only name such as "  " is treated as missing.
        if (fileName != null && fileName.trim().length() > 0) {
            try {
                File f = new File(fileName);
                if (!f.exists())
                    return false;

            } catch (Exception e) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }
}
