// Stand-in for the host's API: an event the host sends to a node's peer.
package com.obvezo.framework.common.extension;

public class ExtensionObjectEvent {
    public enum EventType { inputDataModelChanged, serverPreExecution }

    private final ExtensionObject extensionObject;
    private final EventType eventType;
    private final Object eventData;

    public ExtensionObjectEvent(ExtensionObject extensionObject, EventType eventType, Object eventData) {
        this.extensionObject = extensionObject;
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public EventType getEventType() { return eventType; }

    public Object getEventData() { return eventData; }

    public ExtensionObject getExtensionObject() { return extensionObject; }
}
