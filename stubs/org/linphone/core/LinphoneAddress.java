// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

/**
 * A SIP URI such as {@code <sip:host:port;transport=tcp>}.
 */
public class LinphoneAddress {
    public enum TransportType {
        LinphoneTransportTcp
    }

    private String uri;

    LinphoneAddress(String address) {
        uri = address.replaceAll("[<>]", "").trim();
    }

    public void setTransport(TransportType transport) {
        uri = uri.replaceFirst(";transport=[^;]*", "") + ";transport=tcp";
    }

    public String asStringUriOnly() {
        return uri;
    }
}
