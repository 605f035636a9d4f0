// Stand-in for the host's API: field iteration order.
package com.obvezo.framework.common.data;

public enum FieldSortMode { natural }
