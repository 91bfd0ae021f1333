package com.lantalio.hy.env;

/**
 * The host app's environment, handed in through HyInit / BrowserFreeInit.
 */
public interface IHyEnv {

    String getScheme();

    String getAtomVersion();

    String getVersionCode();

    String getVersionName();

    boolean isBeta();

    boolean isDev();

    boolean isRelease();
}
