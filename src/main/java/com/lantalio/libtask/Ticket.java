package com.lantalio.libtask;

import java.util.EnumSet;

/** How ChiefGuard runs a conductor. */
public class Ticket {

    public enum RequestFeature {
        /** Runs before the conductors already waiting. */
        ADD_INSERT2HEAD,
        /** May be cancelled by ChiefGuard.cancelTaskByCallback without force. */
        CANCELABLE,
        /** The response goes to onMsgResult chunk by chunk as it arrives, not whole at the end. */
        MULTI_TRANSFER
    }

    private final EnumSet<RequestFeature> features = EnumSet.noneOf(RequestFeature.class);

    public Ticket(RequestFeature... features) {
        for (RequestFeature feature : features == null ? new RequestFeature[0] : features) {
            if (feature != null) {
                this.features.add(feature);
            }
        }
    }

    public boolean has(RequestFeature feature) {
        return features.contains(feature);
    }
}
