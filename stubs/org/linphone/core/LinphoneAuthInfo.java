// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

/**
 * Credentials the core answers a registrar's digest challenge with.
 */
public class LinphoneAuthInfo {
    final String username;
    final String password;

    LinphoneAuthInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
