/*
 * Pairs a DataModel with an integer tag, an index and two node names, and fixes a name of the form
 * tag_source_connected at construction. The static helpers split such a name on underscores to
 * recover its parts, so the round trip holds only while node names contain no underscore.
 */
package com.obvezo.extension.cplexoptimization.util;

import com.obvezo.framework.common.data.DataModel;

public class IndexedDataModel {
    private static final String NAME_SEPA = "_";
    
    private int tag;
    private int index;
    private String sourceNode;
    private String connectedNode;
    private String name;
    
    private DataModel dataModel;
    
    public IndexedDataModel(int tag, int index, String sourceNode, String connectedNode, DataModel dataModel){
        this.tag = tag;
        this.index = index;
        this.sourceNode = sourceNode;
        this.connectedNode = connectedNode;
        this.dataModel = dataModel;
        
        // Built once: later setTag or node setters leave the name unchanged. Example: tag 3, nodes
        // "A" and "B" give "3_A_B".
        setName(tag + NAME_SEPA + sourceNode + NAME_SEPA + connectedNode);
        
    }
    
    public String getSourceNode() {
        return sourceNode;
    }
    
    public void setSourceNode(String sourceNode) {
        this.sourceNode = sourceNode;
    }
    
    public String getConnectedNode() {
        return connectedNode;
    }
    
    public void setConnectedNode(String connectedNode) {
        this.connectedNode = connectedNode;
    }
    
    
    public String getName() {
        return name;
    }
    
    /**
     * Returns -1 for null or a non-numeric first segment; "3_A_B" yields 3.
     */
    public static int parseTag(String name) {
        String[] names = parseName(name);
        if (names.length > 0) {
            try {
                return Integer.parseInt(names[0]);
            } catch(Exception ex) {
                return -1;
            }
        }
        return -1; 
    }
    
    private static String[] parseName(String name) {
        // split drops trailing empty segments, so "3_A_" yields two parts.
        return (name == null ? new String[0] : name.split(NAME_SEPA));
    }
    
    /**
     * Always returns two entries, using "" for a missing part; "3_A_B" gives {"A","B"} and "3"
     * gives {"",""}.
     */
    public static String[] parseNodeNames(String name) {
        String[] names = parseName(name);
        String sourceNode = (names.length > 1 ? names[1] : "");
        String connectedNode = (names.length > 2 ? names[2] : "");
        return new String[] { sourceNode, connectedNode };
    }

    public void setName(String name) {
        this.name = name;
    }
    
    
    public int getTag() {
        return tag;
    }
    
    public void setTag(int tag) {
        this.tag = tag;
    }
    
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public DataModel getDataModel() {
        return dataModel;
    }
    
    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }
    
  
    
}
