package com.obvezo.extension.gmm.ui.panel;

import com.ibm.json.java.JSONObject;
import com.obvezo.extension.gmm.util.Copyright;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * @class ManagedBuildOutputPanel is used to display the model information outputs after model run
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Modeler Common\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2017\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
public class ManagedBuildOutputPanel implements ManagedPanel, InteractorListener {

	public static final String BUILD_MODELINFO_OUTPUT = "output_display";
	public static final String BUILD_OUTPUT_CONTAINER_NAME = "Outputs";

	public static final String GMM_MODELINFO_TABLE_PREFIX = "gmm_modelinfo_table_";
	public static final String GMM_MODELINFO_CHART_PREFIX= "gmm_modelinfo_chart_";
	
	/**
	 * List where the temporary output files are stored
	 */
	private List<File> outputFiles = new ArrayList<>();
	
	/**
	 * map of component names to the components themselves
	 */
	private HashMap<String, JComponent> componentMap = new HashMap<>();
	
	private ManagedPanelContext managedPanelContext = null;

	/**
	 * Called when the panel is initialised
	 * 
	 * @param panelId
	 * @param properties
	 * @param managedPanelContext
	 */
	@Override
	public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext managedPanelContext) {
		// The context must be stored before extraction, which reads the output container through
		// it.
		this.managedPanelContext = managedPanelContext;
		try {
			// get the outputs from storage in the container
			outputFiles = extractAllOutputFiles();
			System.out.println("");
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	private File getFileByKey(String key) {
		for(File f : outputFiles){
			// Matches by name prefix, and the first match in container iteration order wins.
			if(f.getName().startsWith(key)){
					return f;
			}
		}
		return null;
	}
	
	/**
	 * Extract all of the outputs from storage so that they can be displayed
	 * @return
	 * @throws IOException
	 */
	private List<File> extractAllOutputFiles() throws IOException {
		List<File> files = new ArrayList<>();

		//Get all the outputs stored during the build into a temp folder.

		Container outputContainer = managedPanelContext.getExtensionObjectUI().getExtensionObject().getContainer(BUILD_OUTPUT_CONTAINER_NAME);
		if (outputContainer == null || outputContainer.isEmpty()) {
			// No container, or an empty one, gives an empty list, so every later prefix lookup
			// returns null.
			return files;
		}
		// Copy the outputs to files in a folder of this panel's own, so that another model's outputs
		// with the same names do not overwrite them
		File tempDir = Files.createTempDirectory("model_outputs_info").toFile();
		tempDir.deleteOnExit();
		Iterator<Container.Key> keyIter = outputContainer.getKeyIterator();
		while (keyIter.hasNext()) {
			Container.Key key = keyIter.next();
			// Only the last path segment of the key is kept, so two keys with the same final name
			// write to the same file, and the later copy replaces the content of the earlier one.
			String fileName = parseFileName(key.toString());
			File tmpFile = new File(tempDir, fileName);
			files.add(tmpFile);
			// Copy across 10KB at a time rather than loading the whole content into memory.
			try (InputStream chartInputStream = outputContainer.getContentFromInputStream(key);
					FileOutputStream outputStream = new FileOutputStream(tmpFile)) {
				byte[] b = new byte[10240];
				int n;

				// read returns -1 only at end of stream. A read of 0 bytes writes nothing and loops
				// again.
				while ((n = chartInputStream.read(b)) > -1) {
					outputStream.write(b, 0, n);
				}
			}
		}

		// delete the files when the application exits.
		for (File file : files) {
			// Files stay on disk for the rest of the session, because the view reads them after
			// this method returns.
			file.deleteOnExit();
		}
		
		return files;
	}
	
    /**
     * Takes a filename (or a key from the container), and extracts the actual filename from it (eg removing the path)
     */
    public static String parseFileName(String fileName) {
        // A null or blank input gives "".
        if (fileName == null || fileName.trim().isEmpty()) {
            return "";
        }
        fileName = fileName.trim();
        // Both separator kinds are handled. For example, "dir/sub\\gmm_modelinfo_table_1.json"
        // becomes "gmm_modelinfo_table_1.json".
        int p = fileName.lastIndexOf('/');
        if (p > -1) {
            fileName = fileName.substring(p + 1);
        }
        p = fileName.lastIndexOf('\\');
        if (p > -1) {
            fileName = fileName.substring(p + 1);
        }
        return fileName;
    }

	/**
	 * Create and return a requested UI element (components for the panel). 
	 * Each call returns a new element.
	 * Return null if this panel should not handle this id.
	 * @param id
	 * @return A ManagedUIElement for the given id.
	 */
	@Override
	public ManagedUIElement createManagedUIElement(String id) {
		ManagedUIElement component = null;
		// Any other id gives null so that another panel can handle it.
		if (BUILD_MODELINFO_OUTPUT.equals(id)) {		
				component = setupModelInfoOutputControl();
		} 
		return component;
	}

	/**
	 * Sets up the model information output control with previous results from the build
	 */
	private ManagedUIElement setupModelInfoOutputControl() {

		ManagedTableView modelInfoOutput;

	   Feature feature = (Feature) managedPanelContext.getExtensionObjectUI().getExtensionObject();
       modelInfoOutput = new ManagedTableView(feature);

		modelInfoOutput.setName(BUILD_MODELINFO_OUTPUT);

		// Keyed by name, so each call replaces the previous view in the map.
		componentMap.put(modelInfoOutput.getName(), modelInfoOutput);
		
		File tableFile = getFileByKey(GMM_MODELINFO_TABLE_PREFIX);
		File chartFile = getFileByKey(GMM_MODELINFO_CHART_PREFIX);
		// Both files are needed, otherwise an empty view is returned.
		if(tableFile!=null && chartFile!=null){
			 try(FileReader tableReader=new FileReader(tableFile); FileReader chartReader=new FileReader(chartFile)){
				 JSONObject tableJsonObj=JSONObject.parse(tableReader);
				 // These values are cast to String, so the table file must hold them as JSON
				 // strings. Any other type throws here and is caught below.
				 String total=(String)tableJsonObj.get("total");
				 System.out.print("total="+total);
				 String components=(String)tableJsonObj.get("n_components");
				 System.out.print("components="+components);
				 String partition=(String)tableJsonObj.get("partitionField");
				 System.out.print("partition="+partition);
				 String inputFieldsStr=(String)tableJsonObj.get("inputs");
				 System.out.print("inputFieldsStr="+inputFieldsStr);
				 // Strips the brackets from a list string, e.g. "[age, income, score]" becomes
				 // "age, income, score", which splits into 3 entries. An empty list still splits
				 // into one entry, giving a dimension of 1.
				 String inputFields=inputFieldsStr.replace("[", "").replace("]", "");
				 System.out.print("clearInputFieldsStr="+inputFields+"\t");
				 String[] inputFieldNames=inputFields.split(",");
				 int dimension=inputFieldNames.length;
				 System.out.print("dimension="+dimension);
				 
				 JSONObject chartJsonObj=JSONObject.parse(chartReader);
				 List<Integer> itemCount = new ArrayList<Integer>();
				 // The chart object must use the keys "0" to size-1 with no gaps. The counts are
				 // read in key order, so the list index matches the cluster number, and a missing
				 // key throws.
				 for(int i=0;i<chartJsonObj.size();i++){
					itemCount.add(Integer.parseInt(chartJsonObj.get(String.valueOf(i)).toString())); 
				 }
				 
				 // With no counts, null is passed instead of an empty array.
				 modelInfoOutput.setData(total,dimension,components,partition,inputFields,(itemCount != null && !itemCount.isEmpty()) ? itemCount.toArray(new Integer[0]): null);
			 }catch(Exception e){
				 e.printStackTrace();
			 }
			
		}
		return modelInfoOutput;
	}

	/**
	 * Clean up.
	 */
	@Override
	public void disposeManagedPanel() {
		componentMap.clear();
	}

	/**
	 * UI interaction events are ignored.
	 */
	@Override
	public void onInteractorEvent(InteractorEvent event) {
	}

	public void updateConsoleOutputControl(String name) {
	}
	
}
