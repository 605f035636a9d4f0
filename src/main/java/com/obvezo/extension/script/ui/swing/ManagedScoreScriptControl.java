/*
 * Shows a score script as read-only text under a label, with an edit button below that unlocks
 * editing. Pressing the button opens a warning dialog; picking its first option makes the text
 * editable and disables the button, and nothing here locks it again. The property value is the
 * plain text: getControlValue returns it and setControlValue accepts only a String, ignoring
 * anything else. initControl must run before anything that reads resources, because they come
 * through the context it stores.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.utilities.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@Copyright("\r\n\r\n" + "Licensed Materials - Property of Example Corp\r\n\r\n" + "Example Products: Modeler Common\r\n\r\n" + "\u00a9 Copyright Example Corp. 2013\r\n\r\n" + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + "Schedule Contract with Example Corp.\r\n\r\n")
public class ManagedScoreScriptControl extends JTextArea implements PropertyControl {

	/**
	 * Resource keys looked up through getResources; editScoreSyntax is also the action command
	 * that ButtonsAction checks.
	 */
	private static final String editScoreSyntax="editScoreSyntax";
	private static final String editScoreSyntaxTitle="editScoreSyntaxTitle";
	private static final String editScoreSyntaxWarning ="editScoreSyntaxWarning";
	private static final String editScoreSyntaxContinueBtn="editScoreSyntax_Continue";
	private static final String editScoreSyntaxCancelBtn="editScoreSyntax_Cancel";
	private static final String SCORE_SCRIPT_LABEL = "score_script.LABEL";
	/**
	 * Holds the scroll pane in the centre and, after initControl, the label at the top and the
	 * button row at the bottom; this panel, not the text area, is the control's UI component.
	 */
	private JPanel containerPanel; 
	private JButton editScoreSyntaxBtn =  null;
	private PropertyControlContext propertyControlContext;
	
	public ManagedScoreScriptControl() {
		super();
		this.containerPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(this);
		containerPanel.setMinimumSize(new Dimension(180, 220));
		containerPanel.setPreferredSize(new Dimension(400, 260));
		containerPanel.add(scrollPane, BorderLayout.CENTER);
	}

	public void disposeControl() {
	}

	public void dataModelUpdated(DataModel dataModel) {
	}

	public JComponent getUIComponent() {
		return containerPanel;
	}

	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext) {
		setName(propertyName);
		this.propertyControlContext = propertyControlContext;
		setEditable(false);
		// M pressed with the look and feel's focus modifier moves focus to the text, matching the
		// M mnemonic shown on the label below.
		setFocusAccelerator('M');
		
		SwingResourceProvider res = getResources();
		JLabel editLabel = new JLabel(res.getString(SCORE_SCRIPT_LABEL)+":");
		editLabel.setDisplayedMnemonic('M');
		containerPanel.add(editLabel, BorderLayout.NORTH);
		
		editScoreSyntaxBtn = new JButton(res.getString(editScoreSyntax));
		editScoreSyntaxBtn.setActionCommand(editScoreSyntax);
		editScoreSyntaxBtn.setMnemonic('E');
		ButtonsAction action = new ButtonsAction();
		editScoreSyntaxBtn.addActionListener(action);
	
		UIUtilities.fitAllComponents(editScoreSyntaxBtn);
		JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jp.add(editScoreSyntaxBtn);
		containerPanel.add(jp, BorderLayout.SOUTH);
	}

	public boolean isControlEnabled() {
		return isEnabled();
	}

	public void setControlEnabled(boolean value) {
		setEnabled(value);
	}

	public Object getControlValue() {
		return getText();
	}

	public void setControlValue(Object value) {
		if (value instanceof String) {
			setText((String) value);
		}
	}

    public SwingResourceProvider getResources() {
        // Valid only after initControl has stored the context; an earlier call throws a
        // NullPointerException.
        return propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
    }
    
    private class ButtonsAction implements ActionListener{
    	@Override
    	public void actionPerformed(ActionEvent e) {
    		String cmd = e.getActionCommand();
    		if(editScoreSyntax.equals(cmd)){
    			SwingResourceProvider res = getResources();
    			Object [] options = {res.getString(editScoreSyntaxContinueBtn),
    					res.getString(editScoreSyntaxCancelBtn)};

				// Custom buttons replace the standard ones, so the result is the index of the
				// choice: 0 for continue, 1 for cancel, and CLOSED_OPTION (-1) when the dialog is
				// closed.
				int answer = JOptionPane.showOptionDialog(ManagedScoreScriptControl.this, res.getString(editScoreSyntaxWarning),
    					res.getString(editScoreSyntaxTitle),
        				JOptionPane.OK_CANCEL_OPTION,
        				JOptionPane.WARNING_MESSAGE,
        				null, //no custom Icon
        				options,
        				options[0]);
				
				// YES_OPTION equals 0, the index of the continue button, so only that choice
				// unlocks editing; disabling the button stops the warning from being offered
				// again.
				if(answer == JOptionPane.YES_OPTION ){
					ManagedScoreScriptControl.this.setEditable(true);
					editScoreSyntaxBtn.setEnabled(false);
				}
    				
    		}
    	}
    	
    }
}
