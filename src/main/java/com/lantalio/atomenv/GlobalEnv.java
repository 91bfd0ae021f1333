package com.lantalio.atomenv;

import com.lantalio.atomenv.env.DelegateEnvironment;

/**
 * The app's environment: ids sent to the servers, its scheme, service URLs, and whether it is a
 * development or release build. Every value comes from the delegate.
 */
public class GlobalEnv {

    private static final GlobalEnv INSTANCE = new GlobalEnv();

    private DelegateEnvironment delegate = new DelegateEnvironment();

    public static GlobalEnv getInstance() {
        return INSTANCE;
    }

    public void setDelegate(DelegateEnvironment delegate) {
        this.delegate = delegate;
    }

    public String getPid() {
        return delegate.getPid();
    }

    public String getCid() {
        return delegate.getCid();
    }

    public String getVid() {
        return delegate.getVid();
    }

    public String getGid() {
        return delegate.getGid();
    }

    public String getScheme() {
        return delegate.getScheme();
    }

    public String getHotDogUrl() {
        return delegate.getHotDogUrl();
    }

    public String getWXAppId() {
        return delegate.getWXAppId();
    }

    public boolean isDev() {
        return "dev".equals(delegate.getEnv());
    }

    public boolean isRelease() {
        return "release".equals(delegate.getEnv());
    }
}
