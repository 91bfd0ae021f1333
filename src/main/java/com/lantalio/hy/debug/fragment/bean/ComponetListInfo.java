package com.lantalio.hy.debug.fragment.bean;

/**
 * A native component of the app (from IHyEnv.getAtomVersion(), a JSON list of
 * {"packageName", "version"}), and its downloaded package when it has one.
 */
public class ComponetListInfo {

    private String packageName;
    private String version;
    private boolean onLine;
    private String filePath;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
