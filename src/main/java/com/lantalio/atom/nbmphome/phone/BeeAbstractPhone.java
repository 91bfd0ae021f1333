/*
 * Abstract base for IPhone implementations, generic over an error type E and an event type T that
 * each subclass maps onto BeeErrorCodeType and BeeEventIdType. It also holds the current IVR dnis
 * and UUi strings, both starting empty.
 */
package com.lantalio.atom.nbmphome.phone;

import com.lantalio.atom.nbmphome.phone.model.BeeErrorCodeType;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;

public abstract class BeeAbstractPhone<E, T> implements IPhone {

    private boolean inserted;

    protected String mCurrentIvrDnis = "";
    protected String mCurrentIvrUUi = "";

    protected abstract BeeEventIdType normalizeEventIdType(T arg);

    protected abstract BeeErrorCodeType normalizeErrorCode(E arg);

    public void setCurrentIvrInfo(String currentIvrDnis, String currentIvrUUi) {
        mCurrentIvrDnis = currentIvrDnis;
        mCurrentIvrUUi = currentIvrUUi;
    }

    public String getCurrentIvrDnis() {
        return mCurrentIvrDnis;
    }

    public String getCurrentIvrUUi() {
        return mCurrentIvrUUi;
    }
}
