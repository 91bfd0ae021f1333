// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

import java.util.Map;

/**
 * The remote side's parameters of a call: the headers of the INVITE that started it.
 */
public class LinphoneCallParams {
    private final Map<String, String> headers;

    LinphoneCallParams(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getCustomHeader(String name) {
        return headers.get(name);
    }
}
