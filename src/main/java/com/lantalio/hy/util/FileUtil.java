/*
 * Reads text files as UTF-8, line by line. readFile joins the lines from readLines and turns an
 * IOException into a log entry and empty text.
 */
package com.lantalio.hy.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    private static final FileUtil INSTANCE = new FileUtil();

    public static FileUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        // Throws FileNotFoundException before the try, so no reader is left open when the file
        // can't be opened.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // Closing the reader also closes the file stream under it, even when reading fails.
            reader.close();
        }
        return lines;
    }

    /**
     * The text of file, or "" when it can't be read.
     */
    public String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String line : readLines(file)) {
                // Each line, the last one included, gets a '\n' after it, so a file holding
                // "a\r\nb" with no final newline comes back as "a\nb\n".
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // readLines throws before any line is appended, so a failed read returns "".
            LogUtil.e(e);
        }
        return sb.toString();
    }
}
