package com.obvezo.extension.rstats.ui.swing;

import com.obvezo.extension.oneclasssvm.ui.panels.ManagedBasePanel;
import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.component.PrintableProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * 	This class provides the output window. Scrolling, clipboard support and printing is provided.
 *	This class serves as both a managed UI element and also as a Printable Provider for printing.
 * 
 */

@Copyright(value = "\r\n" + "\r\n" + "Licensed Materials - Property of Examplesoft\r\n" + "\r\n"
        + "Examplesoft Products: Modeler Common\r\n" + "\r\n" + "© Copyright Examplesoft Ltd. 2012\r\n" + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + "Schedule Contract with Examplesoft Ltd.\r\n" + "\r\n")
@SuppressWarnings("serial")
public class ManagedHTMLOutputArea extends JEditorPane implements ManagedUIElement, PrintableProvider
{
	/**
	 * Outer panel holding the scroll pane. Layout and printing both use this panel, not the editor
	 * itself.
	 */
	private ManagedBasePanel containerPanel;
	private SwingResourceProvider resources;	
	
    public ManagedHTMLOutputArea()
    {
        // Call super and wrap the output area with a scroll bar.
        super();
 
        // The editor becomes the scroll pane's view. The pane is then placed in containerPanel, so
        // the editor has no other parent.
        JScrollPane scrollPane = new JScrollPane(this);

        // Create a panel, adding the scroll bar area to a border layout that will resize.
        containerPanel = new ManagedBasePanel(new BorderLayout(1, 1));

        // The minimum and preferred sizes are applied to the container panel.
        containerPanel.setMinimumSize(new Dimension(550, 500));
        // Minimum and preferred size are both 550 x 500, so the starting size and the lower bound
        // are the same.
        containerPanel.setPreferredSize(new Dimension(550, 500));
        
        containerPanel.add(scrollPane, BorderLayout.CENTER);
 
        // The output is read only.
        setEditable(false);
    }
    
	@Override
	public void initUIElement(String id, SwingResourceProvider resources) 
	{
		setName(id);
		this.resources = resources;
	}

	@Override
	public JComponent getLayoutComponent() 
	{
        return containerPanel;
	}
	
	@Override	
	public List<JComponent> getFocusComponents() 
	{
        return new ArrayList<JComponent>(Collections.singletonList(this));
	}
	
	@Override	
	public void setData(Object data) 
	{
		// Only URL data is accepted. Any other type, including null, throws
		// UnsupportedOperationException.
		if (data instanceof URL)
		{
			try
			{
				setPage((URL)data);
			}
			catch (IOException ioException)
			{
				 // The IOException from setPage is not attached to this exception.
				 throw new UnsupportedOperationException("Invalid URL: ManagedHTMLOutputArea.setData()");
			}
		}
		else
		{
	        throw new UnsupportedOperationException("Unknown data format: ManagedHTMLOutputArea.setData()");			
		}
	}

	@Override
	public JComponent getComponent() 
	{
		return this;
	}
	
	public SwingResourceProvider getResources()
	{
		return resources;
	}
	
	@Override
	public boolean isCopy()
	{
		return true;
	}

	@Override
	public boolean hasSelection() 
	{
		return getSelectionStart() != getSelectionEnd();
	}

	@Override
	public boolean canTransfer(List<Object> data) 
	{
        // The area is read-only, so nothing can be pasted into it.
        return false;
	}

	@Override
	public List<Object> getTransferData(String operationId, boolean commit) 
	{		
	    return null;
	}

	@Override
	public void transferData(List<Object> data) 
	{
		
	}		

	@Override
	public List<Printable> getPrintables(int pagesPrinted, PageFormat pageFormat) 
	{
        List<Printable> printableComponents = new ArrayList<Printable>();
        // The container panel is printed whatever pagesPrinted or pageFormat are.
        printableComponents.add(containerPanel);
        return printableComponents;		
	}

	@Override
	public String getID() 
	{
		// The id is the component name set in initUIElement.
		return this.getName();
	}
}
