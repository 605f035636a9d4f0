// Stand-in for the host's API: tells listeners which containers of a node were set.
package com.obvezo.core.container;

import java.util.ArrayList;
import java.util.Collection;

public class ContainerSetEvent {
    private final Object source;
    private final Collection<String> containerNames;

    public ContainerSetEvent(Object source, Collection<String> containerNames) {
        this.source = source;
        this.containerNames = new ArrayList<>(containerNames);
    }

    public Object getSource() { return source; }

    public Collection<String> getContainerNames() { return containerNames; }
}
