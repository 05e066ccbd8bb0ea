/*
 * Maps a file's extension to a MIME type through the platform's MimeTypeMap.
 */
package com.belsario.zbdxt.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileManager {

    // 根据文件扩展名获取 MIME 类型，未知的扩展名按任意类型打开
    public static String getMIMEType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole lowercased name, as readme for README,
        // is looked up.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
