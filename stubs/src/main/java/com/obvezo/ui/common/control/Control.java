// Stand-in for the host's Swing API: marker for a dialog's built-in control of one property.
package com.obvezo.ui.common.control;

public interface Control {
}
