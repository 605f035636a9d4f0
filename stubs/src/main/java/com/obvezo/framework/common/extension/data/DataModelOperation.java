// Stand-in for the host's API: one change to a data model (marker).
package com.obvezo.framework.common.extension.data;

public interface DataModelOperation {
}
