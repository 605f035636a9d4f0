// Stand-in for the host's Swing API: a dialog element the host can print.
package com.obvezo.framework.ui.swing.component;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

public interface PrintableProvider {
    List<Printable> getPrintables(int i, PageFormat format);
}
