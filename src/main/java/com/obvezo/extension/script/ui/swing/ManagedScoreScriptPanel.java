/*
 * Supplies a managed panel with no UI elements of its own and no fields, so its three methods can
 * be called in any order and any number of times.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.extension.stb.util.Copyright;

@Copyright("\r\n\r\n" + "Licensed Materials - Property of Example Corp\r\n\r\n" + "Example Products: Modeler Common\r\n\r\n" + "\u00a9 Copyright Example Corp. 2013\r\n\r\n" + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + "Schedule Contract with Example Corp.\r\n\r\n")
public class ManagedScoreScriptPanel implements ManagedPanel {

	/**
	 * This panel builds no elements and returns null for every id. Initialisation and disposal do
	 * nothing.
	 */
	public ManagedUIElement createManagedUIElement(String id) {
		// The id is never checked, so null, empty and unknown ids all give the same result.
		return null;
	}

	public void disposeManagedPanel() {		
	}

	/**
	 * The arguments are not stored, so nothing passed here reaches createManagedUIElement.
	 */
	public void initManagedPanel(String panelId, Properties properties,ManagedPanelContext context) {	
	}
	
}
