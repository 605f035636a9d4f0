/*
 * Gives each requested element a text area loaded from the container whose name equals the element
 * id, hiding it when that container is missing, empty or unreadable. Only the latest created area
 * is kept, and updateConsoleOutputControl rewrites that area from whichever container it is given,
 * so a create call must come first or the update fails with a NullPointerException.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ManagedProcessOutputPanel implements ManagedOutputPanel {
	
	private ManagedPanelContext managedPanelContext;
	private ManagedTextOutputArea consoleOutput;
	
	public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext managedPanelContext){
		this.managedPanelContext = managedPanelContext;
	}
	public ManagedUIElement createManagedUIElement(String id) {
		
		// Ids out and err get height 245 and every other id 500, for example ConsoleOutput gives
		// 500; a null id throws here.
		int height = ((id.equals(ManagedModelOutputPanel.OUT_CONSOLE_CONTAINER_NAME)) || (id.equals(ManagedModelOutputPanel.ERR_CONSOLE_CONTAINER_NAME) ))? 245 : 500;
		consoleOutput = new ManagedTextOutputArea(height);
        consoleOutput.setVisible(true);
        String containerData = null;
        consoleOutput.setName(id);
		containerData = getTextContainerData(id);
        if (containerData != null) {
            consoleOutput.setData(containerData);
            consoleOutput.setCaretPosition(0);
        } else {
            consoleOutput.setVisible(false);
        }
        return consoleOutput;
	}
	
	public void disposeManagedPanel() {
	}		
	
	/**
	 * Same UTF-8 block read as the model output panel: null for a missing, empty or unreadable
	 * container, otherwise the full text.
	 */
	public String getTextContainerData(String containerID) {
		 String containerData = null;
		 Container textOutputContainer =
	                managedPanelContext.getExtensionObjectUI().getExtensionObject().getContainer(containerID);
	        if (textOutputContainer != null && !textOutputContainer.isEmpty()) {
	            try {
	                InputStream inputStream = textOutputContainer.getContentFromInputStream();
	                Reader r = new InputStreamReader(inputStream, "UTF-8");
	                StringBuffer out = new StringBuffer();
	                char b[] = new char[4096];
	                int n;
	                // Read a block. If it gets any chars, append them.
	                while ((n = r.read(b)) != -1) {
	                    out.append(new String(b, 0, n)); // Create a new string
	                                                     // from the data
	                }
	                r.close();
	                containerData = out.toString();
	            } catch (Exception e) {
	            }
	        }
	        return containerData;
	}

	/**
	 * containerName is not compared with the area's own name, so loading err here replaces
	 * whatever the last created area showed; null data hides the area.
	 */
	public void updateConsoleOutputControl(String containerName) {
		String containerData = getTextContainerData(containerName);
		if (containerData != null) {
			consoleOutput.setData(containerData);
			consoleOutput.setCaretPosition(0);
			consoleOutput.setVisible(true);
		}
		else {
			consoleOutput.setVisible(false);
		}
	}
}
