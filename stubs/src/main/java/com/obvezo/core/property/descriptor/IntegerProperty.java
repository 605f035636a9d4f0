// Stand-in for the host's API: IntegerProperty attribute descriptor.
package com.obvezo.core.property.descriptor;

public class IntegerProperty extends PropertyDescriptor {
    public IntegerProperty(String name) { super(name); }
}
