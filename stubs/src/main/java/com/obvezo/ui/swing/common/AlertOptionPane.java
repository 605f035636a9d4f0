// Stand-in for the host's Swing API: a modal OK/Cancel sub-dialog around a panel.
package com.obvezo.ui.swing.common;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.ui.common.control.ControlManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class AlertOptionPane {
    private AlertOptionPane() {
    }

    /** Shows the panel in a modal dialog; returns JOptionPane.OK_OPTION or CANCEL_OPTION. */
    public static int showSubDialog(Component parent, JPanel content, String title, AlertOptionType options,
            SwingResourceProvider resources, ControlManager controlManager, Object unused7, Object unused8,
            String helpId, String extensionId, List<Object> focusableComponents) {
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        if (owner == null && parent instanceof Window) {
            owner = (Window) parent;
        }
        JDialog dialog = new JDialog(owner, title, JDialog.ModalityType.APPLICATION_MODAL);
        int[] result = {JOptionPane.CANCEL_OPTION};
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            result[0] = JOptionPane.OK_OPTION;
            dialog.dispose();
        });
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        Component first = firstFocus(focusableComponents);
        if (first != null) {
            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowOpened(java.awt.event.WindowEvent e) {
                    first.requestFocusInWindow();
                }
            });
        }
        dialog.setVisible(true);
        return result[0];
    }

    private static Component firstFocus(List<Object> focusable) {
        if (focusable == null || focusable.isEmpty()) {
            return null;
        }
        Object o = focusable.get(0);
        if (o instanceof ButtonGroup) {
            for (Enumeration<AbstractButton> e = ((ButtonGroup) o).getElements(); e.hasMoreElements();) {
                AbstractButton b = e.nextElement();
                if (b.isSelected()) {
                    return b;
                }
            }
            return null;
        }
        return o instanceof Component ? (Component) o : null;
    }
}
