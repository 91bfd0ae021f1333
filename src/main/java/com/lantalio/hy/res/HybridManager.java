package com.lantalio.hy.res;

import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.PathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The installed offline packages (qp) that pages' resources are served from. A package is a zip
 * kept as &lt;hybridId&gt;.qp in the hy path; its manifest.json names it and maps each url (without
 * query) to the zip entry that holds it: {"hybridId", "version", "files": {url: entry}}. Packages
 * a developer loaded into the dev directory (DevQpManager) replace the installed ones.
 */
public class HybridManager {

    private static final String TAG = "HybridManager";

    private static final HybridManager INSTANCE = new HybridManager();

    private final Map<String, Package> packages = new HashMap<>();

    public static HybridManager getInstance() {
        return INSTANCE;
    }

    private static class Package {
        HybridInfo info = new HybridInfo();
        File file;
        Map<String, String> files = new HashMap<>();
    }

    /**
     * Reads the packages installed in the hy path, then the developer's.
     */
    synchronized void load() {
        packages.clear();
        File dir = PathUtil.getInstance().getHyPath();
        for (File folder : new File[]{dir, new File(dir, "dev")}) {
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().endsWith(".qp")) {
                    try {
                        Package pack = read(files[i]);
                        packages.put(pack.info.hybridId, pack);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "broken package " + files[i], e);
                    }
                }
            }
        }
    }

    /**
     * Installs the downloaded package file as hybridId's; a broken one is deleted and the
     * installed one stays.
     */
    synchronized HybridInfo install(File download, String hybridId) throws IOException {
        Package pack;
        try {
            pack = read(download);
        } catch (Exception e) {
            download.delete();
            throw new IOException("broken package " + hybridId, e);
        }
        pack.file = new File(download.getParentFile(), hybridId + ".qp");
        if (!hybridId.equals(pack.info.hybridId) || !download.renameTo(pack.file)) {
            download.delete();
            throw new IOException("package " + pack.info.hybridId + " is not " + hybridId);
        }
        Package current = packages.get(hybridId);
        File dev = new File(PathUtil.getInstance().getHyPath(), "dev");
        if (current == null || !dev.equals(current.file.getParentFile())) {
            packages.put(hybridId, pack);
        }
        return pack.info;
    }

    private static Package read(File file) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            ZipEntry entry = zip.getEntry("manifest.json");
            JSONObject manifest = JSON.parseObject(new String(bytes(zip, entry), "UTF-8"));
            Package pack = new Package();
            pack.file = file;
            pack.info.hybridId = manifest.getString("hybridId");
            pack.info.version = manifest.getIntValue("version");
            for (Map.Entry<String, Object> e : manifest.getJSONObject("files").entrySet()) {
                if (zip.getEntry(String.valueOf(e.getValue())) == null) {
                    throw new IOException("no entry " + e.getValue() + " for " + e.getKey());
                }
                pack.files.put(e.getKey(), String.valueOf(e.getValue()));
            }
            return pack;
        } finally {
            zip.close();
        }
    }

    private static byte[] bytes(ZipFile zip, ZipEntry entry) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        QWebUtil.copy(zip.getInputStream(entry), out);
        return out.toByteArray();
    }

    private static String key(String url) {
        int end = url.length();
        for (char c : new char[]{'?', '#'}) {
            if (url.indexOf(c) >= 0) {
                end = Math.min(end, url.indexOf(c));
            }
        }
        return url.substring(0, end);
    }

    private synchronized Package find(String url) {
        if (url != null) {
            for (Package pack : packages.values()) {
                if (pack.files.containsKey(key(url))) {
                    return pack;
                }
            }
        }
        return null;
    }

    /**
     * The offline copy of url, or null when no installed package holds it (or its file is gone).
     * The mime type is left to the caller.
     */
    public WebResourceResponse getResByUrl(String url) {
        Package pack = find(url);
        if (pack == null) {
            return null;
        }
        try {
            ZipFile zip = new ZipFile(pack.file);
            try {
                byte[] data = bytes(zip, zip.getEntry(pack.files.get(key(url))));
                return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream(data));
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "can't read " + url + " from " + pack.file, e);
            return null;
        }
    }

    /**
     * The hybrid id of the installed package that holds url, or null.
     */
    public String getHybrididByUrl(String url) {
        Package pack = find(url);
        return pack == null ? null : pack.info.hybridId;
    }

    public synchronized HybridInfo getHybridInfoById(String hybridId) {
        Package pack = packages.get(hybridId);
        return pack == null ? null : pack.info;
    }

    public synchronized List<String> getUrlsByHyId(String hybridId) {
        Package pack = packages.get(hybridId);
        return pack == null ? new ArrayList<String>() : new ArrayList<>(pack.files.keySet());
    }

    public synchronized boolean isResCanUse(String hybridId, String url) {
        Package pack = packages.get(hybridId);
        return pack != null && pack.file.exists() && pack.files.containsKey(key(url));
    }

    /**
     * The installed package of hybridId, or version 0 of it when none is installed.
     */
    public HybridInfo getDefaultHybridInfo(String hybridId) {
        HybridInfo info = getHybridInfoById(hybridId);
        if (info == null) {
            info = new HybridInfo();
            info.hybridId = hybridId;
        }
        return info;
    }
}
