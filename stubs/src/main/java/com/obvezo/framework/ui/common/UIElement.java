// Stand-in for the host's Swing API: marker for anything a dialog holds under an element id.
package com.obvezo.framework.ui.common;

public interface UIElement {
}
