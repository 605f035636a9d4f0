// Stand-in for the host's Swing API: a property control that names the component its label belongs to.
package com.obvezo.framework.ui.swing.spi;

import javax.swing.JComponent;

public interface AdvancedPropertyControl extends PropertyControl {
    JComponent getLabeledComponent();
}
