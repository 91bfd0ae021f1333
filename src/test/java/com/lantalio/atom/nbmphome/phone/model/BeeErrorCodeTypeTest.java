/*
 * For each error code of both CTI SDKs, and each event id of one of them, checks that the Bee enum
 * lookup by name finds a member rather than its fallback, EMPTY or EVT_UNKNOWN.
 */
package com.lantalio.atom.nbmphome.phone.model;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Both phones map their SDK's codes to the Bee enums by name; a code without a twin is lost.
 */
public class BeeErrorCodeTypeTest {

    @Test
    public void everySdkCodeAndEventHasABeeTwinOfTheSameName() {
        // This SDK's error codes are looked up by getName(); the other SDK's by the enum's name().
        for (com.brilerix.cti.agent.sdk.eunm.ErrorCodeType code : com.brilerix.cti.agent.sdk.eunm.ErrorCodeType.values()) {
            assertNotEquals(code.getName(), BeeErrorCodeType.EMPTY, BeeErrorCodeType.getErrorCodeTypeByName(code.getName()));
        }
        for (com.ctrip.cti.agent.sdk.eunm.ErrorCodeType code : com.ctrip.cti.agent.sdk.eunm.ErrorCodeType.values()) {
            assertNotEquals(code.name(), BeeErrorCodeType.EMPTY, BeeErrorCodeType.getErrorCodeTypeByName(code.name()));
        }
        // Event ids are checked for the first SDK only.
        for (com.brilerix.cti.agent.sdk.eunm.EventIdType id : com.brilerix.cti.agent.sdk.eunm.EventIdType.values()) {
            assertNotEquals(id.name(), BeeEventIdType.EVT_UNKNOWN, BeeEventIdType.getEventIdTypeByName(id.name()));
        }
    }
}
