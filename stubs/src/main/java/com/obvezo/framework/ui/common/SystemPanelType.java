// Stand-in for the host's Swing API: kinds of system panels a node dialog offers.
package com.obvezo.framework.ui.common;

public enum SystemPanelType {
    annotation
}
