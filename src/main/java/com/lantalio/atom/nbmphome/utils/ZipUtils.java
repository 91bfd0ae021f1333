/*
 * Writes a string as a GZIP file in the app's external files directory and returns that path. A
 * private helper reads an asset file into a string.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩
 */

public class ZipUtils {

    /**
     * GZIP压缩保存到指定目录
     * @param baseStr
     * @throws IOException
     */
    public static String GZIP(String baseStr, String name) throws IOException {
        long start = System.currentTimeMillis();
        String contractsFilePath = QApplication.getContext().getExternalFilesDir(null) + "/" + name;
        // Buffering sits above the GZIP stream. Closing the outer stream flushes the buffer and
        // writes the GZIP trailer, so the file is complete only after close.
        BufferedOutputStream bfos = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(contractsFilePath)));
        QLog.d("ContactsInfo_GZIP","开始压缩");
        try {
            // getBytes encodes with the platform default charset.
            bfos.write(baseStr.getBytes());//写入gzip格式数据
            bfos.flush();
        } finally {
            bfos.close();
        }
        QLog.d("ContactsInfo_GZIP","压缩完成，耗时：" + (System.currentTimeMillis() - start));

        return contractsFilePath;
    }

    /**
     * 读取模拟数据json
     * @param context
     * @param fileName
     * @return
     */
    private static String readTryStr(Context context, String fileName) {
        // If reading fails, the empty JSON array "[]" is returned.
        String result = "[]";
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled with a single read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer);
            QLog.d("TestContacts",result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
