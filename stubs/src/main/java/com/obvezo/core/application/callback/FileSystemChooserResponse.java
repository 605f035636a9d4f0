// Stand-in for the host's API: the session's answer to a FileSystemChooserRequest.
package com.obvezo.core.application.callback;

public class FileSystemChooserResponse {
    private String selectedPath;

    public FileSystemChooserResponse() {
    }

    /** Null when nothing was chosen. */
    public String getSelectedPath() { return selectedPath; }

    public void setSelectedPath(String selectedPath) { this.selectedPath = selectedPath; }
}
