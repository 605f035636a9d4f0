/*
 * Adds container text reading and console refresh to a managed panel's contract.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.ui.swing.spi.ManagedPanel;

public interface ManagedOutputPanel extends ManagedPanel {
	public String getTextContainerData(String containerID );
	public void updateConsoleOutputControl(String containerName);
}
