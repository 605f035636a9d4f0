// Stand-in for the host's API: session-level framework services.
package com.obvezo.framework.common.session;

import com.obvezo.framework.common.extension.data.DataModelSupport;

public interface FrameworkSessionSupport {
    DataModelSupport getDataModelSupport();
}
