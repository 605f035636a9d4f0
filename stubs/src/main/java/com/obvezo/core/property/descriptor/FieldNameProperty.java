// Stand-in for the host's API: FieldNameProperty attribute descriptor.
package com.obvezo.core.property.descriptor;

public class FieldNameProperty extends PropertyDescriptor {
    public FieldNameProperty(String name) { super(name); }
}
