/*
 * Modal dialog in which the user picks a geographic density and a time interval, and which shows a
 * field name built as "STB_" plus the chosen short names joined by "_". The constructor only sets
 * the title, so initDialog must run before the three-argument setVisible; initDialog fills the
 * parallel description and short-name vectors and creates the combos and models. The
 * three-argument setVisible switches the time combo between its two models by mode, preselects
 * entries parsed from an existing name, refreshes the label and shows the dialog. OK copies the
 * two combo indices and the label text into fields that the getters return, and Cancel resets them
 * to -1 and null.
 */
package com.obvezo.extension.stb.ui.swing;

import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.extension.stb.util.DefaultUIPeer;
import com.obvezo.extension.stb.util.UIHelper;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The combo indices are used directly as positions in the short-name vectors. So each description
 * vector and its short-name vector must keep the same order and length, or the field name will not
 * match what the combo shows.
 */
@Copyright("\r\n\r\n" + 
    "Licensed Materials - Property of Example Vendor\r\n\r\n" + 
    "Example Vendor Products: Modeler Common\r\n\r\n" + 
    "\u00a9 Copyright Example Vendor 2013\r\n\r\n" + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
    "Schedule Contract with Example Vendor.\r\n\r\n")
public class DefineSTBDensityDialog extends JDialog {
    /** Constructs the STB density dialog
     * @param uiPeer    The UI peer to use
     * @param component    The parent dialog
     */
    public DefineSTBDensityDialog(DefaultUIPeer uiPeer, Container component) {
        // The parent must be a Dialog, or the cast throws ClassCastException. Because the dialog
        // is modal, showing it blocks the caller until OK or Cancel hides it, so the caller can
        // read the getters as soon as setVisible returns.
        super((Dialog)component, true); // create a modal dialog
        this.uiPeer = uiPeer;
        
        String dialogTitle = UIHelper.getText("define_stb_density.LABEL");
        setTitle(dialogTitle);
    }

    /**
     * Builds a two-row panel with the density controls above and the buttons below. It must run
     * before the three-argument setVisible, which dereferences the time combo and both models
     * created in initMainControls.
     */
    public void initDialog() {
        JPanel mainPanel = new JPanel();
        
        mainPanel.setLayout(new GridBagLayout());
        
        JPanel densityPanel = initMainControls();
                
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;

        mainPanel.add(densityPanel, gbc);
                
        JPanel buttonsPanel = initButtonControls();
        
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.SOUTH;
        // The 30-pixel top inset is the only gap between the control rows and the button row.
        gbc.insets = new Insets(30, 0, 0, 0);
        
        mainPanel.add(buttonsPanel, gbc);
        
        add(mainPanel);
        
        // Setting the same minimum and preferred size before pack keeps the dialog at 300 by 184
        // pixels when it first opens, whatever the label widths.
        setMinimumSize(new Dimension(300, 184));  
        setPreferredSize(new Dimension(300, 184));

        pack();
    }
    
    /** 
     * Returns the UI peer assigned to this dialog
     * @return  the UI peer
     */
    public DefaultUIPeer getUIPeer() {
        return uiPeer;
    }
    
    /**
     * Returns selected Geo Hash index
     * 
     * @return  Selected Geo Hash index
     */
    public int getSelectedGeoHashIdx() {
        // Stays -1 until OK is pressed and goes back to -1 after Cancel. Its value is a position
        // in the geographic density list.
        return selectedGeoHashIdx;
    }
    
    /**
     * Returns selected Time Interval index
     * 
     * @return  Selected Time Interval index
     */
    public int getSelectedTimeIntervalIdx() {
        // Stays -1 until OK is pressed and goes back to -1 after Cancel. The index refers to
        // whichever time list was active at that moment: the individual list has three extra
        // leading entries, so the same number means a different interval in each mode.
        return selectedTimeIntervalIdx;
    }

    /**
     * Returns selected Field Name
     * 
     * @return  Selected Field Name
     */
    public String getSelectedFieldName() {
        // Null until OK is pressed and again after Cancel; otherwise it is the label text that was
        // shown when OK was pressed.
        return selectedFieldNameStr;
    }
    
