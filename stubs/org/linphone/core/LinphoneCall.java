// Stand-in for liblinphone's old Java API (org.linphone.core), which is not served: the members
// that SmokeyManager calls. See LinphoneCore.
package org.linphone.core;

import stubserver.SipMessage;

/**
 * One incoming call, kept with the INVITE that started it.
 */
public class LinphoneCall {
    public enum State {
        IncomingReceived, OutgoingInit, OutgoingRinging, Connected, Error, CallEnd, Paused, Resuming, CallReleased
    }

    final SipMessage invite;
    final String localTag = SipMessage.newId();
    volatile State state = State.IncomingReceived;
    private final LinphoneCallParams remoteParams;

    LinphoneCall(SipMessage invite) {
        this.invite = invite;
        this.remoteParams = new LinphoneCallParams(invite.headers);
    }

    public State getState() {
        return state;
    }

    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + invite.header("Call-ID") + "," + state + "]";
    }
}
