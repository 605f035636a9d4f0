// Stand-in for the host's API: enumerated attribute descriptor.
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.CFEnum;

public class EnumProperty extends PropertyDescriptor {
    private final CFEnum[] values;

    public EnumProperty(String name, CFEnum[] values) {
        super(name);
        this.values = values.clone();
    }

    public CFEnum[] getValues() { return values.clone(); }
}
