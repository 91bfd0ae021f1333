package com.ctrip.cti.agent.sdk.eunm;

public enum CallState {
    NONE(0),         /**< Before INVITE is sent or received  */
    CALLING(1),      /**< After INVITE is sent		    */
    INCOMING(2),     /**< After INVITE is received.	    */
    EARLY(3),        /**< After response with To tag.	    */
    CONNECTING(4),   /**< After 2xx is sent/received.	    */
    CONFIRMED(5),    /**< After ACK is sent/received.	    */
    HELD(6),
    DISCONNECTED(7);  /**< Session is terminated.		    */

    private int callState;

    private CallState(int callState) {
        this.callState = callState;
    }

    /**
     * Linear search over the values. An int outside 0..7 returns null, so callers must check
     * before use.
     */
    public static CallState fromInt(int callState) {
        for (CallState call : CallState.values()) {
            if (call.toInt() == callState) {
                return call;
            }
        }

        return null;
    }

    public int toInt() {
        return callState;
    }
}
