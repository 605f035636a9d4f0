package com.obvezo.extension.oneclasssvm.ui.panels;

import com.obvezo.extension.oneclasssvm.util.Copyright;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComponent;

/**
 * Panel that contains displays from container outputs
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2017\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ManagedModelOutputPanel implements ManagedPanel, InteractorListener{

	public static final String CONSOLE_CONTAINER_NAME = "ConsoleOutput";
	public static final String BUILD_MODEL_CONTAINER_NAME = "Model";
	public static final String BUILD_OUTPUT_CONTAINER_NAME = "Outputs";
	
	/**
	 * Prefixes are matched with startsWith against extracted file names.
	 */
	public static final String OCSVM_CHART_PREFIX = "ocsvm_chart_";
	public static final String OCSVM_MODELINFO_CHART_PREFIX = "ocsvm_modelinfo_chart_";
	public static final String OCSVM_MODELINFO_TEXT_PREFIX = "ocsvm_modelinfo_text_";
	
	public static final String BUILD_CHART_OUTPUT = "buildChartOutputDisplay";
	public static final String BUILD_MODELINFO_OUTPUT = "buildModelInfoOutputDisplay";
	
    private List<File> containerFiles = new ArrayList<File>();
    
    private HashMap<String, JComponent> componentMap = new HashMap<String, JComponent>();
    private ManagedPanelContext managedPanelContext = null;

	@Override
	public void initManagedPanel(String id, Properties properties, ManagedPanelContext context){
        // Must be stored before extraction, which reads the output container through this context.
        managedPanelContext = context;
        // extract the files of the output container
        try {
        	// On IOException the error is dropped and containerFiles keeps its previous value,
        	// empty on first use.
        	containerFiles = extractOutputsContainer();
        } catch (IOException e) {
        	// would reach here if the files could not be written
        }
	}

	public ManagedModelOutputPanel() {
		// do nothing
	}

	@Override
	public ManagedUIElement createManagedUIElement(String id) {
		// Unknown ids return null.
		ManagedUIElement component = null;
		if (BUILD_CHART_OUTPUT.equals(id)) {
			component = setupChartOutputControl();
		} else if (BUILD_MODELINFO_OUTPUT.equals(id)) {
			component = setupModelInfoOutputControl();
		}
		return component;
	}

	@Override
	public void disposeManagedPanel() {
		// clear cached components
        componentMap.clear();
	}

	@Override
	public void onInteractorEvent(InteractorEvent event) {
		
	}

	public void updateConsoleOutputControl(String output){
	}
	
	/**
	 * Loads the first extracted file named with OCSVM_MODELINFO_CHART_PREFIX. If none exists, the
	 * area stays empty.
	 */
	private ManagedUIElement setupChartOutputControl() {
		ManagedHTMLOutputArea ch = new ManagedHTMLOutputArea();
		ch.setName(BUILD_CHART_OUTPUT);
		componentMap.put(ch.getName(), ch);
        File file = getFileByKey(OCSVM_MODELINFO_CHART_PREFIX);
        if(file != null) {
	        try {
				ch.setData(file.toURI().toURL());
			} catch (MalformedURLException e) {
			}
	        // Scrolls the view back to the top after loading.
	        ch.setCaretPosition(0);
        }
        return ch;
	}
	
    /**
     * Returns the first match in extraction order, or null if none matches.
     */
    private File getFileByKey(String key) {
    	for (File f : containerFiles) {
    		if (f.getName().startsWith(key)) {
    			return f;
    		}
    	}
		return null;
	}

	private ManagedUIElement setupModelInfoOutputControl() {
		ManagedHTMLOutputArea ch = new ManagedHTMLOutputArea();
		ch.setName(BUILD_MODELINFO_OUTPUT);
		componentMap.put(ch.getName(), ch);
        File file = getFileByKey(OCSVM_MODELINFO_TEXT_PREFIX);
        if(file != null) {
	        try {
				ch.setData(file.toURI().toURL());
			} catch (MalformedURLException e) {
			}
	        ch.setCaretPosition(0);
        }
        return ch;
	}

	/**
	 * Only builds a path under parentDir from the first key that starts with "oneclasssvmmodel"
	 * and ends with "png"; nothing is written here. Example: parentDir "/tmp" and key
	 * "oneclasssvmmodel_1.png" give "/tmp/oneclasssvmmodel_1.png" where the separator is '/'.
	 * Returns null if no key matches.
	 */
	public static File getChartFile(Container htmlContainer, String parentDir, boolean deleteOnExit) throws IOException {
		File chartFile = null;
		// Without a trailing separator, the directory and key would run together into one name.
		if (!parentDir.endsWith(File.separator)) {
			parentDir = parentDir + File.separator;
		}
		for (Iterator<Container.Key> keyIter = htmlContainer.getKeyIterator(); keyIter.hasNext();) {
			Container.Key k = keyIter.next();
			String filePath = parentDir + k.toString();
			if (!k.toString().startsWith("oneclasssvmmodel") || !k.toString().endsWith("png")) {
				continue;
			}
			chartFile = new File(filePath);
			if (deleteOnExit) {
				chartFile.deleteOnExit();
			}
			break; // only pick the first file
		}
		return chartFile;
	}

	/**
	 * Strips any directory part from a file path.
	 */
	public static String parseFileName(String filePath) {
		// Both separators are stripped on any platform, '/' first, so "a/b\\c.html" gives
		// "b\\c.html" and then "c.html". Null or blank input returns "".
		if (filePath == null || filePath.trim().isEmpty()) {
			return "";
		}
		filePath = filePath.trim();
		int separatorIndex;
		//first parse the / characters
		separatorIndex = filePath.lastIndexOf('/');
		if (separatorIndex > -1) {
			filePath = filePath.substring(separatorIndex + 1);
		}
		//parse the \ characters
		separatorIndex = filePath.lastIndexOf('\\');
		if (separatorIndex > -1) {
			filePath = filePath.substring(separatorIndex + 1);
		}
		return filePath;
	}

	/**
	 * Writes each Outputs entry to a temp directory of this panel's own under its bare file name
	 * and returns the files in key order. Returns an empty list if the container is missing or
	 * empty. Keys sharing a file name overwrite one file but appear twice in the list.
	 */
	private List<File> extractOutputsContainer() throws IOException{
		List<File> fileList = new ArrayList<File>();
		Container outputContainer = managedPanelContext.getExtensionObjectUI().getExtensionObject().getContainer(BUILD_OUTPUT_CONTAINER_NAME);
		if (outputContainer != null && !outputContainer.isEmpty()) {
			// A directory of this panel's own, so that another model's outputs with the same names do
			// not overwrite these.
			File tempDir = Files.createTempDirectory("html_output_zip").toFile();
			tempDir.deleteOnExit();
			//write each container entry to the temp directory
			for (Iterator<Container.Key> keyIter = outputContainer.getKeyIterator(); keyIter.hasNext();) {
				Container.Key key = keyIter.next();
				String fileName = parseFileName(key.toString());
				File tmpFile = new File(tempDir, fileName);
				fileList.add(tmpFile);
				try (InputStream chartInputStream = outputContainer.getContentFromInputStream(key);
						FileOutputStream outputStream = new FileOutputStream(tmpFile)) {
					byte[] buffer = new byte[10240];
					int bytesRead;
					while ((bytesRead = chartInputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, bytesRead);
					}
				}
			}
			for (File file : fileList) {
				file.deleteOnExit();
			}
			return fileList;
		}
		return fileList;
	}
	
	// returns the first html entry of the zip file, located under parentDir
	public static File getHTMLFile(String zipFilePath, String parentDir, boolean deleteOnExit) throws IOException{
		// Only builds a path under parentDir from the first ".html" entry; nothing is extracted. A
		// failure to open the zip is thrown, but errors while reading entries are dropped, giving
		// null or the match found so far.
		File htmlFile = null;
		if (!parentDir.endsWith(File.separator)) {
			parentDir = parentDir + File.separator;
		}
        ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        ZipEntry entry;
        try{
            while (entries.hasMoreElements()){
                entry = entries.nextElement();
                if (entry.isDirectory()){
                    // ignore
                }
                else{
                    if (entry.getName().endsWith(".html")) {
                		// Directory parts of the entry name are kept, so "sub/x.html" resolves to
                		// parentDir + "sub/x.html".
                		htmlFile = new File(parentDir + entry.getName());
                		if (deleteOnExit) {
                			htmlFile.deleteOnExit();
                		}
                		break;
                	}
                }
            }
        }catch (Exception ioe){
        }finally{
            zipFile.close();
        }
        return htmlFile;
    }

}
