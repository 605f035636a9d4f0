// Stand-in for the host's Swing API: a request a dialog hands back to the host (action name plus properties).
package com.obvezo.framework.ui.common;

import com.obvezo.core.property.DefaultProperties;

public class UICallbackRequest extends DefaultProperties {
    private final String actionName;

    public UICallbackRequest(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
