/*
 * Keeps one static, shared map from each Feature to its DataModelChangeListener, so separate code
 * can register and later fetch it.
 */
package com.obvezo.extension.cplexoptimization.util;

import com.obvezo.framework.common.extension.Feature;

import java.util.Hashtable;

public class DataModelChangeBridge {
    private static Hashtable<Feature, DataModelChangeListener> dmlMap = new Hashtable<Feature, DataModelChangeListener>();
    
    public static void addDataModelChangeListener(Feature feature, DataModelChangeListener dmc){
        // Registering a feature again replaces its earlier listener; Hashtable rejects null keys
        // and values.
        dmlMap.put(feature, dmc);
    }

    public static DataModelChangeListener getDataModelChangeListener(Feature feature){
        return dmlMap.get(feature);
    }
}
