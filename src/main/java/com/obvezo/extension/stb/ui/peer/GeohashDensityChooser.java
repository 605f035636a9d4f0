/*
 * Swing control for one of two list properties, chosen by its property name. For
 * "derive_stb.individual_geohash_densities" it shows a one-column table with add, edit and delete
 * buttons. For "derive_stb.hangouts_geohash_densities" it shows a list with one define button,
 * which replaces the list with a single entry. Each button opens a shared DefineSTBDensityDialog,
 * reads back the chosen field name, changes the matching Vector in place and calls
 * fireControlValueChanged. That call passes the value on only the first time, or when the content
 * differs with order ignored, and then keeps a copy as the old value. The table model used for
 * refreshes is created in initUIComponents.
 */
package com.obvezo.extension.stb.ui.peer;

import com.obvezo.extension.stb.ui.swing.DefaultPropertyControl;
import com.obvezo.extension.stb.ui.swing.DefineSTBDensityDialog;
import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.extension.stb.util.DefaultUIPeer;
import com.obvezo.extension.stb.util.UIHelper;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * A table which displays the chosen Geohash Density field names for Individual Records and Hangouts selections.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Labs\r\n\r\nNorthwind Products: Modeler Common\r\n\r\n\u00a9 Copyright Northwind Labs 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Labs.\r\n\r\n")
public class GeohashDensityChooser extends DefaultPropertyControl implements ActionListener, AdvancedPropertyControl 
{
	/**
	 * Created on the first add, define or edit click and reused after that.
	 */
	private		DefineSTBDensityDialog defineSTBDensityDialog = null;
	/**
	 * Replaced by a new instance after each add or edit so the table reloads from the Vector.
	 */
	private GeohashDensitiesTableModel geohashDensitiesTableModel;
	
	/**
	 * This initial table is replaced in initUIComponents by one bound to the table model.
	 */
	private	JTable 		geohashIndividualDensitiesTable = new JTable();	
	/**
	 * This initial list is replaced in addComponentsForHangoutsMode by one built from
	 * geohashHangoutDensities.
	 */
	private	JList 		geohashHangoutDensitiesList = new JList<>();	
	private JButton addGeohashDensityBtn;
	private JButton editGeohashDensityBtn;	
	private JButton deleteGeohashDensityBtn;	
	private JButton defineGeohashDensityBtn;
	
	private String geohashTableColumnHeader;
	
