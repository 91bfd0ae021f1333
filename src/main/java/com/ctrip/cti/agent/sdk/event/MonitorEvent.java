/*
 * Carries a monitor-state notification for one agent and device as an IAgentEvent. Its fields are
 * filled through setters and read back through getters and toString.
 */
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.eunm.EventIdType;
import com.ctrip.cti.agent.sdk.eunm.MonitorState;

public class MonitorEvent implements IAgentEvent{
    private String agentID;
    private String deviceID;
    private MonitorState monitorState;
    /**
     * Fixed to EVT_MONITOR_STATE and has no setter, so getEventId gives the same value for every
     * instance.
     */
    private EventIdType eventIdType = EventIdType.EVT_MONITOR_STATE;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public MonitorState getMonitorState() {
        return monitorState;
    }

    public void setMonitorState(MonitorState monitorState) {
        this.monitorState = monitorState;
    }


    @Override
    public EventIdType getEventId() {
        return eventIdType;
    }




    @Override
    public String toString(){
        // The event id prints by its enum name, since EventIdType does not override toString.
        // Unset fields print as "null".
        return String.format("[SDK事件%s,deviceID:%s,agentID:%s,monitorState:%s]", getEventId(), getDeviceID(),getAgentID(),getMonitorState() );
    }

    /**
     * A monitor event is not bound to a call, so the call ID is the empty string rather than null.
     */
    @Override
    public String getCallID() {
        return "";
    }
}
