// Stand-in for the host's API: field iteration direction.
package com.obvezo.framework.common.data;

public enum FieldSortDirection { ascending }
