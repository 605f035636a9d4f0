// Stand-in for the host's Swing API: grid-bag layout helper for dialogs.
package com.obvezo.ui.swing.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

public final class DialogUtil {
    private DialogUtil() {
    }

    public static void addUsingGBL(Container panel, Component c, GridBagConstraints gbc, int gridx, int gridy,
            int gridwidth, int gridheight, int anchor, Insets insets) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.anchor = anchor;
        gbc.insets = insets;
        panel.add(c, gbc);
    }
}
