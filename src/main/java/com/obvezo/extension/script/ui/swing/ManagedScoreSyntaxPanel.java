/*
 * Meets the ManagedPanel contract without content: createManagedUIElement returns null for every
 * component id, and initialising or disposing the panel does nothing, so it holds no state.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

public class ManagedScoreSyntaxPanel implements ManagedPanel {

    @Override
    public ManagedUIElement createManagedUIElement(String componentId) {
     return null;
    }
    
    @Override
    public void disposeManagedPanel() {       
        
    }

    @Override
    public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context) {
       
    }

}
