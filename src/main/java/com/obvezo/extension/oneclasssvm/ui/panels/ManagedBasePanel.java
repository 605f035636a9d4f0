/*
 * A JPanel that can also be printed: it draws its own current painting as a single page, moved to
 * the page's printable area, and reports every page index other than zero as absent.
 */
package com.obvezo.extension.oneclasssvm.ui.panels;

import com.obvezo.extension.oneclasssvm.util.Copyright;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JPanel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2017\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ManagedBasePanel extends JPanel implements Printable {

	public ManagedBasePanel(LayoutManager layoutManager) {
		super(layoutManager);
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if (pageIndex != 0)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		// Moves the origin to the printable corner so that painting starts inside the page
		// margins.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		paint(g2);
		return PAGE_EXISTS;
	}
}