	/**
	 * Live backing stores: the table model and the JList read these Vectors directly, and
	 * getControlValue returns them as they are, without copying.
	 */
	private Vector geohashIndividualDensities = new Vector();
	private Vector geohashHangoutDensities = new Vector();
	/**
	 * Get the value from the internal variable
	 * If it exists then pass it back based on the value of the control's property
	 */
	@SuppressWarnings("unchecked")
	public List<String> getControlValue() {
		
		// An unknown property name gives a new empty list.
		List controlValueList = new ArrayList();
		
		// compareTo(...) == 0 is the same test as equals here; the same two names pick the branch
		// in every method of this class.
		if (getPropertyName().compareTo("derive_stb.individual_geohash_densities") == 0) {
			controlValueList = geohashIndividualDensities;
		} else if (getPropertyName().compareTo("derive_stb.hangouts_geohash_densities") == 0) {
			controlValueList = geohashHangoutDensities;
		}
		return controlValueList;
	}
	
	
	/**
	 * The setter method for the control value.
	 */
	@SuppressWarnings("unchecked")
	public void setControlValue(Object value) {
		
		if (getPropertyName().compareTo("derive_stb.individual_geohash_densities") == 0) {
			// The incoming list is copied into a new Vector, so later edits in this control do not
			// touch the caller's list.
			geohashIndividualDensities = new Vector ((List<String>) value);
		} else if (getPropertyName().compareTo("derive_stb.hangouts_geohash_densities") == 0) {
			geohashHangoutDensities = new Vector ((List<String>) value);
		} 
		fireControlValueChanged(getControlValue());
	}

	
	/**
	 * Get the Swing UI component used for the control's property:
	 * the table for individual densities, the list for hangout densities.
	 */
	public JComponent getLabeledComponent() {
		
		// Any other property name gives null.
		JComponent jComponent = null;
		
		if (getPropertyName().compareTo("derive_stb.individual_geohash_densities") == 0) {
			jComponent = geohashIndividualDensitiesTable;
		} else if (getPropertyName().compareTo("derive_stb.hangouts_geohash_densities") == 0) {
			jComponent = geohashHangoutDensitiesList;
		}
	
		return jComponent;
	}	
	
	
	/**
	 * Compares two lists as collections of strings, ignoring order but not repeats; null counts as
	 * empty. Example: ["b","a"] and ["a","b"] both sort to ["a","b"] and match, while ["a","a"]
	 * and ["a","b"] do not.
	 */
	public static boolean isSameStringList(List<String> stringListA, List<String> stringListB)
	{
		List<String> stringList_1 = getNonNullStringList(stringListA);
		List<String> stringList_2 = getNonNullStringList(stringListB);		

		// When both inputs are null they become the same shared empty list, so they match here.
		if(stringList_1 == stringList_2)
			return true;
		
		if(stringList_1.size() != stringList_2.size())
			return false;
			
		// Sorted copies are made so the callers' lists keep their order.
		List<String> orderedStringList_1 = new ArrayList<String>();
		orderedStringList_1.addAll(stringList_1);
		Collections.sort(orderedStringList_1);
		
		List<String> orderedStringList_2 = new ArrayList<String>();
		orderedStringList_2.addAll(stringList_2);
		Collections.sort(orderedStringList_2);		
		
		return isSameOrderedStringListCompare(orderedStringList_1, orderedStringList_2);
		

	}
	   
	/* Forces the first value change to be fired. */
	private boolean initial = true;

	/** Fire the change if the value differs and record it as the old control value */
	@Override
	public void fireControlValueChanged(Object value) 
	{
		// value is usually the live Vector returned by getControlValue.
		final List<String> newValue		= (List<String>)value;
		final List<String> oldValue	= (List<String>)getOldControlValue();		

		// The first call always fires, even when the old value equals the new one.
		if (initial)
		{
			initial = false;

			super.fireControlValueChanged(value);
			// A copy is stored, not the live Vector. Otherwise the old value would be the same
			// object that later edits change in place, isSameStringList would match it by
			// identity, and no later change would ever fire.
			setOldControlValue(cloneStringList(newValue));
		}
		else
		{

			// Lists that differ only in order count as the same, so a reordering alone fires
			// nothing.
			if (!isSameStringList(newValue, oldValue))
			{
				super.fireControlValueChanged(value);
				setOldControlValue(cloneStringList(newValue));
			}
		}

		// The view is refreshed whether or not the change fired; in individual mode this needs the
		// model made in initUIComponents.
		if (getPropertyName().compareTo("derive_stb.hangouts_geohash_densities") == 0)
		{
			geohashHangoutDensitiesList.setListData(geohashHangoutDensities);
		}
		else
			geohashDensitiesTableModel.fireTableDataChanged();		
	}		
	
