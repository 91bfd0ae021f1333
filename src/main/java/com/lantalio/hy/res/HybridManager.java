package com.lantalio.hy.res;

import android.webkit.WebResourceResponse;

import com.lantalio.hy.res.model.HybridInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed offline packages (qp) that pages' resources are served from. Minimal core for the
 * container (issue 4): no package is installed yet, so every resource comes from the network.
 * Downloading and installing packages is issue 6's.
 */
public class HybridManager {

    private static final HybridManager INSTANCE = new HybridManager();

    public static HybridManager getInstance() {
        return INSTANCE;
    }

    /**
     * The offline copy of url, or null when no installed package holds it.
     */
    public WebResourceResponse getResByUrl(String url) {
        return null;
    }

    /**
     * The hybrid id of the installed package that holds url, or null.
     */
    public String getHybrididByUrl(String url) {
        return null;
    }

    public HybridInfo getHybridInfoById(String hybridId) {
        return null;
    }

    public List<String> getUrlsByHyId(String hybridId) {
        return new ArrayList<>();
    }

    public boolean isResCanUse(String hybridId, String url) {
        return false;
    }
}
