/*
 * A runtime exception that carries an AgentClientExceptionType code. It either holds an optional
 * reason text or wraps another throwable as UNKNOWN_ERROR, and it renders both cases as
 * "code:...,message:..." strings. The throwable field is set to this when nothing is wrapped, and
 * both message methods test that to pick their branch.
 */
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.AgentClientExceptionType;

import java.util.Locale;

public class AgentClientException extends RuntimeException {
    private static final long serialVersionUID = -3755906858857630134L;

    private AgentClientExceptionType serializeExceptionType;

    private String reason;

    private Throwable throwable;

    public AgentClientException(AgentClientExceptionType type,
                               String reason) {
        super();
        this.serializeExceptionType = type;
        this.reason = reason;
        // Points at itself rather than null so that "throwable != this" is false. For example, new
        // AgentClientException(UNKNOWN_ERROR, "r") still takes the enum-text branch and yields
        // "code:9999,reason:r,message:未知错误.".
        this.throwable = this;
    }

    public AgentClientException(AgentClientExceptionType type) {
        this(type, null);
    }

    /**
     * Reason stays null here. If the wrapped throwable's own message is null, the formatted text
     * reads "message:null".
     */
    public AgentClientException(Throwable throwable) {
        super();
        this.serializeExceptionType = AgentClientExceptionType.UNKNOWN_ERROR;
        this.throwable = throwable;
    }

    @Override
    public String getMessage() {
        // For UNKNOWN_ERROR wrapping another throwable the message text comes from that throwable,
        // and any other case uses its own enum text.
        if (serializeExceptionType == AgentClientExceptionType.UNKNOWN_ERROR && throwable != this) {
            return String.format(Locale.getDefault(), "code:%d,message:%s",
                    serializeExceptionType.getCode(), throwable.getMessage());
        } else {
            // An empty reason is treated like a null one, so the reason segment is dropped from
            // the output.
            if (reason != null && !reason.isEmpty()) {
                return String.format(Locale.getDefault(), "code:%d,reason:%s,message:%s",
                        serializeExceptionType.getCode(), reason, serializeExceptionType.getMsg());
            }

            return String.format(Locale.getDefault(), "code:%d,message:%s",
                    serializeExceptionType.getCode(), serializeExceptionType.getMsg());
        }

    }

    @Override
    public String getLocalizedMessage() {
        // Unlike getMessage, this never includes the reason text, even when one was given.
        if (serializeExceptionType == AgentClientExceptionType.UNKNOWN_ERROR && throwable != this) {
            return String.format(Locale.getDefault(), "code:%d,message:%s",
                    serializeExceptionType.getCode(), throwable.getLocalizedMessage());
        } else {
            return String.format(Locale.getDefault(), "code:%d,message:%s",
                    serializeExceptionType.getCode(), serializeExceptionType.getMsg());
        }
    }

    public AgentClientExceptionType getSerializeExceptionType() {
        return serializeExceptionType;
    }
}
