package com.obvezo.extension.stb.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Static helpers that build Swing components from resource keys. Every method other than the
 * provider accessors throws NullPointerException until setSwingResourceProvider has been given a
 * provider.
 */
public class UIHelper {

    /*
     * The SWING resource provider
     */
    private static SwingResourceProvider swingResourceProvider;

    /**
     * @return the SwingResourceProvider in use
     */
    public static SwingResourceProvider getSwingResourceProvider() {
		return swingResourceProvider;
	}

	/**
	 * Sets the resource provider; only the first one set is kept.
	 */
	public static void setSwingResourceProvider(SwingResourceProvider swingResourceProvider) {
		// The first non-null provider wins and later ones are ignored. Passing null leaves the
		// field null, so a later call can still set it.
		if (UIHelper.swingResourceProvider == null) {
			UIHelper.swingResourceProvider = swingResourceProvider;
		}
	}
	
	/**
	 * Obtain the text of a string resource.
	 * 
	 * @param resourceKey the resource key.
	 * @return the text of the string resource.
	 */
	public static String getText(String resourceKey)
	{
		return swingResourceProvider.getString(resourceKey);
	}
	/**
	 * Obtain an image icon from an image resource file.<br>
	 * The resource image file must be packaged as part of the extension.
	 * 
	 * @param path the path to the image resource.
	 * @return created image icon.
	 */
	public static ImageIcon createIcon(String path)
	{
	    // A null URL from the provider makes the ImageIcon constructor throw NullPointerException.
	    URL url = swingResourceProvider.getImageURL(path);
		return new ImageIcon(url);
	}

	/**
	 * Obtain an image from an image resource file.<br>
	 * The resource image file must be packaged as part of the extension.
	 * 
	 * @param path the path to the image resource.
	 * @return the image.
	 */
	public static Image createImage(String path)
	{
	    // Toolkit images load lazily, so width and height may not be known yet when this returns.
	    final Toolkit tk = Toolkit.getDefaultToolkit();
	    final URL url = swingResourceProvider.getImageURL(path);
		return tk.createImage(url);
	}

	/**
	 * Create a radio button that is initialized from the resource key provided.
	 * 
	 * @param resourceKey the key for the localized information for the radio button
	 * @return JRadioButton
	 */
	public static AbstractButton createRadioButton(String resourceKey)
	{
		AbstractButton button = new JRadioButton(swingResourceProvider.getLabel(resourceKey));
		// Each add helper returns the component it was given, so these casts keep the original
		// type.
		button = addAccessKey(button, resourceKey);
		button = (AbstractButton) addTooltip(button, resourceKey);
		button = (AbstractButton) addDescription(button, resourceKey);
		return button;
	}

	/**
	 * Create a check box that is initialized from the resource key provided.
	 * 
	 * @param resourceKey the key for the localized information for the check box
	 * @return JCheckBox
	 */
	public static JCheckBox createCheckBox(String resourceKey)
	{
		JCheckBox checkBox = new JCheckBox(swingResourceProvider.getLabel(resourceKey));
		checkBox = (JCheckBox) addAccessKey(checkBox, resourceKey);
		checkBox = (JCheckBox) addTooltip(checkBox, resourceKey);
		checkBox = (JCheckBox) addDescription(checkBox, resourceKey);
		return checkBox;
	}
	
	/**
	 * Create a JLabel that is initialized from the resource key provided.
	 * 
	 * @param resourceKey the key for the localized information for the label
	 * @return JLabel
	 */
	public static JLabel createLabel(String resourceKey)
	{
		JLabel label = new JLabel(swingResourceProvider.getLabel(resourceKey));
		
		label = addAccessKey(label, resourceKey);
		
		label = (JLabel) addTooltip(label, resourceKey);
		label = (JLabel) addDescription(label, resourceKey);
		
		return label;
	}
	
	/**
	 * Create a new TextField with the width specified.  The tooltip and accessible name are set on the TextField.
	 * 
	 * @return the text field
	 */
	public static JTextComponent createTextField(String resourceKey, int width)
	{
		// No label text or access key is set. The width is a column count, not pixels.
		JTextComponent textComponent = new JTextField(width);
		
        // set the tool tip text
		textComponent = (JTextComponent) addTooltip(textComponent, resourceKey);
        
        // add the description
		textComponent = (JTextComponent) addDescription(textComponent, resourceKey);
		
		return textComponent;
	}
	
	/**
	 * Create a new ComboBox with the width specified.  The tooltip and accessible name are set on the ComboBox.
	 * 
	 * @return the combo box
	 */
	@SuppressWarnings("rawtypes")
	public static JComboBox createComboBox(String resourceKey, int width)
	{
		JComboBox comboBox = new JComboBox();
		// Sets the width and a height of 5 pixels directly; a layout manager may later replace
		// this size.
		comboBox.setSize(width, 5) ;
		comboBox = (JComboBox) addTooltip(comboBox, resourceKey);
		comboBox = (JComboBox) addDescription(comboBox, resourceKey);
		return comboBox;
	}
	
	/**
	 * This method is a convenience method for creating a button that is initialized from
	 * the resource key provided.
	 * 
	 * @param resourceKey the key for the localized information for the button
	 * 
	 * @return the button
	 */
	public static JButton createButton(String resourceKey)
	{
		AbstractButton button = new JButton();
		button.setFocusable(true);
		button.setText(swingResourceProvider.getLabel(resourceKey));
		// The resource key doubles as the action command, so listeners can tell buttons apart by
		// key.
		button.setActionCommand(resourceKey);
		
		// Return values are ignored here because the helpers change the button in place.
		addAccessKey(button, resourceKey);
		
		addTooltip(button, resourceKey);
		
		return (JButton) addDescription(button, resourceKey);
	}
	
	/**
	 * This method is a convenience method for creating a button with an icon that is initialized from
	 * the resource key provided.
	 * 
	 * @param resourceKey the key for the localized information for the button
	 * 
	 * @return the button
	 */
	public static JButton createIconButton(String resourceKey)
	{
		final AbstractButton button = new JButton();
		button.setFocusable(true);
		// The resource key is used as the image path, and the button gets no text.
		button.setIcon(createIcon(resourceKey));
		button.setActionCommand(resourceKey);
		
		addAccessKey(button, resourceKey);
		
		addTooltip(button, resourceKey);
		
		return (JButton) addDescription(button, resourceKey);
	}
	
	public static JComponent addTooltip(JComponent component, String resourceKey)
	{
		// A null tooltip from the provider leaves any existing tooltip unchanged.
		final String tooltip = swingResourceProvider.getTooltip(resourceKey);
		if (tooltip != null){
			component.setToolTipText(tooltip);
		}
		return component;
	}
	
	public static JComponent addDescription(JComponent component, String resourceKey) {
		final String description = swingResourceProvider.getDescription(resourceKey);
		if (description != null){
			// The description becomes the accessible name, not the accessible description.
			component.getAccessibleContext().setAccessibleName(description);
		}
		return component;
	}
	
	public static JLabel addAccessKey(JLabel label, String resourceKey)
	{
		// The value is used as a key code; null means no access key is set.
		final Integer mnemonic = swingResourceProvider.getAccessKey(resourceKey);
		if (mnemonic != null) {
			label.setDisplayedMnemonic(mnemonic.intValue());
		}
		return label;
	}
	
	public static AbstractButton addAccessKey(AbstractButton button, String resourceKey)
	{
		final Integer mnemonic = swingResourceProvider.getAccessKey(resourceKey);
		if (mnemonic != null) {
			button.setMnemonic(mnemonic.intValue());
		}
		return button;
	}
}
