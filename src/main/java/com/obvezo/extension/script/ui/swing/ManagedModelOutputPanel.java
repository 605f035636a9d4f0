/*
 * Builds the output views for an extension object: text areas, a console area, an HTML viewer and
 * a model-viewer placeholder, each filled from a named container read through the panel context.
 * createManagedUIElement routes an element id to a setup method, which creates the view, records
 * it in componentMap by name and loads its container, hiding text views whose container is missing
 * or empty. HTML containers are written out as files under a temporary directory and shown by URL,
 * and the same extraction code serves exportToHTML. updateConsoleOutputControl later reloads a
 * container into the most recently created text or console area, so it must follow the matching
 * create call.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComponent;

/**
 * The purpose of this class is to provide output panel for the output window.
 */
public class ManagedModelOutputPanel implements ManagedOutputPanel, InteractorListener {

    /**
     * Element ids; this one and the next three, plus the two pyspark ids, get a view from
     * createManagedUIElement, while APPLIER_CONSOLE_OUTPUT falls to its print-and-null branch.
     */
    public static final String BUILD_TEXT_OUTPUT = "buildTextOutputDisplay";

    public static final String BUILD_CONSOLE_OUTPUT = "buildConsoleOutputDisplay";

    public static final String BUILD_HTML_OUTPUT = "buildHTMLOutputDisplay";

    public static final String BUILD_MV_OUTPUT = "buildModelViewerDisplay";

    public static final String APPLIER_CONSOLE_OUTPUT = "applierConsoleOutputDisplay";

    /**
     * Container names looked up on the extension object; TextOutput, ConsoleOutput, HTMLOutput,
     * PMML and StatXML are read by the setup methods here.
     */
    public static final String BUILD_TEXT_CONTAINER_NAME = "TextOutput";

    public static final String BUILD_CONSOLE_CONTAINER_NAME = "ConsoleOutput";

    public static final String BUILD_HTML_CONTAINER_NAME = "HTMLOutput";

    public static final String BUILD_PMML_CONTAINER_NAME = "PMML";

    public static final String BUILD_STAT_XML_CONTAINER_NAME = "StatXML";

    public static final String APPLIER_CONSOLE_CONTAINER_NAME = "ApplierConsoleOutput";

    public static final String PYSPARK_OUT_ELEMENT_ID = "pysparkout";

    public static final String PYSPARK_ERR_ELEMENT_ID = "pysparkerr";

    /**
     * Container names for the pyspark streams: getContainerID maps pysparkout to out and
     * pysparkerr to err, and updateConsoleOutputControl sends out to textOutput and err to
     * consoleOutput.
     */
    public static final String OUT_CONSOLE_CONTAINER_NAME = "out";

    public static final String ERR_CONSOLE_CONTAINER_NAME = "err";

    /**
     * Each of these holds the last area its setup method created; a later create of the same kind
     * replaces it, and updateConsoleOutputControl writes to whatever is held at that time.
     */
    private ManagedTextOutputArea textOutput;

    private ManagedTextOutputArea consoleOutput;

    private ManagedHTMLOutputArea htmlOutput;

    private ManagedEmptyOutputArea emptyOutput;

    /**
     * Views keyed by component name, so recreating an id overwrites its earlier entry; emptied by
     * disposeManagedPanel.
     */
    private HashMap<String, JComponent> componentMap = new HashMap<String, JComponent>();

    private ManagedPanelContext managedPanelContext = null;

