/*
 * A read-only text area property control whose value is its text. It is wrapped in a panel with a
 * label above and an Edit button below. initControl must run before the button or getResources is
 * used, because it stores the context they depend on and builds the label and button. Pressing the
 * button shows a Continue/Cancel warning dialog. Continue makes the text editable and disables the
 * button, and nothing locks the text again.
 */
package com.obvezo.extension.rstats.ui.swing;

import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.utilities.UIUtilities;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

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

@Copyright(value = "\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Examplesoft\r\n" +
        "\r\n" +        
        "Examplesoft Products: Modeler Common\r\n" +
        "\r\n" + 
        "© Copyright Examplesoft Ltd. 2013\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Examplesoft Ltd.\r\n" +
        "\r\n")
@SuppressWarnings("serial")
public class ManagedScoreSyntaxControl extends JTextArea implements PropertyControl
{
	// Extension UI resource keys
	private static final String editScoreSyntax = "editScoreSyntax";
	/**
	 * Resource keys for the dialog title, the warning text and the two option labels, all looked
	 * up through getResources when the button is pressed.
	 */
	private static final String editScoreSyntaxTitle = "editScoreSyntaxTitle";
	private static final String editScoreSyntaxWarning = "editScoreSyntaxWarning";
	private static final String editScoreSyntaxContinueBtn = "editScoreSyntax_Continue";
	private static final String editScoreSyntaxCancelBtn = "editScoreSyntax_Cancel";
	
	/**
	 * The panel returned by getUIComponent, laid out with the label in NORTH, the scrolled text in
	 * CENTER and the button row in SOUTH.
	 */
	private JPanel containerPanel;
	/**
	 * Stays null until initControl creates it.
	 */
	private JButton editScoreSyntaxBtn = null;
	
	/**
	 * Set in initControl, and getResources dereferences it, so calling getResources earlier throws
	 * a NullPointerException.
	 */
	private PropertyControlContext propertyControlContext;

	/**
	 * Create a new instance of this class.
	 */
	public ManagedScoreSyntaxControl() 
	{
		containerPanel = new JPanel(new BorderLayout());
        // The scroll pane wraps this text area, so it is the scroll pane, not the text area
        // itself, that is placed in the container.
        JScrollPane scrollPane = new JScrollPane(this);     
        
        // Minimum and preferred sizes are fixed at 180 by 220 pixels on the container, not on the
        // text area.
        containerPanel.setMinimumSize(new Dimension(180, 220));
        containerPanel.setPreferredSize(new Dimension(180, 220));        
        containerPanel.add(scrollPane, BorderLayout.CENTER);
	}
	
	@Override
	public void disposeControl() 
	{
		// Nothing to dispose.
	}

	@Override
	public void dataModelUpdated(DataModel dataModel) 
	{
		// This control does not respond to data model updates.
	}

	@Override
	public JComponent getUIComponent() 
	{
        return containerPanel;		
	}

	@Override
	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext)
	{
		setName(propertyName);
		this.propertyControlContext = propertyControlContext;
		setEditable(false); // Makes the textbox read only initially.
		// Alt+M moves focus to the text area, matching the M mnemonic shown on the label below.
		setFocusAccelerator('M');

		SwingResourceProvider res = getResources();
		// The label text is the resource string for "score_syntax.LABEL" followed by a colon.
		JLabel editLabel = new JLabel(res.getString("score_syntax.LABEL") + ":");
		editLabel.setDisplayedMnemonic(KeyEvent.VK_M);
		containerPanel.add(editLabel, BorderLayout.NORTH);
		
		// Create and place edit button
		editScoreSyntaxBtn = new JButton(res.getString(editScoreSyntax));
		// This action command is what ButtonsAction compares against before it shows the dialog.
		editScoreSyntaxBtn.setActionCommand(editScoreSyntax);
		editScoreSyntaxBtn.setMnemonic(KeyEvent.VK_E);
		ButtonsAction action = new ButtonsAction();
		editScoreSyntaxBtn.addActionListener(action);
		UIUtilities.fitAllComponents(editScoreSyntaxBtn);

		// Use a JPanel to right justify the button.
		JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jp.add(editScoreSyntaxBtn);
		containerPanel.add(jp, BorderLayout.SOUTH);
	}

	@Override
	public boolean isControlEnabled() 
	{
		// Reports the text area's own enabled state, and the Edit button's state is not
		// considered.
		return isEnabled();
	}	
	
	@Override
	public void setControlEnabled(boolean valueToEnable) 
	{
		setEnabled(valueToEnable);
	}

	@Override
	public Object getControlValue() 
	{
		// Returns the current text, including any edits made after the user unlocked it.
		return getText();
	}

	@Override
	public void setControlValue(Object value) 
	{
		// Values that are not Strings, including null, are ignored, and the existing text stays as
		// it was.
		if (value instanceof String)
			setText((String)value);
	}
	
	public SwingResourceProvider getResources()
	{
		// The provider is fetched from the context on every call rather than cached.
		return propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
	}
		
    /** 
     * Local ActionListener for the edit score syntax button that makes 
     * the text editable once the user confirms. 
     **/
    private class ButtonsAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e )
        {
            String cmd = e.getActionCommand();
            if (editScoreSyntax.equals(cmd))
           	{
				SwingResourceProvider res = getResources();
	
				// Get Continue/Cancel button strings.
				Object[] options = {res.getString(editScoreSyntaxContinueBtn),
						            res.getString(editScoreSyntaxCancelBtn)};
				
				// Create an Edit Score Syntax dialog warning the user about changing Score Syntax.
				int answer = JOptionPane.showOptionDialog(ManagedScoreSyntaxControl.this,
						                                  res.getString(editScoreSyntaxWarning),
							                              res.getString(editScoreSyntaxTitle),
								                          JOptionPane.OK_CANCEL_OPTION,
								                          JOptionPane.WARNING_MESSAGE,
								                          null, options, options[0]);
	
				// 0 is the index of the first option, Continue. Cancel gives 1 and closing the
				// dialog gives JOptionPane.CLOSED_OPTION (-1), and both leave the text read-only.
				if (answer == 0)
				{
					setEditable(true); // Makes the textbox editable.
					// Disabling the button means the unlock can happen only once per control
					// instance.
					editScoreSyntaxBtn.setEnabled(false);
				}            	
           	}                
        }
    }
}
