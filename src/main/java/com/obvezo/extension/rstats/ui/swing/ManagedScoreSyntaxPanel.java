/*
 * A managed panel that contributes nothing: it creates no UI elements, and its init and dispose
 * callbacks keep no state and do no work.
 */
package com.obvezo.extension.rstats.ui.swing;

import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

@Copyright(value = "\r\n" + "\r\n" + "Licensed Materials - Property of Examplesoft\r\n" + "\r\n"
        + "Examplesoft Products: Modeler Common\r\n" + "\r\n" + "© Copyright Examplesoft Ltd. 2013\r\n" + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + "Schedule Contract with Examplesoft Ltd.\r\n" + "\r\n")
public class ManagedScoreSyntaxPanel implements ManagedPanel {

	@Override
	public ManagedUIElement createManagedUIElement(String componentId) {
		
		// Returns null for every component id, whatever the id is, so callers must cope with
		// getting no element from this panel.
		return null;
		
	}

	
	@Override
	public void disposeManagedPanel() {
		
	}


	@Override
	public void initManagedPanel(String panelId, Properties properties,
			ManagedPanelContext panelContext) {
		
	}

}
