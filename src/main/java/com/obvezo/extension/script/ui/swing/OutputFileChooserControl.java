/*
 * Edits an output file path in a text field beside a browse button and keeps the path's extension
 * in step with the chosen output type. initControl stores the context, registers this object for
 * change events from every control, then builds the components, so the context must be set before
 * initComponent reads it. The browse button and controlValueChanged both read the output type and
 * file type from the shared control values to pick a suffix resource key. The browse button opens
 * a save dialog for that suffix, while a change to either type property rewrites the extension of
 * the path already in the field.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.common.control.ControlEvent;
import com.obvezo.ui.common.control.ControlListener;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.DefaultControlPanel;
import com.obvezo.utilities.UIUtilities;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Provides an output file name field with a browse button.
 */
public class OutputFileChooserControl implements PropertyControl, ControlListener {

    /**
     * Property names and values read from the shared control values; the type values are compared
     * ignoring case.
     */
    public static final String OUTPUT_TYPE = "output_type";
    public static final String OUTPUT_TYPE_GRAPH = "Graph";
    public static final String GRAPH_OUTPUT_FILE_TYPE = "graph_output_file_type";
    public static final String TEXT_OUTPUT_FILE_TYPE = "text_output_file_type";
    public static final String OUTPUT_FILE_TYPE_HTML = "HTML";
    public static final String OUTPUT_FILE_TYPE_TEXT = "Text";
    public static final String OUTPUT_FILE_TYPE_COU = "Cou";
    public static final String FILENAME = "OutputFilename";
    public static final String OUTPUT_FILE_CHOOSER_BUTTON = "OutputFileChooserButton";
    /**
     * Path separators of both styles, used so that a dot inside a directory name is not taken as
     * an extension.
     */
    public static final char BACK_SLASH_CHAR = '\\';
    public static final char FORWARD_SLASH_CHAR = '/';
    private ActionHandler actionHandler;
    private JLabel fileNameLabel = new JLabel();
    private JTextComponent textComponent;
    private AbstractButton browseButton;
    private DefaultControlPanel mainPanel = new DefaultControlPanel("");
    private String propertyName;
    private PropertyControlContext context;

    @Override
    public void initControl(String propertyName, Properties properties, PropertyControlContext context) {
        this.context = context;
        this.propertyName = propertyName;
        ((SwingFeatureUI) context).getControlManager().addAllControlListener(this);
        initComponent();
    }

