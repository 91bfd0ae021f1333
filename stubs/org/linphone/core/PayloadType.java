// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

/**
 * An audio codec listed in the core's config files ([audio_codec_N] mime=, rate=).
 */
public class PayloadType {
    final String mime;
    final int rate;
    boolean enabled = true;

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }
}
