// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. The stand-in core has no media, so it reports no stats.
package org.linphone.core;

public interface LinphoneCallStats {
    float getSenderInterarrivalJitter();

    float getSenderLossRate();

    float getLocalLossRate();

    float getReceiverLossRate();
}
