/*
 * Provides a hidden, empty Swing panel that meets the managed UI element contract. It returns
 * itself as layout, component and sole focus target, reports copy support, a selection and
 * acceptance of any data, but supplies no transfer data and ignores data handed to it.
 */
package com.obvezo.extension.rstats.ui.swing;

import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

@Copyright(value = "\r\n" + "\r\n" + "Licensed Materials - Property of Examplesoft\r\n" + "\r\n"
        + "Examplesoft Products: Modeler Common\r\n" + "\r\n" + "© Copyright Examplesoft Ltd. 2012\r\n" + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + "Schedule Contract with Examplesoft Ltd.\r\n" + "\r\n")
@SuppressWarnings("serial")
public class ManagedEmptyOutputArea extends JPanel implements ManagedUIElement
{

    public ManagedEmptyOutputArea()
    {
        // Starts hidden, so it takes no visible space until a caller makes it visible.
        setVisible(false);
    }
    
	@Override
	public void initUIElement(String id, SwingResourceProvider resources) 
	{
        // The element id becomes the Swing component name, and the resources are not kept.
        setName(id);
	}

	@Override
	public JComponent getLayoutComponent() 
	{
		return this;
	}

	@Override
	public List<JComponent> getFocusComponents() 
	{
        // A mutable copy is returned, so callers can change the list without hitting the immutable
        // singleton.
        return new ArrayList<JComponent>(Collections.singletonList(this));
	}

	@Override
	public JComponent getComponent() 
	{
		return this;
	}

	@Override
	public boolean isCopy()
	{
		return true;
	}

	@Override
	public boolean hasSelection() 
	{
		return true;
	}

	@Override
	public boolean canTransfer(List<Object> data) 
	{
		return true;
	}

	@Override
	public List<Object> getTransferData(String operationId, boolean commit) 
	{
		// Returns null rather than an empty list, so callers must handle null.
		return null;
	}

	@Override
	public void transferData(List<Object> data) 
	{		
	}
}
