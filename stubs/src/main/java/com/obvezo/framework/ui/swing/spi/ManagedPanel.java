// Stand-in for the host's Swing API: an extension panel that makes dialog elements by id.
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;

public interface ManagedPanel {
    void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context);

    /** null when this panel does not make the element. */
    ManagedUIElement createManagedUIElement(String id);

    void disposeManagedPanel();
}
