// Stand-in for the host's API: asks the session to let the user choose a file.
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSystemChooserRequest extends AbstractCallbackRequest {
    private final Component parent;
    private final List<String> filters = new ArrayList<>();
    private boolean serverChooser;
    private boolean openChooser = true;
    private String approveButtonText;
    private int defaultFilterIndex;
    private String fileName;

    public FileSystemChooserRequest(Component parent, String title, ExtensionObject extensionObject) {
        super(SessionCallbackType.file_system_chooser, title, extensionObject);
        this.parent = parent;
    }

    public void addFileFilter(String description, String[] suffixes) {
        filters.add(description + " " + Arrays.toString(suffixes));
    }

    public void setServerChooser(boolean serverChooser) { this.serverChooser = serverChooser; }

    public void setOpenChooser(boolean openChooser) { this.openChooser = openChooser; }

    public void setApproveButtonText(String approveButtonText) { this.approveButtonText = approveButtonText; }

    public void setDefaultFilterIndex(int defaultFilterIndex) { this.defaultFilterIndex = defaultFilterIndex; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public Component getParent() { return parent; }

    public String getTitle() { return (String) getRequest(); }

    public boolean isOpenChooser() { return openChooser; }

    public String getApproveButtonText() { return approveButtonText; }

    public String getFileName() { return fileName; }

    @Override
    public String toString() {
        return "chooser '" + getTitle() + "' file=" + fileName + " filters=" + filters
                + (serverChooser ? " server" : "") + (openChooser ? " open" : " save") + " default=" + defaultFilterIndex;
    }
}
