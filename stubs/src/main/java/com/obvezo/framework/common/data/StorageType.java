// Stand-in for the host's API: field storage types (names as in the data-model XML).
package com.obvezo.framework.common.data;

public enum StorageType { string, integer, real, date, time, timestamp, unknown }
