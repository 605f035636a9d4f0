package com.obvezo.extension.rstats.ui.swing;

import com.obvezo.extension.script.ui.swing.ManagedTextOutputArea;
import com.obvezo.extension.stb.util.Copyright;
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComponent;

/**
 * 	This class provides an output panel for model build and model apply output. 
 */

@Copyright(value = "\r\n" + "\r\n" + "Licensed Materials - Property of Examplesoft\r\n" + "\r\n" 
		+ "Examplesoft Products: Modeler Common\r\n" + "\r\n" + "© Copyright Examplesoft Ltd. 2012, 2013\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" 
		+ "Schedule Contract with Examplesoft Ltd.\r\n" + "\r\n")
public class ManagedModelOutputPanel implements ManagedPanel, InteractorListener
{
    // Build output control ids.
    public static final String BUILD_TEXT_OUTPUT = "buildTextOutputDisplay";
    public static final String BUILD_CONSOLE_OUTPUT = "buildConsoleOutputDisplay";    
    public static final String BUILD_HTML_OUTPUT = "buildHTMLOutputDisplay";
    public static final String BUILD_MV_OUTPUT = "buildModelViewerDisplay";
  
    // Apply output control id.
    public static final String APPLIER_CONSOLE_OUTPUT = "applierConsoleOutputDisplay";
    
    // Container names
    public static final String BUILD_TEXT_CONTAINER_NAME = "TextOutput";
    public static final String BUILD_CONSOLE_CONTAINER_NAME = "ConsoleOutput";
    public static final String BUILD_HTML_CONTAINER_NAME = "HTMLOutput";
    public static final String BUILD_PMML_CONTAINER_NAME = "PMML";
    public static final String BUILD_STAT_XML_CONTAINER_NAME = "StatXML";

    public static final String APPLIER_CONSOLE_CONTAINER_NAME = "ApplierConsoleOutput";
    
    // Controls
    private ManagedTextOutputArea textOutput;    
    /**
     * Both console ids share this field. updateConsoleOutputControl changes whichever of the two
     * was created last.
     */
    private ManagedTextOutputArea consoleOutput; 
    private ManagedHTMLOutputArea htmlOutput;    
    private ManagedEmptyOutputArea emptyOutput;    

    // The created components, keyed by their names.
    private HashMap<String, JComponent> componentMap = new HashMap<String, JComponent>();
    
    // The managed panel context enables access to information and operations provided by the application framework.
    private ManagedPanelContext managedPanelContext = null;
    
