/*
 * Shows an HTML page read-only inside a scroll pane held by a fixed 550 by 500 panel, and hands
 * that panel, not the editor itself, to layout and to printing. Content arrives only as a URL
 * through setData, which loads it with setPage; any other data type, or a load that fails, becomes
 * an UnsupportedOperationException. The transfer queries answer true for copy, selection and any
 * data, while the two transfer calls do nothing.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.extension.oneclasssvm.ui.panels.ManagedBasePanel;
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

/*
 * HTML Output Results Panel
 */

public class ManagedHTMLOutputArea extends JEditorPane implements ManagedUIElement, PrintableProvider {

	/**
	 * Wraps the scroll pane; getLayoutComponent and getPrintables both return it, so the editor is
	 * only reached through its viewport.
	 */
	private ManagedBasePanel containerPanel;

	private SwingResourceProvider resources;

	public ManagedHTMLOutputArea() {
		super();

		JScrollPane scrollPane = new JScrollPane(this);
		this.containerPanel =
				new ManagedBasePanel(new BorderLayout(1, 1));

		containerPanel.setMinimumSize(new Dimension(550, 500));
		containerPanel.setPreferredSize(new Dimension(550, 500));
		containerPanel.add(scrollPane, BorderLayout.CENTER);

		// Read-only, so the loaded page can be viewed and selected but not typed into.
		setEditable(false);
	}

	public void initUIElement(String id, SwingResourceProvider resources) {
		setName(id);
		this.resources = resources;
	}

	public JComponent getLayoutComponent() {
		return containerPanel;
	}

	public List<JComponent> getFocusComponents() {
		// Returns a fresh mutable list holding just this editor, so callers can add to it without
		// touching a shared singleton.
		return new ArrayList<JComponent>(Collections.singletonList(this));
	}

	public void setData(Object data) {
		if (data instanceof URL) {
			try {
				super.setPage((URL) data);
			}
			catch (IOException e) {
				// The IOException from setPage is dropped; callers only see this unchecked
				// exception with a fixed message.
				throw new UnsupportedOperationException("Invalid URL: ManagedHTMLOutputArea.setData()");
			}
		}
		else {
			throw new UnsupportedOperationException("Unknown data format: ManagedHTMLOutputArea.setData()");
		}
	}

	public JComponent getComponent() {
		return this;
	}

	public SwingResourceProvider getResources() {
		return this.resources;
	}

	public String getID() {
		return getName();
	}

	public boolean isCopy() {
		return true;
	}

	public boolean hasSelection() {
		return true;
	}

	public boolean canTransfer(List<Object> data) {
		return true;
	}

	public List<Object> getTransferData(String operation, boolean supported) {
		// Not Used
		return null;
	}

	public void transferData(List<Object> data) {
		// Not Used
	}

	/**
	 * A new one-element list is built on each call; the measurement unit and page format are not
	 * used.
	 */
	public List<Printable> getPrintables(int measurementUnit, PageFormat format) {
		List<Printable> printableComponents =
			new ArrayList<Printable>();
		printableComponents.add(this.containerPanel);

		return printableComponents;
	}
}
