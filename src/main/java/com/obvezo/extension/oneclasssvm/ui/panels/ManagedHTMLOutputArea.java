/*
 * A read-only HTML viewer for the framework's managed UI elements. The constructor wraps the pane
 * in a scroll pane inside a ManagedBasePanel. That panel, not the pane, is handed out for layout
 * and for printing, so printing goes through ManagedBasePanel.print and yields one page. Content
 * arrives only as a URL through setData, and any other input throws. The transfer methods report
 * copy support and a selection but carry no data.
 */
package com.obvezo.extension.oneclasssvm.ui.panels;

import com.obvezo.extension.oneclasssvm.util.Copyright;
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

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2017\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ManagedHTMLOutputArea extends JEditorPane implements ManagedUIElement, PrintableProvider {
	
    private ManagedBasePanel containerPanel;
    private SwingResourceProvider resources;

    public ManagedHTMLOutputArea() {
        // Building the scroll pane makes this pane its viewport view, so only the wrapping panel
        // needs adding to a layout.
        JScrollPane areaScrollPane = new JScrollPane(this);
        this.containerPanel = new ManagedBasePanel(new BorderLayout(1, 1));
        this.containerPanel.setMinimumSize(new Dimension(550, 500));
        this.containerPanel.setPreferredSize(new Dimension(1500, 800));
        // setSize gives the panel 1500x800 before any layout manager sizes it.
        this.containerPanel.setSize(new Dimension(1500, 800));
        this.containerPanel.add(areaScrollPane, BorderLayout.CENTER);
        this.setEditable(false);
    }

    @Override
    public void initUIElement(String id, SwingResourceProvider resourceProvider) {
        // getID later returns this name, so the id passed here is the one the framework sees.
        this.setName(id);
        this.resources = resourceProvider;
    }

    @Override
    public JComponent getLayoutComponent() {
        return containerPanel;
    }

    @Override
    public List<JComponent> getFocusComponents() {
        // Collections.singletonList is immutable, so it is copied into an ArrayList to give
        // callers a list they can change.
        return new ArrayList(Collections.singletonList(this));
    }

    @Override
    public void setData(Object data) {
        if (data instanceof URL) {
            try {
                // setPage loads the document from the URL, and a failed load is rethrown as an
                // unchecked UnsupportedOperationException.
                this.setPage((URL)data);
            } catch (IOException e) {
                throw new UnsupportedOperationException("Invalid URL: " + "ManagedHTMLOutputArea.setData()");
            }
        } else {
            throw new UnsupportedOperationException("Unknown data format: " + "ManagedHTMLOutputArea.setData()");
        }
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public SwingResourceProvider getResources() {
        return this.resources;
    }

    @Override
    public boolean isCopy() {
        return true;
    }

    @Override
    public boolean hasSelection() {
        return true;
    }

    @Override
    public boolean canTransfer(List<Object> toTransfer) {
        return true;
    }

    @Override
    public List<Object> getTransferData(String transferType, boolean isCut) {
        return null;
    }

    @Override
    public void transferData(List<Object> toTransfer) {

    }
    
    @Override
    public List<Printable> getPrintables(int pageIndex, PageFormat pageFormat) {
        List printableComponents = new ArrayList();
        // The wrapping panel is printed rather than this pane, and the same single panel comes
        // back for any pageIndex or pageFormat.
        printableComponents.add(this.containerPanel);
        return printableComponents;
    }

    @Override
    public String getID() {
        return this.getName();
    }

}
