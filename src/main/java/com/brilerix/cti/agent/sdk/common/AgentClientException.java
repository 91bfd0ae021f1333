/*
 * Unchecked exception for agent client errors that carries an AgentClientExceptionType alongside
 * the usual message or cause.
 */
package com.brilerix.cti.agent.sdk.common;

import com.ctrip.cti.agent.sdk.eunm.AgentClientExceptionType;

public class AgentClientException extends RuntimeException {
    private AgentClientExceptionType serializeExceptionType;

    public AgentClientException(AgentClientExceptionType serializeExceptionType) {
        this.serializeExceptionType = serializeExceptionType;
    }

    public AgentClientException(AgentClientExceptionType serializeExceptionType, String message) {
        super(message);
        this.serializeExceptionType = serializeExceptionType;
    }

    /**
     * Only the cause is kept here, so getSerializeExceptionType returns null for exceptions built
     * this way.
     */
    public AgentClientException(Throwable cause) {
        super(cause);
    }

    public AgentClientExceptionType getSerializeExceptionType() {
        return serializeExceptionType;
    }

}
