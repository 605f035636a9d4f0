/*
 * Shows a property value in a read-only, scrollable text area that the user can unlock for editing
 * only after confirming a warning dialog. The constructor places the area in a scroll pane inside
 * containerPanel, which is what the framework lays out. initControl must run next: it stores the
 * context that getResources reads, and it adds the label above and the edit button below. Clicking
 * the edit button runs ButtonsAction, which on Continue makes the text editable and disables the
 * button, so the unlock happens at most once and nothing here locks the text again.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.utilities.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ManagedScoreSyntaxControl extends JTextArea implements PropertyControl {

    /**
     * Resource keys for the button, dialog title, warning text and the two dialog choices;
     * editScoreSyntax also serves as the button's action command, which ButtonsAction checks.
     */
    private static final String editScoreSyntax = "editScoreSyntax";             
    private static final String editScoreSyntaxTitle = "editScoreSyntaxTitle";     
    private static final String editScoreSyntaxWarning = "editScoreSyntaxWarning";    
    private static final String editScoreSyntaxContinueBtn = "editScoreSyntax_Continue";
    private static final String editScoreSyntaxCancelBtn = "editScoreSyntax_Cancel";
    private JPanel containerPanel;
    private JButton editScoreSyntaxBtn = null; 
    private PropertyControlContext propertyControlContext ;
    

    public ManagedScoreSyntaxControl() {
        super();
        containerPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(this);
        // The size is set on the panel, not on the text area, because getUIComponent hands the
        // panel to the layout.
        containerPanel.setMinimumSize(new Dimension(180, 220));
        containerPanel.setPreferredSize(new Dimension(180, 220));
        containerPanel.add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public void disposeControl() {

    }

    @Override
    public void dataModelUpdated(DataModel dataModel) {

    }

    @Override
    public JComponent getUIComponent() {
        return containerPanel;
    }

    @Override
    public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext) {
        setName(propertyName);
        this.propertyControlContext = propertyControlContext;
        // Starts read-only; only a confirmed ButtonsAction makes it editable. Alt+M moves focus
        // here, matching the M mnemonic shown on the label.
        this.setEditable(false);
        this.setFocusAccelerator('M');
        
        SwingResourceProvider res = getResources();
        JLabel editLabel = new JLabel(res.getString("score_syntax.LABEL") + ":");
        editLabel.setDisplayedMnemonic(KeyEvent.VK_M);
        containerPanel.add(editLabel, BorderLayout.NORTH);

        editScoreSyntaxBtn = new JButton(res.getString(editScoreSyntax));
        editScoreSyntaxBtn.setActionCommand(editScoreSyntax);
        editScoreSyntaxBtn.setMnemonic(KeyEvent.VK_E);
        ButtonsAction action = new ButtonsAction();
        editScoreSyntaxBtn.addActionListener(action);
        UIUtilities.fitAllComponents(editScoreSyntaxBtn);

        
        JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jp.add(editScoreSyntaxBtn);
        containerPanel.add(jp, BorderLayout.SOUTH);

    }

    @Override
    public boolean isControlEnabled() {
        return this.isEnabled();
    }

    @Override
    public void setControlEnabled(boolean enabled) {
        // Only the text area is enabled or disabled; the edit button keeps its own state.
        this.setEnabled(enabled);
    }

    @Override
    public Object getControlValue() {
        return getText();
    }

    @Override
    public void setControlValue(Object value) {
        // A null or non-String value is ignored and the current text stays.
        if (value instanceof String){
           setText((String)value);
        }
    }

    public SwingResourceProvider getResources() {
        // Works only after initControl has stored the context; before that the field is null and
        // this throws NullPointerException.
        return propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
    }
    
    /**
     * Controller for property control.
     */
    private class ButtonsAction implements ActionListener {


        @Override
        public void actionPerformed(ActionEvent e) {
            final String cmd = e.getActionCommand();

            if (editScoreSyntax.equals(cmd)) {
               
                SwingResourceProvider res = getResources();
                final Object[] options = new Object[] { res.getString(editScoreSyntaxContinueBtn),res.getString(editScoreSyntaxCancelBtn)};
                // With custom options, showOptionDialog returns the index of the chosen button.
                // Continue is index 0, which equals YES_OPTION. Cancel gives 1 and closing the
                // window gives CLOSED_OPTION (-1), and both leave the text read-only.
                int answer = JOptionPane.showOptionDialog(ManagedScoreSyntaxControl.this,
                        res.getString(editScoreSyntaxWarning),
                        res.getString(editScoreSyntaxTitle),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        options[0]);
                if (answer==JOptionPane.YES_OPTION){
                    ManagedScoreSyntaxControl.this.setEditable(true);
                    editScoreSyntaxBtn.setEnabled(false);
                }     
            }
        }
    }

}
