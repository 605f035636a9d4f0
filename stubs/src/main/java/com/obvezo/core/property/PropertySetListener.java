// Stand-in for the host's API: told when a node's properties are set.
package com.obvezo.core.property;

public interface PropertySetListener {
    void propertySetChanged(PropertySetEvent event);
}
