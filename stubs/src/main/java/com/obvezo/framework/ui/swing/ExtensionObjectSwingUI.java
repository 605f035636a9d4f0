// Stand-in for the host's Swing API: the dialog of one node as its UI peer and controls see it.
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.SystemPanelType;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.component.DisplayPanel;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import java.awt.Component;

public interface ExtensionObjectSwingUI {
    SwingResourceProvider getSwingResourceProvider();

    ExtensionObject getExtensionObject();

    UICallbackRequest newUICallbackRequest(String actionName, Properties properties);

    /** null means the host could not carry out the request. */
    Object invokeUICallback(UICallbackRequest request);

    Component getRootComponent();

    Object getControlValue(String propertyName);

    void setControlValue(String propertyName, Object value);

    Properties getControlValues();

    DisplayPanel getDisplayPanel(String id);

    DisplayPanel getSystemDisplayPanel(SystemPanelType type);

    ManagedUIElement getManagedUIElement(String id);

    ManagedPanel getManagedPanel(String id);

    PropertyControl getPropertyControl(String propertyName);
}