	@Override
	public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context) 
	{
		// Must run before any setup method, because every container lookup goes through this
		// context.
		managedPanelContext = context;
	}	

	@Override
	public ManagedUIElement createManagedUIElement(String id) 
	{
        // Stays null for an unknown id, so the framework gets null for ids this panel does not
        // know.
        ManagedUIElement component = null;

        if (BUILD_TEXT_OUTPUT.equals(id))
        {
            component = setupTextOutputControl();
        }
        else
        if (BUILD_CONSOLE_OUTPUT.equals(id) ||
        	APPLIER_CONSOLE_OUTPUT.equals(id))
        {
            component = setupConsoleOutputControl(id);
        }
        else
        if (BUILD_HTML_OUTPUT.equals(id))
        {
        	component = setupHTMLOutputControl();
        }
        else
        if (BUILD_MV_OUTPUT.equals(id))
        {
        	component = setupModelViewerControl();
        }
 
        return component;
	}

	@Override
	public void disposeManagedPanel() 
	{
        // Only the name map is cleared. The control fields keep their references.
        componentMap.clear();
	}

	// Inherited from interface InteractorListener
    @Override
    public void onInteractorEvent(InteractorEvent event) 
    {
    }
	
    private ManagedUIElement setupTextOutputControl()
    {
        // Create and label the control.
        textOutput = new ManagedTextOutputArea();
        textOutput.setName(BUILD_TEXT_OUTPUT);
        // The control is registered in componentMap before its data is checked, so the entry stays
        // in the map even when null is returned.
        componentMap.put(textOutput.getName(), textOutput);
        
        String containerData = getTextContainerData(BUILD_TEXT_CONTAINER_NAME);
        
        if (containerData != null)
        {               
            textOutput.setData(containerData);     
            // Puts the caret at the start so the view opens on the beginning of the output.
            textOutput.setCaretPosition(0);
        }
        else
        {
        	textOutput = null;
        }
      
        return textOutput;
    }
    
    private ManagedUIElement setupConsoleOutputControl(String id)
    {
        // Create and label the control.
        consoleOutput = new ManagedTextOutputArea();        
        // Unlike the text output, missing content does not return null. The control is returned
        // hidden, so updateConsoleOutputControl can fill it later.
        consoleOutput.setVisible(true);
    	
        String executedScript = null;
        
        // The id chooses both the component name and which container is read.
        if (BUILD_CONSOLE_OUTPUT.equals(id))
        {
            consoleOutput.setName(BUILD_CONSOLE_OUTPUT);
            componentMap.put(consoleOutput.getName(), consoleOutput);
        	executedScript = getTextContainerData(BUILD_CONSOLE_CONTAINER_NAME);
        }  
        else
        if (APPLIER_CONSOLE_OUTPUT.equals(id))
        {
            consoleOutput.setName(APPLIER_CONSOLE_OUTPUT);
            componentMap.put(consoleOutput.getName(), consoleOutput);
        	executedScript = getTextContainerData(APPLIER_CONSOLE_CONTAINER_NAME);
        }
    	
        if (executedScript != null)
        {               
            consoleOutput.setData(executedScript);     
            consoleOutput.setCaretPosition(0);
        }
        else
        {
        	consoleOutput.setVisible(false);            
        }
      
        return consoleOutput;
    }
    
    // Updates the console output display from the given container and marks it visible,
    // or hides it if the container has no content.
    public void updateConsoleOutputControl(String containerName)
    {
        // Precondition: a console control must already exist. consoleOutput is null until
        // setupConsoleOutputControl has run.
        String containerData = getTextContainerData(containerName);
        
        if (containerData != null)
        {
            consoleOutput.setData(containerData);            
            consoleOutput.setCaretPosition(0);
            consoleOutput.setVisible(true);
        }
        else
        {
        	consoleOutput.setVisible(false);            
        }        
    }    
    
    private ManagedUIElement setupHTMLOutputControl()
    {
        htmlOutput = new ManagedHTMLOutputArea();
        htmlOutput.setName(BUILD_HTML_OUTPUT);
        componentMap.put(htmlOutput.getName(), htmlOutput);
        
        // Get the HTML output container from which to read the HTML content.
        Container htmlOutputContainer = managedPanelContext.getExtensionObjectUI().getExtensionObject().getContainer(BUILD_HTML_CONTAINER_NAME);
        
        // A null or empty container still returns the control, with no page loaded.
        if ((htmlOutputContainer != null) && (!htmlOutputContainer.isEmpty()))
        {
           	try
        	{   
        		// Get a temporary file name to get a unique location.
        		File tmpZipFile = File.createTempFile("html_output_zip", "tmp");
        		
        		// Get the canon path name and convert it to a directory which will be used to extract 
        		// all of the HTML compound document files in order to render them.
        		File tempDir = new File(tmpZipFile.getCanonicalPath());
        		// The temp file only reserves a unique name. It is deleted, and a directory is
        		// made at the same path, e.g. a file ending in html_output_zip123tmp becomes a
        		// directory of that name.
        		tmpZipFile.delete();
        		tempDir.mkdir();
        		// Registered before the files inside it. deleteOnExit runs in reverse order of
        		// registration, so the files are removed first and the directory is empty when its
        		// own turn comes.
        		tempDir.deleteOnExit();
        	
        		// Extract the compound document files from the container to the temp directory.
        		extractHTMLCompoundContainer(htmlOutputContainer, tempDir.getCanonicalPath(), true);
            	tmpZipFile.deleteOnExit();
            	
            	// Find the HTML file among the container files.
            	File htmlFile = getHTMLFile(htmlOutputContainer, tempDir.getCanonicalPath(), true);
            	
            	// With no .html key the control is still returned, but with no page.
            	if (htmlFile != null)
            	{
            		htmlOutput.setData(htmlFile.toURI().toURL()); 
            		htmlOutput.setCaretPosition(0); 
            	}
        	}
        	catch (Exception exp)
        	{ 
        		// Any failure, including an entry that would resolve outside tempDir, drops the
        		// control and returns null.
        		htmlOutput = null;           		
        	} 
        }  
      
        return htmlOutput;
    }  
    
    /**
     * This method creates the model viewer control if both the PMML and the StatXML 
     * containers have content that can be read.
     * 
     * @return the model viewer control, or null if there is no readable content.
     */
    private ManagedUIElement setupModelViewerControl()
    {   	
        // Only a hidden placeholder. The checks below decide whether it is offered at all.
        emptyOutput = new ManagedEmptyOutputArea();
        emptyOutput.setName(BUILD_MV_OUTPUT);
        componentMap.put(emptyOutput.getName(), emptyOutput);
        
        Container pmmlContainer = managedPanelContext.getExtensionObjectUI().getExtensionObject().getContainer(BUILD_PMML_CONTAINER_NAME);
        Container statXMLContainer = managedPanelContext.getExtensionObjectUI().getExtensionObject().getContainer(BUILD_STAT_XML_CONTAINER_NAME);
        
		// Both containers must exist and be non-empty. Otherwise null is returned.
		if ((pmmlContainer != null) && (statXMLContainer != null) &&	
		    (!pmmlContainer.isEmpty()) && (!statXMLContainer.isEmpty()))
		{
            // A read that throws drops the control. The returned content is closed unread.
            try
            {	
                // Check that the content can be read.
                pmmlContainer.getContentFromInputStream().close();

                statXMLContainer.getContentFromInputStream().close();
            }
            catch (Exception exp)
            {
            	emptyOutput = null;
            }
		}
		else
		{
			emptyOutput = null;
		}

		return emptyOutput;
    } 
   
    /**
     * Reads the whole container as UTF-8 text. Returns null when the container is missing or
     * empty, or when any read fails. Partial text is never returned, because containerData is set
     * only after the loop completes.
     */
    public String getTextContainerData(String containerID)
    {
    	String containerData = null;
    	
        Container textOutputContainer = managedPanelContext.getExtensionObjectUI().getExtensionObject().getContainer(containerID);
        
        if ((textOutputContainer != null) && (!textOutputContainer.isEmpty()))
        {        	
            try
            {                    
                InputStream inputStream = textOutputContainer.getContentFromInputStream();                
                Reader reader = new InputStreamReader(inputStream, "UTF-8");
                StringBuffer out = new StringBuffer();
                char[] buffer = new char[4096];
                int count;
                while ((count = reader.read(buffer)) != -1)
                {
                    // Only the first count chars are from this read. The rest of the buffer may
                    // still hold data from an earlier read.
                    out.append(new String(buffer, 0, count));
                }
                
                reader.close();   
                            	
            	containerData = out.toString();
            }
            catch (Exception exp)
            {
            }
        }
        
        return containerData;
    }
    
	/**
	 * Given an {@link Container} and a destination file specification, this method extracts 
	 * the {@link Container} to the specified destination file and returns true if successful or 
	 * false if the file was not extracted properly.
	 * 
	 * @param htmlOutputContainer the HTML output {@link Container} to extract.
	 * @param destFileSpec the destination file specification.
	 * 
	 * @return true if successful or false if not successful.
	 */
	public static boolean exportToHTML(Container htmlOutputContainer, String destFileSpec)
	{
		boolean success = false;
		
    	// Files are written to the parent of destFileSpec. A bare name such as "out.html" has no
    	// parent, so the extraction throws and false is returned.
    	File destHtmlFile = new File(destFileSpec); 
    	
	    if ((destHtmlFile != null) && 
	       ((htmlOutputContainer != null) && (!htmlOutputContainer.isEmpty())))
	    {
        	try
        	{   
        		// Extract the compound document files from the container to the target directory.
        		extractHTMLCompoundContainer(htmlOutputContainer, destHtmlFile.getParent(), false);
            	
            	// Find the HTML file among the container files.
            	File htmlFile = getHTMLFile(htmlOutputContainer, destHtmlFile.getParent(), false);
            	
            	// With no .html entry the result is false, even though the other files have
            	// already been written.
            	if (htmlFile != null)
            	{
            		// Since the HTML file may not have the destination file specification name provided by the user,
            		// then rename it accordingly. A failed rename is a failed export.
            		success = htmlFile.renameTo(new File(destFileSpec));
            	}
        	}
        	catch (Exception exp)
        	{ 
        		// In the case of an error while exporting HTML output, return false below.
        		success = false;          		
        	} 	    	
	    }
	    
	    return success;
	}    
    
	/**
	 * Given a directory and an {@link Container}, this method writes the container files to the directory 
	 * until it reaches the first HTML file, and returns that file.
	 * 
	 * @param htmlContainer the {@link Container} holding the HTML compound document files.
	 * @param parentDir the directory into which to write the files.
	 * @param deleteOnExit whether to delete the HTML file when the virtual machine shuts down.
	 * 
	 * @return the first HTML file found in the container, or null 
	 */
	public static File getHTMLFile(Container htmlContainer, String parentDir, boolean deleteOnExit) throws IOException
	{
		File htmlFile = null;
		
		// Adding the separator makes "dir" and "dir/" give the same prefix.
		if (!parentDir.endsWith(File.separator))
		{
			parentDir += File.separator;
		}
		
        // The container currently contains the keys for the html complex document.
        Iterator<Container.Key> keyIter = htmlContainer.getKeyIterator();
        
        while (keyIter.hasNext()) 
        {
            Container.Key key = keyIter.next();
        	
            // Read the file content for each key in the container. The only case supported currently 
        	// is a key that refers to an InputStream rather than a non-InputStream.
    		// Keys that resolve outside parentDir, e.g. "../x.html", throw an IOException before
    		// anything is written.
    		String fileName = resolveInDirectory(parentDir, key.toString()).getPath();
    		
			try (InputStream htlmInputStream = htmlContainer.getContentFromInputStream(key);
				FileOutputStream stream = new FileOutputStream(fileName))
			{
				int count;
				byte[] buffer = new byte[32768];
				
				while ((count = htlmInputStream.read(buffer)) != -1)
				{
					stream.write(buffer, 0, count);
				}
			}

			// Case-sensitive, so ".htm" or ".HTML" do not match. Keys after the first match are
			// not written.
			if (key.toString().endsWith(".html"))
			{
				htmlFile = new File(fileName);
				
	    		if (deleteOnExit)
	    			htmlFile.deleteOnExit();
	    		
	    		break;
			}
        }
        
		return htmlFile;
	}	
	
	/**
	 * Given a directory and an {@link Container}, this method extracts the collection of HTML 
	 * compound files to the directory.
	 * 
	 * @param htmlContainer the HTML file {@link Container} collection of compound HTML files.
	 * @param destDir the directory into which to write the HTML files.
	 * @param deleteOnExit whether to delete the contents when the virtual machine shuts down.
	 */
	private static void extractHTMLCompoundContainer(Container htmlContainer, String destDir, boolean deleteOnExit) throws IOException
	{
		if (!destDir.endsWith(File.separator))
		{
			destDir += File.separator;
		}
		
        // The container contains a collection of all the HTML compound document files, so extract them to 
		// a specified target directory.
        Iterator<Container.Key> keyIter = htmlContainer.getKeyIterator();
        // Paths are collected so deleteOnExit is registered only after every file is written. A
        // failure midway throws before any file is registered.
        List fileList = new ArrayList();
        
        while (keyIter.hasNext()) 
        {
            Container.Key key = keyIter.next();
        	
            // Read the file content for each key in the container. The only case supported currently 
        	// is a key that refers to an InputStream rather than a non-InputStream.
    		// Same containment check as above: a key outside destDir throws here.
    		String fileName = resolveInDirectory(destDir, key.toString()).getPath();
    		fileList.add(fileName);
    		
			try (InputStream htlmInputStream = htmlContainer.getContentFromInputStream(key);
				FileOutputStream stream = new FileOutputStream(fileName))
			{
				int count;
				byte[] buffer = new byte[32768];
				
				while ((count = htlmInputStream.read(buffer)) != -1)
				{
					stream.write(buffer, 0, count);
				}
			}
        }
        
        if (deleteOnExit)
        {
	        for (Iterator it = fileList.iterator(); it.hasNext();)
	        {
	        	String filePath = (String)it.next();
	            File file = new File(filePath);
	            file.deleteOnExit();
	        }
        }
	}	
	
	/**
	 * Resolves the given entry name against the given directory, making sure that the 
	 * resulting file lies within that directory.
	 */
	private static File resolveInDirectory(String baseDir, String name) throws IOException
	{
		// Both paths are made canonical first, so ".." segments and links are resolved before the
		// prefix test.
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		
		// The trailing separator stops a sibling such as /tmp/out2 from passing as inside
		// /tmp/out.
		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		
		// A name that resolves to the base directory itself also fails, because it lacks the
		// trailing separator.
		if (!target.getPath().startsWith(basePath))
		{
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		
		return target;
	}
	
	
	
	/**
	 * Given a zip file and a directory, this method looks for the first HTML entry in the zip file 
	 * and returns the corresponding file in the directory to the caller.
	 */
	public static File getHTMLFile(String zipFilePath, String parentDir, boolean deleteOnExit) throws IOException
	{
		// Extracts nothing. It only maps the first .html entry name to its path under parentDir.
		File htmlFile = null;
		
		if (!parentDir.endsWith(File.separator))
		{
			parentDir += File.separator;
		}

		ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration entries = zipFile.entries();
         
        try 
        {
            while (entries.hasMoreElements()) 
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                // Directory entries are skipped, so a directory named "x.html" is never returned.
                if (entry.isDirectory())
                {
                    continue;
                }
                
                if (entry.getName().endsWith(".html"))
                {
					// An entry outside parentDir throws here. The catch below turns that into a
					// null result.
					htmlFile = resolveInDirectory(parentDir, entry.getName());
					
		    		if (deleteOnExit)
		    			htmlFile.deleteOnExit();
					
					break;
                } 
            } 
        }
        catch (Exception exp)
        {
        	// Just return what has been read thus far.
        }
        finally
        {
            try
            {
                zipFile.close();
            }
            catch (Exception exp)
            {
            }
        }

		return htmlFile;
	}
	
	/**
	 * Given a full path to a zip file and destination directory, this utility method extracts the zip file 
	 * contents and optionally registers the extracted files and directory with the virtual machine so as 
	 * to delete them on shutdown.
	 * 
	 * @param zipFilePath the zip file to unzip
	 * @param destDir the directory into which to write the zip file contents.
	 * @param deleteOnExit whether to delete the contents when the virtual machine shuts down.
	 * 
	 * @throws IOException
	 */
	private static void extractZip(String zipFilePath, String destDir, boolean deleteOnExit) throws IOException
	{
		if (!destDir.endsWith(File.separator))
		{
			destDir += File.separator;
		}
		
		ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration entries = zipFile.entries();
      
        try 
        {
            while (entries.hasMoreElements()) 
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                if (entry.isDirectory())
                {
                    continue;
                }
                
                // Called only for its check: it throws if the entry would land outside destDir.
                resolveInDirectory(destDir, entry.getName());
                
                List fileList = new ArrayList();
                // e.g. entry "a/b/c.txt" collects a/b/c.txt, a/b and a. Reversed, that gives a,
                // a/b, a/b/c.txt.
                File file = new File(entry.getName());
                
                // Collect the entry path and all of its parents, then create the parent
                // directories starting from the root.
                while (file != null)
                {
                	fileList.add(file);
                	
            		if (deleteOnExit)
            			file.deleteOnExit();
                	
                	file = file.getParentFile();          	
                }
                
                Collections.reverse(fileList);

		        for (Iterator it = fileList.iterator(); it.hasNext();)
		        {
		        	file = (File)it.next();
		        	
		        	// The last element is the entry itself, so the loop stops before making it a
		        	// directory. For "a/b/c.txt" only a and a/b are created.
		        	if (!it.hasNext())
		        		break;
		        	
                    File path = new File(destDir + file.getPath());
                    
            		if (deleteOnExit)
            			path.deleteOnExit();          
                    
                    // mkdir creates one level at a time. This works because the reversed order
                    // creates parents first.
                    path.mkdir();
		        }
		        
                byte[] buffer = new byte[1024];
                
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(destDir + entry.getName());
                
		        File delete = new File(destDir + entry.getName());
                
        		if (deleteOnExit)
        			delete.deleteOnExit();          
                
                // read returns -1 at end of stream. A read of 0 bytes writes an empty chunk and
                // the loop continues.
                for (int read = in.read(buffer); read >= 0; read = in.read(buffer))
                	out.write(buffer, 0, read);
                
                in.close();
                out.close();
            }
        } 
        finally 
        {
            if (zipFile != null) 
            {
                try 
                {
                    zipFile.close();
                } 
                catch (Exception exp)
                {                  
                }
            }
        }
	}
}