    /**
     * Must run before any create or read call, since every container lookup goes through this
     * context; before it those calls fail with a NullPointerException.
     */
    public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context) {
        managedPanelContext = context;
    }

    /**
     * Returns null for any id not listed here, after printing it. The two pyspark ids share the
     * text control path, and getContainerID picks their container.
     */
    public ManagedUIElement createManagedUIElement(String id) {
        ManagedUIElement component = null;
        // Both pyspark ids take the text path, so pysparkerr is shown in a ManagedTextOutputArea
        // stored in textOutput rather than consoleOutput.
        if (BUILD_TEXT_OUTPUT.equals(id) || PYSPARK_OUT_ELEMENT_ID.equals(id) || PYSPARK_ERR_ELEMENT_ID.equals(id)) {
            component = setupTextOutputControl(id);
        } else if (BUILD_CONSOLE_OUTPUT.equals(id)) {
            component = setupConsoleOutputControl(id);
        } else if (BUILD_HTML_OUTPUT.equals(id)) {
            component = setupHTMLOutputControl();
        } else if (BUILD_MV_OUTPUT.equals(id)) {
            component = setupModelViewerControl();
        } else {
            System.out.println(id);
        }
        return component;
    }

    public void disposeManagedPanel() {
        componentMap.clear();
    }
    
    public void onInteractorEvent(InteractorEvent interactorevent){
    	//Interactor.... We are not using
    }

    /**
     * Maps an element id to the container holding its text, for example pysparkerr to err; any
     * other id, buildConsoleOutputDisplay included, throws IllegalArgumentException, so only the
     * three text-path ids may be passed.
     */
    private String getContainerID(String id) {
        String retValue = "";
        switch (id) {
        case BUILD_TEXT_OUTPUT:
            retValue = BUILD_TEXT_CONTAINER_NAME;
            break;
        case PYSPARK_OUT_ELEMENT_ID:
            retValue = OUT_CONSOLE_CONTAINER_NAME;
            break;
        case PYSPARK_ERR_ELEMENT_ID:
            retValue = ERR_CONSOLE_CONTAINER_NAME;
            break;
        default:
            throw new IllegalArgumentException(String.format("ManagedPanel id %s id + was not supportted", id));
        }
        return retValue;
    }

    /**
     * Creates a fresh text area named by the id, loads the mapped container and puts the caret at
     * 0 so the view opens at the top; a missing or empty container leaves the area created but
     * hidden.
     */
    private ManagedUIElement setupTextOutputControl(String id) {
        textOutput = new ManagedTextOutputArea();
        textOutput.setName(id);
        componentMap.put(textOutput.getName(), textOutput);
        String containerData = getTextContainerData(getContainerID(id));

        if (containerData == null) {
            textOutput.setVisible(false);
        } else {
            textOutput.setData(containerData);
            textOutput.setCaretPosition(0);
        }
        return textOutput;
    }

    /**
     * Only buildConsoleOutputDisplay and pysparkerr are handled; for any other id the area is
     * returned unnamed, unregistered and hidden, because containerData stays null.
     */
    private ManagedUIElement setupConsoleOutputControl(String id) {
        consoleOutput = new ManagedTextOutputArea();
        consoleOutput.setVisible(true);
        String containerData = null;

        if (BUILD_CONSOLE_OUTPUT.equals(id)) {
            consoleOutput.setName(BUILD_CONSOLE_OUTPUT);
            componentMap.put(consoleOutput.getName(), consoleOutput);
            containerData = getTextContainerData(BUILD_CONSOLE_CONTAINER_NAME);

        } else if (PYSPARK_ERR_ELEMENT_ID.equals(id)) {
            consoleOutput.setName(PYSPARK_ERR_ELEMENT_ID);
            componentMap.put(consoleOutput.getName(), consoleOutput);
            containerData = getTextContainerData(ERR_CONSOLE_CONTAINER_NAME);
        } else {
            System.out.println(id);
        }

        if (containerData != null) {
            consoleOutput.setData(containerData);
            consoleOutput.setCaretPosition(0);
        } else {
            consoleOutput.setVisible(false);
        }
        return consoleOutput;
    }

    /**
     * Reloads a container into an existing area: ConsoleOutput and err both target consoleOutput,
     * out targets textOutput, and any other name, or an area not yet created, returns without
     * change. Unlike the setup methods it also makes the area visible when data is present, so a
     * view hidden at creation can be shown by a later update.
     */
    public void updateConsoleOutputControl(String containerName) {
        String containerData = getTextContainerData(containerName);
        ManagedTextOutputArea outputArea = null;

        switch (containerName) {
        case BUILD_CONSOLE_CONTAINER_NAME:
            outputArea = consoleOutput;
            break;
        case OUT_CONSOLE_CONTAINER_NAME:
            outputArea = textOutput;
            break;
        case ERR_CONSOLE_CONTAINER_NAME:
            outputArea = consoleOutput;
            break;
        }
        if (outputArea == null)
            return;

        if (containerData != null) {
            outputArea.setData(containerData);
            outputArea.setCaretPosition(0);
            outputArea.setVisible(true);
        } else {
            outputArea.setVisible(false);
        }
    }

    /**
     * Returns the HTML area even when the container is missing or empty, showing nothing then;
     * only a failure while writing or loading the files turns the result into null.
     */
    private ManagedUIElement setupHTMLOutputControl() {
        htmlOutput = new ManagedHTMLOutputArea();
        htmlOutput.setName(BUILD_HTML_OUTPUT);
        componentMap.put(htmlOutput.getName(), htmlOutput);

        Container htmlOutputContainer =
                managedPanelContext.getExtensionObjectUI().getExtensionObject()
                        .getContainer(BUILD_HTML_CONTAINER_NAME);

        if (htmlOutputContainer != null && !htmlOutputContainer.isEmpty()) {
            try {
                // Reserve a unique temp name and turn it into a directory
                File tmpZipFile = File.createTempFile("html_output_zip", "tmp");
                // The canonical path is taken before the file is deleted, and deleting it frees
                // that exact name so mkdir can create the directory there.
                File tempDir = new File(tmpZipFile.getCanonicalPath());
                tmpZipFile.delete();
                tempDir.mkdir();
                // Registered before the extracted files; exit-time deletion runs in reverse order
                // of registration, so the files are removed before this directory, which must be
                // empty to be deleted.
                tempDir.deleteOnExit();

                // Extract the container entries into the temporary directory
                ManagedModelOutputPanel
                        .extractHTMLCompoundContainer(htmlOutputContainer, tempDir.getCanonicalPath(), true);

                // Locate the html file among the extracted entries
                tmpZipFile.deleteOnExit();
                // getHTMLFile writes the entries again up to the first key ending in .html and
                // returns that file; with no such key the area is left without a page.
                File htmlFile =
                        ManagedModelOutputPanel.getHTMLFile(htmlOutputContainer, tempDir.getCanonicalPath(), true);
                if (htmlFile != null) {
                    // The page is loaded from a file URL, so its relative links resolve against
                    // the temporary directory where the other entries were written.
                    htmlOutput.setData(htmlFile.toURI().toURL());
                    htmlOutput.setCaretPosition(0);
                }
            } catch (Exception e) {
                // Any failure, including an entry whose path would fall outside the temporary
                // directory, makes this method return null.
                htmlOutput = null;
            }
        }

        return htmlOutput;
    }

    /**
     * Setup PMML and StatXML with empty output figure
     */
    private ManagedUIElement setupModelViewerControl() {
        // The area carries no data; it is returned only when both PMML and StatXML containers
        // exist, are non-empty and each opens a stream without error, and null otherwise.
        emptyOutput = new ManagedEmptyOutputArea();
        emptyOutput.setName(BUILD_MV_OUTPUT);
        componentMap.put(emptyOutput.getName(), emptyOutput);

        Container pmmlContainer =
                managedPanelContext.getExtensionObjectUI().getExtensionObject()
                        .getContainer(BUILD_PMML_CONTAINER_NAME);
        Container statXMLContainer =
                managedPanelContext.getExtensionObjectUI().getExtensionObject()
                        .getContainer(BUILD_STAT_XML_CONTAINER_NAME);

        if (pmmlContainer != null && statXMLContainer != null && !pmmlContainer.isEmpty() && !statXMLContainer.isEmpty()) {
            try {
                // Each stream is opened and closed at once only to prove the content can be read;
                // nothing from it is kept.
                pmmlContainer.getContentFromInputStream().close();
                statXMLContainer.getContentFromInputStream().close();
            } catch (Exception e) {
                emptyOutput = null;
            }
        } else {
            emptyOutput = null;
        }

        return emptyOutput;
    }

    /**
     * Decodes the whole container as UTF-8 in 4096-character blocks; returns null when the
     * container is missing or empty or any read fails, and an empty string when the content holds
     * no characters.
     */
    public String getTextContainerData(String containerID) {
        String containerData = null;

        Container textOutputContainer =
                managedPanelContext.getExtensionObjectUI().getExtensionObject().getContainer(containerID);
        if (textOutputContainer != null && !textOutputContainer.isEmpty()) {
            try {
                InputStream inputStream = textOutputContainer.getContentFromInputStream();
                Reader r = new InputStreamReader(inputStream, "UTF-8");
                StringBuffer out = new StringBuffer();
                char b[] = new char[4096];
                int n;
                // Read a block. If it gets any chars, append them.
                while ((n = r.read(b)) != -1) {
                    out.append(new String(b, 0, n)); // Create a new string
                                                     // from the data
                }
                r.close();
                containerData = out.toString();
            } catch (Exception e) {

            }
        }
        return containerData;
    }

    /**
     * Extracts the HTML container into the directory of the destination file
     * and renames the html file to the destination file specified
     * 
     * @param htmlOutputContainer
     * @param destFileSpec
     * 
     */
    public static boolean exportToHTML(Container htmlOutputContainer, String destFileSpec) {

        // Example: entries page.html and style.css with destFileSpec /exports/out.html are written
        // into /exports, then /exports/page.html is renamed to /exports/out.html beside style.css.
        // A spec with no parent directory makes getParent null, which fails inside the extraction
        // and yields false, as does any IO error or an entry resolving outside that directory.
        boolean success = false;
        File destHtmlFile = new File(destFileSpec);
        if (destHtmlFile != null && htmlOutputContainer != null && !htmlOutputContainer.isEmpty()) {
            try {
                // Extract the files contained in the HTML container next to
                // the destination file
                ManagedModelOutputPanel.extractHTMLCompoundContainer(htmlOutputContainer, destHtmlFile.getParent(), false);
                File htmlFile = ManagedModelOutputPanel.getHTMLFile(htmlOutputContainer, destHtmlFile.getParent(), false);
                if (htmlFile != null) {
                    // Rename the export html file to the destination file; the export counts as
                    // successful only when the rename does.
                    success = htmlFile.renameTo(new File(destFileSpec));
                }
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Write the container entries to parentDir up to the first html entry
     * and return that html file
     * 
     * @param htmlContainer
     * @param parentDir
     * @param deleteOnExit
     * 
     * @throws IOException
     */

    public static File getHTMLFile(Container htmlContainer, String parentDir, boolean deleteOnExit) throws IOException {
        File htmlFile = null;
        if (!parentDir.endsWith(File.separator)) {
            parentDir += File.separator;
        }

        // Entries are written in iterator order and the loop stops after the first key ending in
        // .html, so later entries are not written; the match is case-sensitive, so keys ending
        // .HTML or .htm never count, and without a match every entry is written and null is
        // returned.
        for (Iterator<Container.Key> keyIter = htmlContainer.getKeyIterator(); keyIter.hasNext();) {
            Container.Key key = keyIter.next();

            String fileName = resolveEntryPath(parentDir, key.toString());
            // try-with-resources closes both streams even when a copy fails; the exception then
            // propagates to the caller.
            try (InputStream htmlInputStream = htmlContainer.getContentFromInputStream(key);
                    FileOutputStream stream = new FileOutputStream(fileName)) {
                int n;
                byte b[] = new byte[32 * 1024];
                while ((n = htmlInputStream.read(b)) != -1) {
                    stream.write(b, 0, n);
                }
            }

            if (key.toString().endsWith(".html")) { // supported HTML Extensions
                                                    // [.html]
                htmlFile = new File(fileName);
                if (deleteOnExit) {
                    htmlFile.deleteOnExit();
                }
                break;
            }
        }

        return htmlFile;
    }

    /**
     * Extract contents of HTML Container into a folder and, if requested,
     * mark the extracted files for deletion when the application closes
     * 
     * @param htmlContainer
     * @param destDir
     * @param deleteOnExit
     * 
     * @throws IOException
     */
    private static void extractHTMLCompoundContainer(Container htmlContainer, String destDir, boolean deleteOnExit)
            throws IOException {

        if (!destDir.endsWith(File.separator)) {
            destDir += File.separator;
        }
        // Paths are collected so deletion is requested only after every entry is written; a
        // failure partway throws before any file is marked.
        List<String> fileList = new ArrayList<String>();
        for (Iterator<Container.Key> keyIter = htmlContainer.getKeyIterator(); keyIter.hasNext();) {
            Container.Key key = keyIter.next();

            String fileName = resolveEntryPath(destDir, key.toString());
            fileList.add(fileName);
            try (InputStream htmlInputStream = htmlContainer.getContentFromInputStream(key);
                    FileOutputStream stream = new FileOutputStream(fileName)) {
                int n;
                byte b[] = new byte[32 * 1024];
                while ((n = htmlInputStream.read(b)) != -1) {
                    stream.write(b, 0, n);
                }
            }
        }
        if (deleteOnExit) {
            for (String filePath : fileList) {
                File file = new File(filePath);
                file.deleteOnExit();
            }
        }
    }

    /**
     * Locate the first html entry in the zip file and return its path under
     * parentDir
     * 
     * @param zipFilePath
     * @param parentDir
     * @param deleteOnExit
     * 
     * @throws IOException
     */
    public static File getHTMLFile(String zipFilePath, String parentDir, boolean deleteOnExit) throws IOException {
        // Only scans entry names and writes nothing, so the returned File exists only if the
        // entries were already written under parentDir. Directory entries are skipped, and any
        // exception during the scan, including a name rejected by resolveEntryPath, is swallowed,
        // leaving null.
        File htmlFile = null;
        if (!parentDir.endsWith(File.separator)) {
            parentDir += File.separator;
        }

        // This class opens a zip file for reading.
        ZipFile zipFile = new ZipFile(zipFilePath);

        Enumeration entries = zipFile.entries();
        try {
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                if (entry.getName().endsWith(".html")) { // supported HTML
                                                         // Extensions
                                                         // [.html]
                    htmlFile = new File(resolveEntryPath(parentDir, entry.getName()));
                    if (deleteOnExit) {
                        htmlFile.deleteOnExit();
                    }
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            zipFile.close();
        }
        return htmlFile;
    }

    /**
     * Returns the path of the entry under baseDir, making sure it does not
     * resolve to a location outside baseDir
     */
    private static String resolveEntryPath(String baseDir, String entryName) throws IOException {
        // Both paths are made canonical so .. segments and symbolic links are resolved before
        // comparing; Path.startsWith compares whole name elements, so base /tmp/x accepts
        // /tmp/x/img/a.png but rejects /tmp/y.css from entry ../y.css, and /tmp/xy as well.
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Entry is outside the target directory: " + entryName);
        }
        // Returns baseDir joined with the raw entry name rather than the canonical form; baseDir
        // must end with a separator, which every caller here ensures.
        return baseDir + entryName;
    }
}
