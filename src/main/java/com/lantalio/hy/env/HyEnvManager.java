/*
 * Holds the process-wide IHyEnv. getHyEnv returns null until setHyEnv has been called.
 */
package com.lantalio.hy.env;

public class HyEnvManager {

    private static final HyEnvManager INSTANCE = new HyEnvManager();

    private IHyEnv hyEnv;

    public static HyEnvManager getInstance() {
        return INSTANCE;
    }

    public void setHyEnv(IHyEnv hyEnv) {
        this.hyEnv = hyEnv;
    }

    public IHyEnv getHyEnv() {
        return hyEnv;
    }
}