    /**
     * Displays the dialog on the screen.  If true, the dialog is made visible.
     * 
     * @param visible    Indicates if the dialog should be made visible
     * @param geohash    STB Node Geo Hash chars
     * @param isHangoutsMode Indicates if Location Density mode is HangOut(true) or Individual(false)
     */ 
    public void setVisible(boolean visible, String geohash, boolean isHangoutsMode) {
        // The flag must be stored first, because the short-name lookup further down and in
        // updateSTBDensity both choose their vector from it.
        this.isHangoutsMode = isHangoutsMode;
        
        // Update comboboxes always (synchronize with Location Density mode)
        timeIntervalCombo.setModel(isHangoutsMode ? hoTimeIntervalCBModel : indTimeIntervalCBModel);
        
        // Check parameters
        if (geohash != null) {
            // Delimiters are not returned and runs of "_" give no empty tokens, so the name needs
            // at least three non-empty parts, or nextToken throws NoSuchElementException. For
            // example, "STB_a_b" yields the geo token "a" and the time token "b".
            StringTokenizer strTokenizer = new StringTokenizer(geohash, "_", false);
            
            // Skip output fields name
            strTokenizer.nextToken();
            
            // Get next 2 tokens
            String geoDensityToken = strTokenizer.nextToken();
            String timeIntervalToken = strTokenizer.nextToken();

            // indexOf compares with equals. An unknown token gives -1, so the combo keeps its
            // current selection rather than being cleared.
            int geoDensityIndex = geoDensityShortNames.indexOf(geoDensityToken);
            if (geoDensityIndex >= 0 && geoDensityIndex < geoDensityCombo.getItemCount()) {
                geoDensityCombo.setSelectedIndex(geoDensityIndex);
            }

            // The token is looked up in the list for the current mode because positions differ
            // between modes. The first hangouts entry (day) is at index 0 there but at index 3 in
            // the individual list, after the three longer ranges.
            int timeIntervalIndex = isHangoutsMode ? hoTimeIntervalShortNames.indexOf(timeIntervalToken) : indTimeIntervalShortNames.indexOf(timeIntervalToken);
            if (timeIntervalIndex >= 0 && timeIntervalIndex < timeIntervalCombo.getItemCount()) {
                timeIntervalCombo.setSelectedIndex(timeIntervalIndex);
            }
        }
        // Runs even when geohash is null, so the label reflects the model that was just swapped
        // in.
        updateSTBDensity();

        // The parent's single-argument setVisible does the actual showing; with a modal dialog it
        // returns only after a button hides the window.
        super.setVisible(visible);
    }
    