    private void initComponent() {
        this.actionHandler = new ActionHandler(context.getExtensionObjectUI());
        textComponent = UIUtilities.createTextField(getSwingResourceProvider(), FILENAME, 25);
        browseButton = UIUtilities.createButton(context.getExtensionObjectUI().getSwingResourceProvider(), OUTPUT_FILE_CHOOSER_BUTTON);
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Expects OUTPUT_TYPE and the matching file type to be set, because a null
                // property makes toString throw. For example, output type graph (in any case) with
                // graph file type html selects the HTML description and suffix keys.
                Object outputType = getSwingUiProperty(OUTPUT_TYPE);
                String outputFileType = null;
                if (outputType.toString().equalsIgnoreCase(OUTPUT_TYPE_GRAPH)) {
                    outputFileType = getSwingUiProperty(GRAPH_OUTPUT_FILE_TYPE).toString();
                } else {
                    outputFileType = getSwingUiProperty(TEXT_OUTPUT_FILE_TYPE).toString();
                }

                String description = null;
                String suffix = null;
                if (outputFileType.equalsIgnoreCase(OUTPUT_FILE_TYPE_HTML)) {
                    description = "SaveFileDialogHTMLDescription";
                    suffix = "SaveFileDialogHTMLSuffix";
                } else if (outputFileType.equalsIgnoreCase(OUTPUT_FILE_TYPE_TEXT)) {
                    description = "SaveFileDialogTextDescription";
                    suffix = "SaveFileDialogTextSuffix";
                } else { // output file type is "COU"
                    description = "SaveFileDialogCouDescription";
                    suffix = "SaveFileDialogCouSuffix";
                }

                // The dialog description and the single allowed suffix are both resolved through
                // getLabel; a null pathname leaves the field unchanged.
                String pathname = actionHandler.launchSaveFileChooser(getLabelFromSwingResourceProvider(description),
                                    new String[]{getLabelFromSwingResourceProvider(suffix)});
                if (pathname != null) {
                    setControlValue(pathname);
                }
                // Focus returns to the browse button after the dialog, whether or not a path was
                // chosen.
                browseButton.requestFocus();
            }
        });
        int row = 0;

        // Both components go on row 0 because row++ yields 0 before it increments. The text field
        // uses fill BOTH and the button uses fill NONE.
        mainPanel.addComponent(textComponent, row, 1, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST,
                mainPanel.getDefaultInsets());
        mainPanel.addComponent(browseButton, row++, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST,
                mainPanel.getDefaultInsets());
    }

    private SwingResourceProvider getSwingResourceProvider() {
        return context.getExtensionObjectUI().getSwingResourceProvider();
    }

    private String getLabelFromSwingResourceProvider(String description) {
        return getSwingResourceProvider().getLabel(description);
    }

    @SuppressWarnings("rawtypes")
    private Object getSwingUiProperty(String name) {
        return context.getExtensionObjectUI().getControlValues().getProperty(name);
    }

    protected String getTextComponentValue() {
        return textComponent.getText();
    }

    @Override
    public JComponent getUIComponent() {
        return mainPanel;
    }

    @Override
    public Object getControlValue() {
        return textComponent.getText();
    }

    @Override
    public void setControlValue(Object value) {
        textComponent.setText((String)value);
        // The cast throws ClassCastException for a non-String value. select(0, 0) leaves no text
        // selected and puts the caret at the start.
        textComponent.select(0, 0);
    }

    @Override
    public void setControlEnabled(boolean enabled) {
        fileNameLabel.setEnabled(enabled);
        textComponent.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    @Override
    public boolean isControlEnabled() {
        return false;
    }

    @Override
    public void dataModelUpdated(DataModel dataModel) {
        // Leaving the method blank
    }

    @Override
    public void disposeControl() {
        // Leaving the method blank
    }

    public void controlValueChanged(ControlEvent event) {
        // A rewrite happens only for changes to the output type or to either file type property,
        // with names matched ignoring case.
        if (event.getPropertyName().equalsIgnoreCase(OUTPUT_TYPE)
                || event.getPropertyName().equalsIgnoreCase(GRAPH_OUTPUT_FILE_TYPE)
                || event.getPropertyName().equalsIgnoreCase(TEXT_OUTPUT_FILE_TYPE)) {

            String outputType = getSwingUiProperty(OUTPUT_TYPE).toString();
            String fileType;
            if (outputType.equalsIgnoreCase(OUTPUT_TYPE_GRAPH)) {
                fileType = getSwingUiProperty(GRAPH_OUTPUT_FILE_TYPE).toString();
            } else {
                fileType = getSwingUiProperty(TEXT_OUTPUT_FILE_TYPE).toString();
            }

            // check file extension
            String value = textComponent.getText();
            String fileName = removeExtension(value);

            // An empty field stays empty, since removeExtension returns an empty string only for
            // empty input. Example: with report.txt in the field and type HTML, the result is
            // report, then a dot, then the HTML suffix resource. Any type other than HTML or Text
            // gets the Cou suffix.
            if (fileName.length() > 0) {
                String newFileName;
                if (fileName.length() > 0 && fileType.equalsIgnoreCase(OUTPUT_FILE_TYPE_HTML)) {
                    newFileName = fileName + "." + getLabelFromSwingResourceProvider("SaveFileDialogHTMLSuffix");
                } else if (fileType.equalsIgnoreCase(OUTPUT_FILE_TYPE_TEXT)) {
                    newFileName = fileName + "." + getLabelFromSwingResourceProvider("SaveFileDialogTextSuffix");
                } else {
                    newFileName = fileName + "." + getLabelFromSwingResourceProvider("SaveFileDialogCouSuffix");
                }
                // Write the renamed file directly into the text field
                textComponent.setText(newFileName);
            }
        }
    }

    private String removeExtension(String s) {
        // Cuts the text at the last dot only if that dot is not the first character and no slash
        // or backslash comes after it; a missing separator gives -1 and so passes the check.
        // Example: out/report.html becomes out/report, while data.v2/report and .profile stay
        // unchanged.
        int i = s.lastIndexOf('.');
        if (i >= 1 && s.lastIndexOf(FORWARD_SLASH_CHAR) <= i && s.lastIndexOf(BACK_SLASH_CHAR) <= i) {
            return s.substring(0, i);
        }
        return s;
    }


    public void controlSelectionChanged(ControlEvent event) {
        // left blank; not required now
    }
}
