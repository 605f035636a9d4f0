// Stand-in for the host's API: an object whose container changes can be listened to.
package com.obvezo.core.container;

public interface ContainerSetProvider {
    void addContainerSetListener(ContainerSetListener listener);

    void removeContainerSetListener(ContainerSetListener listener);
}
