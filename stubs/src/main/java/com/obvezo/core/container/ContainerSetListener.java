// Stand-in for the host's API: told when a node's containers are set.
package com.obvezo.core.container;

public interface ContainerSetListener {
    void containerChanged(ContainerSetEvent event);
}