    /**
     * Fills every description and short-name vector first, then builds both time models from them
     * and lays out three rows: geo density, time interval and the resulting field name.
     */
    private JPanel initMainControls() {
        JPanel densityPanel = new JPanel();
        
        initGeoDensityDescriptions();
        initGeoDensityShortNames();
        // False makes the individual lists start with the three long-range entries before the
        // twenty shared ones; the hangouts lists receive only the shared twenty.
        initTimeIntervalDescriptions(false);
        initTimeIntervalShortNames(false);
        
        // Two models are kept so that setVisible can swap between them without rebuilding. The
        // individual one is installed first, matching the default value of isHangoutsMode.
        indTimeIntervalCBModel = new DefaultComboBoxModel(indTimeIntervalDescriptions);
        hoTimeIntervalCBModel = new DefaultComboBoxModel(hoTimeIntervalDescriptions);
        
        GridBagLayout densityLayout = new GridBagLayout();
        densityPanel.setLayout(densityLayout);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        // An 8-pixel bottom inset separates the rows; the label column has no left inset.
        gbc.insets = new Insets(0, 0, 8, 0);
        
        // Geo Density Label
        JLabel geoDensityLabel = UIHelper.createLabel(GEO_DENSITY);

        // Geo Density Combo Box with labels
        geoDensityCombo = UIHelper.createComboBox(GEO_DENSITY, 50);
        // Links the label to the combo for mnemonic and accessibility handling.
        geoDensityLabel.setLabelFor(geoDensityCombo);
        geoDensityCombo.setModel(new DefaultComboBoxModel(geoDensityDescriptions));
        
        // Place components
        densityPanel.add(geoDensityLabel, gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 10, 8, 0);
        densityPanel.add(geoDensityCombo, gbc);
        // Every selection change rebuilds the field-name label, so the label always reflects the
        // current combo pair.
        geoDensityCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateSTBDensity();
            }
        });
        
        // Time Interval Label
        JLabel timeIntervalLabel = UIHelper.createLabel(TIME_INTERVAL);
        
        // Time Interval Combo Box with labels
        timeIntervalCombo = UIHelper.createComboBox(TIME_INTERVAL, 50);
        timeIntervalLabel.setLabelFor(timeIntervalCombo);
        // Starts in individual mode; setVisible replaces the model on each show.
        timeIntervalCombo.setModel(indTimeIntervalCBModel);
        
        // Place components
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 8, 0);
        densityPanel.add(timeIntervalLabel, gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 10, 8, 0);
        densityPanel.add(timeIntervalCombo, gbc);
        timeIntervalCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateSTBDensity();
            }
        });
        
        // Field Name Label
        JLabel fieldNameLabel = UIHelper.createLabel(FIELD_NAME);

        // Selected Field Name label
        fieldNameLabel.setLabelFor(selectedFieldName);
        
        // Place components
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.NONE;
        // The last row has no bottom inset, since the button panel supplies its own gap.
        gbc.insets = new Insets(0, 0, 0, 0);
        densityPanel.add(fieldNameLabel, gbc);

        gbc.gridx = 1;
        gbc.insets = new Insets(0, 10, 0, 0);
        // The field name is a plain label, so the user cannot edit it; it is derived only from the
        // two combo selections.
        densityPanel.add(selectedFieldName, gbc);

        // Update Name
        updateSTBDensity();
        
        return densityPanel;
    }
    
    /**
     * Lays out OK, Cancel and Help in a single row. All three are given the same width, which is
     * the widest button text in pixels plus 20, and a height of 24.
     */
    private JPanel initButtonControls() {
        JPanel buttonsPanel = new JPanel();
                
        buttonsPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        
        okButton = UIHelper.createButton(OK);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies the indices before hiding, so the caller sees the values that were
                // current when the button was pressed.
                selectedGeoHashIdx = geoDensityCombo.getSelectedIndex();
                selectedTimeIntervalIdx = timeIntervalCombo.getSelectedIndex();
                selectedFieldNameStr = selectedFieldName.getText();
                // This single-argument call goes to the inherited setVisible, not the
                // three-argument overload, so no re-parsing or refresh happens when the dialog is
                // hidden.
                setVisible(false);
            }
        });

        cancelButton = UIHelper.createButton(CANCEL);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The values -1 and null tell the caller the dialog was cancelled. They also clear
                // any values kept from an earlier OK on the same instance.
                selectedGeoHashIdx = -1;
                selectedTimeIntervalIdx = -1;
                selectedFieldNameStr = null;
                setVisible(false);
            }
        });
        
        helpButton = UIHelper.createButton(HELP);
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doHelp();
            }
        });
        
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        buttonsPanel.add(okButton, c);
        
        // Each gridx++ moves to the next column. The 5-pixel left inset, set once, applies to both
        // Cancel and Help.
        c.gridx++;
        c.insets = new Insets(0, 5, 0, 0);
        buttonsPanel.add(cancelButton, c);
        
        c.gridx++;
        buttonsPanel.add(helpButton, c);
        
        ArrayList buttonsList = new ArrayList();
        buttonsList.add(okButton.getText());
        buttonsList.add(cancelButton.getText());
        buttonsList.add(helpButton.getText());
        
        // For example, if the widest text measures 60 pixels, every button becomes 80 by 24.
        int longestStringLen = getLongestStringLength(buttonsList);
        
        // Manually set button width and height:
        int preferredButtonWidth = longestStringLen + 20;
        okButton.setMinimumSize(new Dimension(preferredButtonWidth, 24));
        okButton.setPreferredSize(new Dimension(preferredButtonWidth, 24));
        cancelButton.setMinimumSize(new Dimension(preferredButtonWidth, 24));
        cancelButton.setPreferredSize(new Dimension(preferredButtonWidth, 24));
        helpButton.setMinimumSize(new Dimension(preferredButtonWidth, 24));
        helpButton.setPreferredSize(new Dimension(preferredButtonWidth, 24));
        
        return buttonsPanel;
    }
    
    /**
     * Returns the largest pixel width of the given strings in the dialog's font, or 0 for an empty
     * list. When the dialog has no font yet, it falls back to the look-and-feel "Table.font".
     */
    private int getLongestStringLength(List strsList) {
        int longestStringLen = 0;
        Font font = getFont();
        
        // If there is no font set, try to get the default:
        if (font == null) {
            font = UIManager.getFont("Table.font");
        }
        
        for (Iterator it = strsList.iterator(); it.hasNext();) {
            String str = (String) it.next();
            longestStringLen = Math.max(longestStringLen,
                    getFontMetrics(font).stringWidth(str));
        }
        
        return longestStringLen;
    }
    
    /**
     * Rebuilds the label from the two selected indices. An index of -1 or one beyond its
     * short-name vector contributes an empty string, so with no selection in either combo the
     * label reads "STB__".
     */
    private void updateSTBDensity() {
        int geoDensityIndex = geoDensityCombo.getSelectedIndex();

        String geoDensityStr = "";
        if ((geoDensityIndex >= 0) && (geoDensityIndex < geoDensityShortNames.size())) {
            geoDensityStr = (String)geoDensityShortNames.get(geoDensityIndex);
        }

        String timeIntervalStr = "";
        int timeIntervalIndex = timeIntervalCombo.getSelectedIndex();
        // This vector must be the one for the model currently shown in timeIntervalCombo;
        // setVisible keeps the model and the flag in step.
        Vector timeIntervalShortNames = isHangoutsMode ? hoTimeIntervalShortNames : indTimeIntervalShortNames;
        if ((timeIntervalIndex >= 0) && (timeIntervalIndex < timeIntervalShortNames.size())) {
            timeIntervalStr = (String)timeIntervalShortNames.get(timeIntervalIndex);
        }

        // For example, if geo index 2 maps to short name "g" and time index 0 maps to "t", the
        // label becomes "STB_g_t".
        selectedFieldName.setText("STB_" + geoDensityStr + "_" + timeIntervalStr);
    }
    
    /**
     * Adds 15 entries in order. Position i must describe the short name at position i of
     * geoDensityShortNames.
     */
    private void initGeoDensityDescriptions() {
        geoDensityDescriptions.add(UIHelper.getText("GH1_DESCRIPTION"));
        geoDensityDescriptions.add(UIHelper.getText("GH2_DESCRIPTION"));
        geoDensityDescriptions.add(UIHelper.getText("GH3_DESCRIPTION"));
        geoDensityDescriptions.add(UIHelper.getText("GH4_DESCRIPTION"));
        geoDensityDescriptions.add(UIHelper.getText("GH5_DESCRIPTION"));
        geoDensityDescriptions.add(UIHelper.getText("GH6_DESCRIPTION"));
        geoDensityDescriptions.add(UIHelper.getText("GH7_DESCRIPTION"));
        geoDensityDescriptions.add(UIHelper.getText("GH8_DESCRIPTION"));
        geoDensityDescriptions.add(UIHelper.getText("GH9"));
        geoDensityDescriptions.add(UIHelper.getText("GH10"));
        geoDensityDescriptions.add(UIHelper.getText("GH11"));
        geoDensityDescriptions.add(UIHelper.getText("GH12"));
        geoDensityDescriptions.add(UIHelper.getText("GH13"));
        geoDensityDescriptions.add(UIHelper.getText("GH14"));
        geoDensityDescriptions.add(UIHelper.getText("GH15"));
    }
    
    /**
     * Adds 15 short names in the same order as the descriptions, so a combo index maps straight to
     * a name part.
     */
    private void initGeoDensityShortNames() {
        geoDensityShortNames.add(UIHelper.getText("GH1"));
        geoDensityShortNames.add(UIHelper.getText("GH2"));
        geoDensityShortNames.add(UIHelper.getText("GH3"));
        geoDensityShortNames.add(UIHelper.getText("GH4"));
        geoDensityShortNames.add(UIHelper.getText("GH5"));
        geoDensityShortNames.add(UIHelper.getText("GH6"));
        geoDensityShortNames.add(UIHelper.getText("GH7"));
        geoDensityShortNames.add(UIHelper.getText("GH8"));
        geoDensityShortNames.add(UIHelper.getText("GH9"));
        geoDensityShortNames.add(UIHelper.getText("GH10"));
        geoDensityShortNames.add(UIHelper.getText("GH11"));
        geoDensityShortNames.add(UIHelper.getText("GH12"));
        geoDensityShortNames.add(UIHelper.getText("GH13"));
        geoDensityShortNames.add(UIHelper.getText("GH14"));
        geoDensityShortNames.add(UIHelper.getText("GH15"));
    }
    
    /**
     * With false, the individual list receives three long-range entries first. The hangouts list
     * receives 20 interval entries, which are then appended to the individual list, giving 23 in
     * all.
     */
    private void initTimeIntervalDescriptions(boolean isHangoutsMode) {
        if (!isHangoutsMode) {
            indTimeIntervalDescriptions.add(UIHelper.getText("TI_EVER_DESCRIPTION"));
            indTimeIntervalDescriptions.add(UIHelper.getText("TI_YEAR_DESCRIPTION"));
            indTimeIntervalDescriptions.add(UIHelper.getText("TI_MONTH_DESCRIPTION"));    
        }
        
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_DAY_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_12_HOURS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_8_HOURS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_6_HOURS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_4_HOURS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_3_HOURS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_2_HOURS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_1_HOUR_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_30_MINUTES_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_15_MINUTES_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_10_MINUTES_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_5_MINUTES_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_2_MINUTES_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_1_MINUTE_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_30_SECONDS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_15_SECONDS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_10_SECONDS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_5_SECONDS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_2_SECONDS_DESCRIPTION"));
        hoTimeIntervalDescriptions.add(UIHelper.getText("TI_1_SECOND_DESCRIPTION"));

        // Appending after the leading three is what puts each shared interval three positions
        // later in the individual list than in the hangouts list.
        indTimeIntervalDescriptions.addAll(hoTimeIntervalDescriptions);
    }

    /**
     * Must be called with the same flag as initTimeIntervalDescriptions, so that each short-name
     * vector matches its description vector entry for entry.
     */
    private void initTimeIntervalShortNames(boolean isHangoutsMode) {
        if (!isHangoutsMode) {
            indTimeIntervalShortNames.add(UIHelper.getText("TI_EVER_SHORT_NAME"));
            indTimeIntervalShortNames.add(UIHelper.getText("TI_YEAR_SHORT_NAME"));
            indTimeIntervalShortNames.add(UIHelper.getText("TI_MONTH_SHORT_NAME"));    
        }
        
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_DAY_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_12_HOURS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_8_HOURS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_6_HOURS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_4_HOURS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_3_HOURS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_2_HOURS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_1_HOUR_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_30_MINUTES_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_15_MINUTES_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_10_MINUTES_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_5_MINUTES_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_2_MINUTES_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_1_MINUTE_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_30_SECONDS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_15_SECONDS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_10_SECONDS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_5_SECONDS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_2_SECONDS_SHORT_NAME"));
        hoTimeIntervalShortNames.add(UIHelper.getText("TI_1_SECOND_SHORT_NAME"));

        // Gives the individual short-name list the same 23-entry order as its descriptions.
        indTimeIntervalShortNames.addAll(hoTimeIntervalShortNames);
    }
    
    /**
     * Display the relevant help topic.  
     */
    private void doHelp() {
        // Passes the peer's feature and session, together with a fixed topic identifier, to the
        // static help request.
        DefaultUIPeer uiPeer = getUIPeer();
        DefaultUIPeer.requestDisplayHelp(uiPeer.getFeature(), uiPeer.getUISession(), "[com.ibm.spss.modeler.help/clementine]spacetime_density");
    }
    
    /**
     * These keys are passed to UIHelper when the labels, combos and buttons are created.
     */
    private static String GEO_DENSITY = "stb_density_dialog.geo_density";
    private static String TIME_INTERVAL = "stb_density_dialog.time_interval";
    private static String FIELD_NAME = "stb_density_dialog.field_name";
    private static String OK = "Button.ok";
    private static String CANCEL = "Button.cancel";
    private static String HELP = "Button.help";
    
    // The UI peer
    DefaultUIPeer uiPeer;

    // GUI components
    private JComboBox geoDensityCombo;
    /**
     * Its model is replaced on each three-argument setVisible call, so an index read from it
     * depends on the current mode.
     */
    private JComboBox timeIntervalCombo;
    /**
     * Created when the field is declared, so initMainControls can link a label to it and place it
     * before any text is set.
     */
    private JLabel selectedFieldName = new JLabel();
    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;

    /**
     * The descriptions fill the geo combo, and the short names at the same positions form the name
     * part.
     */
    private Vector geoDensityDescriptions = new Vector();
    private Vector geoDensityShortNames = new Vector();
    /**
     * The individual vectors hold 23 entries and the hangouts vectors hold 20. Within each pair,
     * descriptions and short names line up by index.
     */
    private Vector indTimeIntervalDescriptions = new Vector();
    private Vector indTimeIntervalShortNames = new Vector();
    private Vector hoTimeIntervalDescriptions = new Vector();
    private Vector hoTimeIntervalShortNames = new Vector();
    /**
     * Built once in initMainControls from the two description vectors.
     */
    private DefaultComboBoxModel indTimeIntervalCBModel, hoTimeIntervalCBModel;

    /**
     * Set by each three-argument setVisible call. It chooses both the displayed time model and the
     * short-name vector used to build the label.
     */
    private boolean isHangoutsMode = false;

    // Values confirmed with OK (reset on Cancel)
    private int selectedGeoHashIdx = -1;
    private int selectedTimeIntervalIdx = -1;
    private String selectedFieldNameStr = null;
}
