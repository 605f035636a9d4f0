/*
 * Single-method callback that DataModelChangeBridge stores and returns per Feature.
 */
package com.obvezo.extension.cplexoptimization.util;

public interface DataModelChangeListener {
    public void onChangeDataModel();

}
