// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

/**
 * The account the core registers: identity {@code sip:user@domain} at proxy {@code sip:host:port}.
 */
public class LinphoneProxyConfig {
    final String identity;
    final String host;
    final int port;
    boolean register;
    int expires = 3600;

    LinphoneProxyConfig(String identity, String proxy, boolean register) {
        this.identity = identity;
        String hostPort = proxy.replaceFirst("^sip:", "").replaceFirst(";.*$", "");
        int colon = hostPort.lastIndexOf(':');
        this.host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        this.port = colon < 0 ? 5060 : Integer.parseInt(hostPort.substring(colon + 1));
        this.register = register;
    }

    public void enableRegister(boolean enable) {
        register = enable;
    }

    public void setExpires(int seconds) {
        expires = seconds;
    }
}
