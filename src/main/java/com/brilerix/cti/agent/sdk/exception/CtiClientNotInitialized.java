/*
 * Unchecked, so methods that throw it need not declare it.
 */
package com.brilerix.cti.agent.sdk.exception;

/**
 * CTI客户端未初始化异常
 *
 */
public class CtiClientNotInitialized extends RuntimeException {

    public CtiClientNotInitialized() {
        super();
    }

    public CtiClientNotInitialized(String message) {
        super(message);
    }
}
