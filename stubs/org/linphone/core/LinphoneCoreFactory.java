// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();
    private boolean debug;
    private String tag;
    private LinphoneLogHandler logHandler;

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean enable, String tag) {
        this.debug = enable;
        this.tag = tag;
    }

    public void setLogHandler(LinphoneLogHandler handler) {
        logHandler = handler;
    }

    /**
     * Codecs are read from the two config files; the other two arguments are not used.
     */
    public LinphoneCore createLinphoneCore(LinphoneCoreListenerBase listener, String userConfig, String factoryConfig, Object userData, Object context) {
        return new LinphoneCore(this, listener, userConfig, factoryConfig);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(username, password);
    }

    public LinphoneAddress createLinphoneAddress(String address) {
        return new LinphoneAddress(address);
    }

    /** Info-level log line (level 4) under the debug tag, when debug mode is on. */
    void log(String msg) {
        LinphoneLogHandler handler = logHandler;
        if (debug && handler != null) {
            handler.log(tag, 4, "Info", msg, null);
        }
    }
}
