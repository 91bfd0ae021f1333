/*
 * Callback added through IPhone.addEventListener to receive IBeeAgentEvent data.
 */
package com.lantalio.atom.nbmphome.phone;

import com.lantalio.atom.nbmphome.phone.model.IBeeAgentEvent;

public interface IBeeAgentEventListener {
    void handleEvent(IBeeAgentEvent eventData);
}