	@Override
	public void dataModelUpdated(DataModel dataModel) {}
	
	
	/**
	 * Runs for both properties, so a table model also exists in hangouts mode.
	 */
	@Override
	protected void initUIComponents() {
		
		geohashTableColumnHeader = UIHelper.getText("Density.LABEL");
		geohashDensitiesTableModel = new GeohashDensitiesTableModel();        
		
		// the table shows the individual densities
        geohashIndividualDensitiesTable = new JTable(geohashDensitiesTableModel);
        // Multiple-interval selection lets the delete button remove several rows that are not next
        // to each other.
        geohashIndividualDensitiesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);            
		
	}

	
	/**
	 * Create the mainPanel
	 */
	@Override
	protected void addUIComponents() {
		
		if (getPropertyName().compareTo("derive_stb.individual_geohash_densities") == 0) {
			addComponentsForIndividualMode();
		} else if (getPropertyName().compareTo("derive_stb.hangouts_geohash_densities") == 0) {
			addComponentsForHangoutsMode();
		} 
	}
	

	// the Geohash Densities table with its sidebar of action buttons
	private void addComponentsForIndividualMode() {
		
        // One constraints object is reused for every component, so each later component inherits
        // the settings not set again.
        GridBagConstraints gbConstraints = new GridBagConstraints();
        
        gbConstraints.gridx = 0;
        gbConstraints.gridy = 0;
		gbConstraints.gridwidth = 1;
		// The scroll pane spans rows 0 to 3 of column 0 and takes all extra width (weightx 1.0),
		// with the buttons stacked in column 2.
		gbConstraints.gridheight = 4;
		gbConstraints.fill = GridBagConstraints.BOTH;
		gbConstraints.anchor = GridBagConstraints.CENTER;
		gbConstraints.weightx = 1.0;
		// add the Scroll Pane to the table
		JScrollPane scrollPane = new JScrollPane (geohashIndividualDensitiesTable);
        getMainPanel().addComponent(scrollPane, gbConstraints);
		
		gbConstraints.gridx = 2;
        gbConstraints.gridheight = 1;
        gbConstraints.weightx = 0.0;
		gbConstraints.fill = GridBagConstraints.NONE;
		gbConstraints.anchor = GridBagConstraints.CENTER;
		// The first button's top inset of 18 pushes it down past the table header row; the next
		// buttons use 4.
		gbConstraints.insets = new Insets(18, 0, 0, 0);
		// add the Buttons
		addGeohashDensityBtn = UIHelper.createIconButton("add_geohash_density");
		addGeohashDensityBtn.addActionListener(this);
		getMainPanel().addComponent(addGeohashDensityBtn, gbConstraints);  
		
		gbConstraints.gridy = 1;
		gbConstraints.insets = new Insets(4, 0, 0, 0);		
		editGeohashDensityBtn = UIHelper.createIconButton("edit_geohash_density");
		editGeohashDensityBtn.addActionListener(this);
		getMainPanel().addComponent(editGeohashDensityBtn, gbConstraints);  		
		
		gbConstraints.gridy = 2;
		gbConstraints.insets = new Insets(4, 0, 10, 0);		
		deleteGeohashDensityBtn = UIHelper.createIconButton("delete_geohash_density");
		deleteGeohashDensityBtn.addActionListener(this);
		getMainPanel().addComponent(deleteGeohashDensityBtn, gbConstraints);  						
				
		// Fixed sizes keep the table at 320 by 120 inside a 410 by 180 panel.
		scrollPane.setMinimumSize(new Dimension(320, 120));
		scrollPane.setPreferredSize(new Dimension(320,120));
		getMainPanel().setPreferredSize(new Dimension(410, 180));        
		
	}
	

	// the Geohash Densities list box with its single action button
	private void addComponentsForHangoutsMode() {
		
        GridBagConstraints gbConstraints = new GridBagConstraints();

        gbConstraints.gridx = 0;
        gbConstraints.gridy = 0;
		// The list spans columns 0 and 1 and stretches only horizontally; the define button sits
		// in column 2.
		gbConstraints.gridwidth = 2;
		gbConstraints.gridheight = 1;
		gbConstraints.weightx = 1.0;
		gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints.anchor = GridBagConstraints.CENTER;		
		// add the list
		geohashHangoutDensitiesList = new JList<>(geohashHangoutDensities);
        getMainPanel().addComponent(geohashHangoutDensitiesList, gbConstraints);
		
		gbConstraints.gridx = 2;
		gbConstraints.gridheight = 1;		
		gbConstraints.fill = GridBagConstraints.NONE;
		gbConstraints.anchor = GridBagConstraints.CENTER;
		// add the Define Button
		defineGeohashDensityBtn = UIHelper.createIconButton("define_geohash_density");
		defineGeohashDensityBtn.addActionListener(this);
		getMainPanel().addComponent(defineGeohashDensityBtn, gbConstraints);
		
		// The list is sized to a single 22-pixel row, which fits the single entry the define
		// button leaves.
		geohashHangoutDensitiesList.setMinimumSize(new Dimension(360, 22));
		geohashHangoutDensitiesList.setPreferredSize(new Dimension(360, 22));
		getMainPanel().setPreferredSize(new Dimension(410, 28));               
	}
	

	/** 
	 * action performed on Dialog button handling
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		Object source = e.getSource();
		
		// Add, define and edit all use the same dialog; delete is handled separately below.
		if (source == addGeohashDensityBtn || source == defineGeohashDensityBtn || source == editGeohashDensityBtn) {
						
			// create the Geohash Density Dialog if it hasn't been created			
			if (defineSTBDensityDialog == null)
			{
				// The dialog is owned by this control's top-level window and centered on the main
				// panel.
				defineSTBDensityDialog = new DefineSTBDensityDialog((DefaultUIPeer) getUIPeer(), getTopLevelAncestor());
				defineSTBDensityDialog.setSize(325, 240);
				defineSTBDensityDialog.setLocationRelativeTo(getMainPanel());
				defineSTBDensityDialog.initDialog();
			}
			
			if (source == editGeohashDensityBtn)
			{
				// getSelectedRow gives -1 when nothing is selected, so the click does nothing.
				int selectedIndex = geohashIndividualDensitiesTable.getSelectedRow();
				if ((selectedIndex < 0) || (selectedIndex >= geohashIndividualDensities.size()))
					return;
				
				String selectedGeohash = geohashIndividualDensitiesTable.getValueAt(selectedIndex,0).toString();
				// The chosen name is read as soon as setVisible returns; the third argument marks
				// non-hangout mode.
				defineSTBDensityDialog.setVisible(true, selectedGeohash, false);

				// A null result leaves the list unchanged.
				String selectedFieldName = defineSTBDensityDialog.getSelectedFieldName();
				if (selectedFieldName != null)
				{
					// Removing then inserting at the same index replaces the entry in place,
					// keeping the order.
					geohashIndividualDensities.removeElementAt(selectedIndex);
					geohashIndividualDensities.insertElementAt(selectedFieldName, selectedIndex);
				
					// update ui. Once an entry is edited, one can edit another without having to reselect the table cell.
					geohashDensitiesTableModel = new GeohashDensitiesTableModel();
					// A new model resets the table, so the edited row is selected again
					// afterwards.
					geohashIndividualDensitiesTable.setModel(geohashDensitiesTableModel);
					fireControlValueChanged(getControlValue());
					geohashIndividualDensitiesTable.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
				}

			}
			else
			{				
				// The add button and the define button share this branch; the mode flag decides
				// which list changes.
				boolean isHangoutMode = getPropertyName().compareTo("derive_stb.hangouts_geohash_densities") == 0;

				String selectedGeohash = null;				
				// Define opens with the current hangout entry filled in; add opens with nothing.
				if( source == defineGeohashDensityBtn && isHangoutMode )
				{
					if(!geohashHangoutDensities.isEmpty())
						selectedGeohash = (String)geohashHangoutDensities.get(0);
				}
				
				// bring up dialog to add geo hash			
				defineSTBDensityDialog.setVisible(true, selectedGeohash, isHangoutMode);		
				
				String selectedFieldName = defineSTBDensityDialog.getSelectedFieldName();
				if (selectedFieldName != null)
				{
					if(!isHangoutMode)
					{					
						// check if the new chosen geohash is already in the subset...
						int indexToSelect;
						// A name already in the list is only selected; the list stays as it is and
						// no change fires.
						if(geohashIndividualDensities.contains(selectedFieldName))					
							indexToSelect = geohashIndividualDensities.indexOf(selectedFieldName);							
						else
						{
							geohashIndividualDensities.add(selectedFieldName);
					
							// update ui
							geohashDensitiesTableModel = new GeohashDensitiesTableModel();
							geohashIndividualDensitiesTable.setModel(geohashDensitiesTableModel);
							fireControlValueChanged(getControlValue());
						
							// The new entry was appended, so it is the last row.
							indexToSelect = geohashIndividualDensities.size() - 1;
						}
						
						// select it					
						if ((indexToSelect >= 0) && (indexToSelect < geohashIndividualDensities.size()))
							geohashIndividualDensitiesTable.getSelectionModel().setSelectionInterval(indexToSelect, indexToSelect);										
					}
					else
					{						
						// Clearing first keeps exactly one hangout density after each define.
						geohashHangoutDensities.clear();
						geohashHangoutDensities.add(selectedFieldName);						
						geohashHangoutDensitiesList.setListData(geohashHangoutDensities);						
						fireControlValueChanged(getControlValue());
					}				
				}				
			}
		
		} else if  (source == deleteGeohashDensityBtn) {
			
			if (getPropertyName().compareTo("derive_stb.individual_geohash_densities") == 0) {				   
				int[] selectedRows = geohashIndividualDensitiesTable.getSelectedRows();			          
				// Rows are removed from the highest index down so earlier removals do not shift
				// the rows still to go. Example: selected rows 1 and 3 remove 3, then 1; going
				// upward would remove 1 and then the row that was at 4.
				for(int i = selectedRows.length-1; i >= 0; i--)
				{				
					int rowIndex = selectedRows[i];
					geohashIndividualDensities.remove(rowIndex);
				}
				// getSelectedRows returns rows in ascending order, so the first and last give the
				// deleted range.
				if(selectedRows.length > 0)
					geohashDensitiesTableModel.fireTableRowsDeleted(selectedRows[0], selectedRows[selectedRows.length-1]);
				fireControlValueChanged(getControlValue());
			}
		}
	}
		
	/**
	 * Builds a new ArrayList of new String objects, so the copy shares nothing with the source
	 * list.
	 */
	public static List<String> cloneStringList(List<String> stringList)
	{
		List<String> newStringList = new ArrayList<String>();
		for (String string : stringList)
			newStringList.add(cloneString(string));
		return newStringList;
	}

	public static String cloneString(String string)
	{
		return new String(string);
	}

	/**
	 * Expects both lists already sorted and compares them position by position with equals; one
	 * null list and one non-null list never match.
	 */
	public static boolean isSameOrderedStringListCompare(List<String> orderedStringList_1, List<String> orderedStringList_2)
	{
		if(orderedStringList_1 == orderedStringList_2)
			return true;

		if(orderedStringList_1 != null && orderedStringList_2 != null)
		{
			if(orderedStringList_1.size() != orderedStringList_2.size())
				return false;

			int n = orderedStringList_1.size();
			for(int i = 0; i < n; i++)
			{
				if(!orderedStringList_1.get(i).equals(orderedStringList_2.get(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Shared by every instance; it stands in for null lists and is only read.
	 */
	private static final List<String> nonNullEmptyStringList = new ArrayList<String>();

	public static List<String> getNonNullStringList(List<String> stringList)
	{
		if(stringList == null)
			return nonNullEmptyStringList;
		return stringList;
	}
	
    /**
     * The model for the Geohash Individual Density Subset Table.
     */
    class GeohashDensitiesTableModel extends AbstractTableModel 
    {
        /**
         * One column, headed by the localized "Density.LABEL" text and showing the individual
         * density names.
         */
        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            return geohashIndividualDensities.size();
        }
        
        public String getColumnName(int col) {
        	return geohashTableColumnHeader;
        }

        /**
         * Reads the Vector directly, so the table shows changes only after a refresh or a new
         * model.
         */
        public Object getValueAt(int row, int col) {
            return geohashIndividualDensities.get(row);
        }
        
        public Class getColumnClass(int c) {
            return String.class;
        }

        /**
         * Cells can't be edited in the table; changes go through the dialog buttons.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }
         
        /**
         * Writes straight into the backing Vector; only reached by direct calls, since no cell is
         * editable.
         */
        public void setValueAt(Object value, int row, int col) {
        	geohashIndividualDensities.set(row, value.toString());
            fireTableCellUpdated(row, col);
        }  
    }	
	

}
