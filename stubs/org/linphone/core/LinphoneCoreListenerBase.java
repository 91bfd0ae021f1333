// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

/**
 * The core's listener; LinphoneCore.iterate() calls it on the thread that iterates.
 */
public class LinphoneCoreListenerBase {
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
    }

    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {
    }

    public void networkReachableChanged(LinphoneCore lc, boolean enable) {
    }
}
