// Stand-in for qunar.lego.utils.diffpatch.MD5 (the library isn't served): hands on to the app's own MD5.
package qunar.lego.utils.diffpatch;

import java.io.File;

public class MD5 {
    public static String getMD5(String path) {
        return com.lantalio.upgrader.MD5.getMD5(path);
    }

    public static String getMD5(File file) {
        return com.lantalio.upgrader.MD5.getMD5(file);
    }
}
