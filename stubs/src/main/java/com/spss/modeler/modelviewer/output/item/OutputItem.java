// Stand-in for the host's model viewer: one item of a model output (title, subtitle, tooltip and its view).
package com.spss.modeler.modelviewer.output.item;

import javax.swing.JComponent;

public abstract class OutputItem {
    private String title;
    private String subTitle;
    private String tooltip;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /** The item's own content. */
    public abstract JComponent getView();
}
