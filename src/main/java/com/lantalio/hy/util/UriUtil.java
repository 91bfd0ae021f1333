/*
 * Resolves a content Uri to a file path by querying the content resolver of the ProjectManager
 * context for the MediaStore DATA column of the first row. It returns null when no cursor comes
 * back or reading fails.
 */
package com.lantalio.hy.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lantalio.hy.ProjectManager;

/**
 * 将uri地址转换为文件的具体路径
 * 
 */
public class UriUtil {

    public static String getPath(Uri uri) {
        Context context = ProjectManager.getInstance().getContext();
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Reached only when reading the row threw, for example on an empty cursor where
        // moveToFirst finds no row.
        return null;
    }
}
