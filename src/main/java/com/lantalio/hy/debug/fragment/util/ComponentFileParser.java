package com.lantalio.hy.debug.fragment.util;

import com.lantalio.hy.debug.fragment.bean.ComponetListInfo;

import java.io.File;
import java.util.List;

public class ComponentFileParser {

    /**
     * Marks the components whose package was downloaded into dir (a file named after the package)
     * as online, with that file.
     */
    public static List<ComponetListInfo> parse(List<ComponetListInfo> components, File dir) {
        for (ComponetListInfo info : components) {
            File file = new File(dir, String.valueOf(info.getPackageName()));
            if (file.exists()) {
                info.setOnLine(true);
                info.setFilePath(file.getAbsolutePath());
            }
        }
        return components;
    }
}
