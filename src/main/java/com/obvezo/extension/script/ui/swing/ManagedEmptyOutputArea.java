/*
 * A hidden, data-less JPanel that fulfils the ManagedUIElement contract: it names itself with the
 * given id, and serves as both its own layout and focus component. It answers the transfer queries
 * with fixed values.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ManagedEmptyOutputArea extends JPanel implements ManagedUIElement{

    public ManagedEmptyOutputArea(){
    	// Hidden from construction; nothing in this class makes it visible.
    	this.setVisible(false);
	}
	
    @Override
    public void initUIElement(String id, SwingResourceProvider swingResourceProvider) {
    	setName(id);
    }

    
    @Override
	public JComponent getLayoutComponent() {
        return this;
    }

    @Override
    public List<JComponent> getFocusComponents() {
        // Copied into an ArrayList, so callers receive a mutable list, unlike the immutable
        // singletonList.
        return new ArrayList<JComponent>(Collections.singletonList(this));
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * These three queries report true unconditionally; no data is held, so transferData discards
     * its input and getTransferData returns null.
     */
    public boolean isCopy() {
        return true;
    }

    public boolean hasSelection() {
        return true;
    }

    public boolean canTransfer(List<Object> contents) {
        return true;
    }

    public void transferData(List<Object> contents) {
    }

    public List<Object> getTransferData(String transferType, boolean markInvalidAfterTransfer) {
        return null;
    }
}
