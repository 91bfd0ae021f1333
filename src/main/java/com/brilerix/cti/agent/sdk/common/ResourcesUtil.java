/*
 * Copies a raw resource from the app package into the app's private files directory, either always
 * or only when the target file is missing.
 */
package com.brilerix.cti.agent.sdk.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtil {
    public static void copyIfNotExist(Context context,int ressourceId,String target) throws IOException{
        File lFileToCopy = new File(target);
        // The existence check uses the full target path, but the copy uses only its file name
        // inside the private files directory. The two agree only when target already points into
        // that directory.
        if (!lFileToCopy.exists()) {
            copyFromPackage(context,ressourceId, lFileToCopy.getName());
        }
    }
    public static void copyFromPackage(Context context, int resourceId,String target) throws IOException{
        // Mode 0 is Context.MODE_PRIVATE, which overwrites an existing file of the same name.
        FileOutputStream lOutputStream = context.openFileOutput(target , 0);
        try {
            InputStream lInputStream = context.getResources().openRawResource(resourceId);
            try {
                int readByte;
                // Reads up to 8048 bytes at a time and writes exactly the count read, until read
                // returns -1.
                byte[] buff = new byte[8048];
                while (( readByte = lInputStream.read(buff)) != -1 ) {
                    lOutputStream.write(buff, 0, readByte);
                }
                lOutputStream.flush();
            } finally {
                lInputStream.close();
            }
        } finally {
            lOutputStream.close();
        }
    }
}
