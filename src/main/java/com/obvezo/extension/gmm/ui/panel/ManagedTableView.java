/*
 * Shows a model summary in a Swing panel. setData builds a table of summary values and a pie chart
 * of per-cluster counts, wraps both in a ModelOutput and adds its view to this panel. Every label
 * is looked up through getString on the extension object. The panel also serves itself as the
 * single printable page and answers the transfer queries with fixed values.
 */
package com.obvezo.extension.gmm.ui.panel;

import com.obvezo.extension.gmm.util.Copyright;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.component.PrintableProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.spss.modeler.modelviewer.output.ModelOutput;
import com.spss.modeler.modelviewer.output.item.ChartOutputItem;
import com.spss.modeler.modelviewer.output.item.TableOutputItem;
import com.spss.modeler.modelviewer.tableoutput.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Simple table output displayer 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2017\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class ManagedTableView extends JPanel implements ManagedUIElement, PrintableProvider, Printable {
    /**
     * Set by initUIElement and handed out by getResources; it stays null until that call.
     */
    private SwingResourceProvider resources;
    
    /**
     * Source of localized labels; it stays null when the no-argument constructor is used alone,
     * and then every label is an empty string.
     */
    private ExtensionObject extensionObject;

    /**
     * Create a panel for the given extension object.
     * @param extensionObject The extension object that this panel will get information from.
     */
    public ManagedTableView(ExtensionObject extensionObject) {
        // Runs the layout and size setup first, so the extension object is the only extra state.
        this();
        
        this.extensionObject = extensionObject;
    }

    public ManagedTableView() {
        
        // With BorderLayout, the plain add(jc) in setData puts the view in the center, so it fills
        // the panel; the 5-pixel gaps separate any further views.
        setLayout(new BorderLayout(5,5));
        // The panel can shrink to 500x300 but asks for, and starts at, 1000x600.
        setMinimumSize(new Dimension(500,300));
        setPreferredSize(new Dimension(1000,600));
        setSize(new Dimension(1000,600));
    }

    @Override
    public void initUIElement(String id, SwingResourceProvider resources) {
        // The id becomes the component name, which getID later returns.
        setName(id);
        this.resources = resources;
    }

    /**
     * Get a localised string by calling getLocalizedMessage on the extension object.
     */
    private String getString(String key) {
        // Without an extension object there is nothing to look up, so an empty label is returned
        // instead of failing.
        if (extensionObject != null) {
            return extensionObject.getLocalizedMessage(key);
        }
        else {
            return "";
        }
    }

    @Override
    public JComponent getLayoutComponent() {
        return this;
    }

    @Override
    public List<JComponent> getFocusComponents() {
        // A new modifiable list holding only this panel, so callers can change it without touching
        // shared state.
        return new ArrayList<JComponent>(Collections.singletonList(this));
    }
    
    /**
     * Set the data for this widget: a cluster summary table and a cluster size chart.
     */
    public void setData(String total, int dimension, String components, String partition, String inputFields,   Integer[] itemCount) {

    	//setting model viewer information output
        ModelOutput modelOutput = new ModelOutput(getString("modelviewer_title"), getString("modelviewer_description"));
        
        //1. Table
        Table table = new Table();
        // Each row is a localized header followed by its value; string concatenation turns a null
        // value into the text "null" rather than throwing.
        table.newRow()
        	.addHeader(getString("modelviewer_total"))
        	.addData("" + total);
        table.newRow()
        	.addHeader(getString("modelviewer_input_dimension"))
        	.addData("" + dimension);
        table.newRow()
            .addHeader(getString("modelviewer_cluster_number"))
            .addData( "" + components);
        // The partition row is added only for a non-null, non-empty partition, so without one the
        // table has four rows.
        try {
            if (partition != null && partition.length() > 0) {
                table.newRow()
                    .addHeader(getString("modelviewer_partition"))
                    .addData("" + partition);
            }
        } catch (NullPointerException ignore) {}
        // Input fields are shown exactly as passed, for example "a,b" for two fields.
        table.newRow()
        	.addHeader(getString("modelviewer_input_fields"))
        	.addData("" + inputFields);
        
        //2. Set the table to model data
        TableOutputItem tableOutput = new TableOutputItem(table);
        // The subtitle text is reused as the tooltip.
        tableOutput.setTitle(getString("modelviewer_cluster_summary_title"));
        tableOutput.setSubTitle(getString("modelviewer_cluster_summary_subtitle"));
        tableOutput.setTooltip(getString("modelviewer_cluster_summary_subtitle"));
        
        modelOutput.addOutputItem(tableOutput);

        //3. Chart
        ChartOutputItem chartOutput = new ChartOutputItem(makeHTML(itemCount));
        chartOutput.setTitle( getString("modelviewer_cluster_size_title"));
        chartOutput.setSubTitle( getString("modelviewer_cluster_size_subtitle"));
        chartOutput.setTooltip( getString("modelviewer_cluster_size_subtitle"));
        
        modelOutput.addOutputItem(chartOutput);

        //4. Set to the UI
        JComponent jc = modelOutput.getView();
        // Each call adds one more view, and revalidate makes Swing lay out the panel again so the
        // new view appears.
        add(jc);
        revalidate();
    }
    
    /**
     * Build the chart options for the cluster size pie chart
     */
    private String makeHTML(Integer[] itemCount) {
    	// Returns an object literal of chart options, not HTML: keys are unquoted and the
    	// localized title and subtitle are placed between single quotes as they are. It describes
    	// a rose-style pie with inner radius 30 and outer radius 110, centered in the chart area.
    	return "{" + 
    	"title : {" +      
		"text: '" + getString("modelviewer_cluster_size_title") + "'," +
		"subtext: '" + getString("modelviewer_cluster_size_subtitle") + "'," + 
		"x:'center'" +
			"}," +  
			"tooltip : {" +
				"trigger: 'item'," +
				//{a}(series name), {b}(category name)，{c}(value)，{d}(percent)
				"formatter: \"{a} <br/>{b} : {c} ({d}%)\"" +
					"},"+
	               "toolbox: {" +
		              "show : true," +
		              "feature : {" +
			              "mark : {show: true},"+
			              "dataView : {show: true, readOnly: false, title: \"View\", lang:[\"Data View\",\"Close\",\"Refresh\"]}," + 
			              "magicType : {" +
				              "show: true," +
				              "type: ['pie']" +
			                  "},"+
			              "saveAsImage : {show: true, title: \"Save...\", lang:[\"Save\"]}" +
			              "}" +
		              "},"+
	      "calculable : true,"+ //Supporting drag control
	      "series : ["+
	      "{"+
	      //Data series name, for the LEGEND text, and also the tip of the data view tool, used for statistical chart.
	              "name:'Cluster Size'," +
	              "type:'pie'," +
	              // inner and outer radius of the pie
	              "radius : [30, 110],"+
	              // x and y position of the pie center
	              "center : ['50%', '50%']," +
	              "roseType : 'area',"+
	              "data:[" + makeClusterData(itemCount) +"]"+
        	"}" + 
	      "]" +
	    "}";
    }
    
    /**
     * Builds one data entry per count, named by its index, with commas only between entries. For
     * example, counts [5, 3] give "{value:5,name:'cluster0'},{value:3,name:'cluster1'}", and an
     * empty array gives an empty string.
     */
    private String makeClusterData(Integer[] itemCount) {
    	StringBuilder sb = new StringBuilder();
    	for(int i=0;i<itemCount.length;i++) {
             if(i>0){sb.append(",");}
             sb.append("{value:");
             sb.append(itemCount[i]);
             sb.append(",name:'cluster");
             sb.append(i);
             sb.append("'}");        
    	}
    	return sb.toString();
    }

    @Override
    public JComponent getComponent() {return this;}

    @Override
    public SwingResourceProvider getResources() {return resources;}

    /**
     * The transfer answers are fixed: copy, selection and transfer are always reported as
     * possible, getTransferData returns null and transferData does nothing.
     */
    @Override
    public boolean isCopy() {return true;}

    @Override
    public boolean hasSelection() {return true;}

    @Override
    public boolean canTransfer(List<Object> data) {return true;}

    @Override
    public List<Object> getTransferData(String type, boolean select) {return null;}

    @Override
    public void transferData(List<Object> data) {}

    /**
     * Whatever id or page format is given, the list holds only this panel, which prints as one
     * page.
     */
    @Override
    public List<Printable> getPrintables(int printableId, PageFormat pageFormat) {
        List<Printable> printableComponents = new ArrayList<>();
        printableComponents.add(this);
        return printableComponents;
    }

    /**
     * Prints the view as a single page; any index other than 0 returns NO_SUCH_PAGE.
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (pageIndex != 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        // Moves the origin to the imageable area, so painting starts inside the page margins and
        // not at the paper corner.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        paint(g2);
        return PAGE_EXISTS;
    }

    /**
     * The ID is the component name, so it changes with any later setName call.
     */
    @Override
    public String getID() { return getName();}
}
