// Stand-in for the host's Swing API: an event a dialog sends to the node's UI peer.
package com.obvezo.framework.ui.swing;

public class SwingUIEvent {
    public enum EventType {
        apply, menuSelected, refresh, controlValueChanged, inputDataModelChanged
    }

    private final EventType eventType;
    private final Object eventData;

    public SwingUIEvent(EventType eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public EventType getEventType() {
        return eventType;
    }

    /** controlValueChanged: the property name; menuSelected: the MenuEvent. */
    public Object getEventData() {
        return eventData;
    }

    @Override
    public String toString() {
        return eventType + (eventData == null ? "" : " " + eventData);
    }
}
