/*
 * Small file helpers: listing files whose names contain a substring, reading text, writing or
 * appending text, and renaming. Errors are caught and logged via QLog, not thrown, so callers see
 * null, partial results or no effect instead.
 */
package com.lantalio.atom.nbmphome.utils;

import android.text.TextUtils;

import com.lantalio.tools.log.QLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {

    /**
     * 作用：获取目录下文件名包含特定字符的文件
     *
     * @param targetdir 文件目录
     * @param contain   包含特定字符
     */
    public static List<File> getFileListFromDir(String targetdir, String contain) {
        File file;
        List<File> fileList = new LinkedList<File>();
        // A non-empty path that is missing or not a directory gives null, while a null or empty
        // path gives an empty list.
        if (!TextUtils.isEmpty(targetdir)) {
            file = new File(targetdir);
            if (!file.exists() || !file.isDirectory()) {
                return null;
            }
        } else {
            file = null;
        }
        if (file != null) {
            File[] files = file.listFiles();
            if (files != null) {
                // Only direct children are checked; subdirectories are skipped, not searched.
                // contain must be non-null for the name check.
                for (File looper : files) {
                    if (!looper.isDirectory()) {
                        if (looper.getName().contains(contain)) {
                            fileList.add(looper);
                        }
                    }
                }
            }
        }
        return fileList;
    }


    public static String readFromFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // Returns null only for a missing file; a read error returns whatever lines were read
            // before it.
            return null;
        }
        StringBuilder result = new StringBuilder();
        String line;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                // Each line gets "\r\n" appended, so the result always ends with CRLF and original
                // line endings are normalized.
                result.append(line).append("\r\n");
            }
        } catch (Throwable e) {
            QLog.e(e);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Throwable e) {
                QLog.e(e);
            }
        }
        return result.toString();
    }

    /**
     * 作用：写入文件
     *
     * @param fileDir  文件路径
     * @param filename 文件名
     * @param content  文件内容
     * @param append   是否追加
     */
    public static void writeToFile(String fileDir, String filename, String content, boolean append) {
        FileWriter fw = null;
        File fileFolder = new File(fileDir);
        // The directory and file name are joined with "/".
        File file = new File(fileDir + "/" + filename);
        try {
            if (!fileFolder.exists()) {
                // The mkdirs result is ignored; if creation fails, the FileWriter below throws and
                // the error is only logged.
                fileFolder.mkdirs();
            }
            // append true adds to the end of an existing file; false truncates it first.
            fw = new FileWriter(file, append);
            fw.write(content);
            fw.flush();
        } catch (Throwable e) {
            QLog.e(e);
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (Throwable e) {
                QLog.e(e);
            }
        }
    }


    public static void renameFile(String fileDir, String oldName, String newName) {
        try {
            File file = new File(fileDir + "/" + oldName);
            // renameTo reports failure by returning false, and that result is ignored here, so a
            // failed rename is silent.
            file.renameTo(new File(fileDir + "/" + newName));
        } catch (Throwable e) {
            QLog.e(e);
        }
    }
}
