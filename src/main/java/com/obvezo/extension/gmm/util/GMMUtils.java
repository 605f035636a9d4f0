/*
 * Static helpers that build fragments of Python source text and classify fields. escapePython and
 * the getDefinition overloads produce dictionary-style "name" : value entries. addPara appends
 * such an entry and a comma to a caller's buffer. The remaining methods test field roles and check
 * list membership.
 */
package com.obvezo.extension.gmm.util;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.RoleType;

import java.util.List;

@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of Northwind Analytics\r\n" + 
"\r\n" + 
"Northwind Analytics Products: Modeler Common\r\n" + 
"\r\n" + 
"\u00A9 Copyright Northwind Analytics 1994, 2017\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
"Schedule Contract with Northwind Analytics\r\n" + 
"\r\n")
public class GMMUtils {
	
	private static String DEFAULT_LABEL                  = "$GMM-Cluster";
	private static String DEFAULT_CORESAMPLE             = "$GMM-CoreSample";
	private static String DEFAULT_PREFIX                 = "$GMM";
	private static String DEFAULT_LABEL_SURFIX           = "-Cluster";
	private static String DEFAULT_CORESAMPLE_SURFIX      = "-CoreSample";
	
	public static String escapePython(String py) {
		if(py == null)
			return "";
		
        // Backslashes are doubled first, because doing it later would double the backslashes that
        // the quote escapes add; a"b becomes a\"b.
        return py.replace("\\", "\\\\")
        		.replace("\"", "\\\"")
        		.replace("'", "\\'");
    }
	
    /**
     * Each call leaves a trailing comma after the appended text.
     */
    public static void addPara(StringBuffer sb, String s) {
    	sb.append(s);
    	sb.append(",");
    }
    
    public static String getDefinition(String name, String value) {
    	// The value is quoted as given; ("k", "v") gives "k" : "v".
    	return wrapperName(name) + " : \"" + value + "\"";
    }
    
    public static String getDefinition(String name, Integer value) {
    	return wrapperName(name) + " : " + value;
    }
    
    public static String getDefinition(String name, Double value) {
    	return wrapperName(name) + " : " + value;
    }
    
    public static String getDefinition(String name, Boolean value) {
    	// Uses Python's boolean spelling, so true gives "flag" : True.
    	return wrapperName(name) + " : " + (value ? "True" : "False");
    }
    
    public static String wrapperName(String name) {
    	return "\"" + name + "\"";
    }
    
    public static boolean isCustomFields(CFEnum cfenum) {
    	// The label comparison is case-sensitive.
    	return cfenum != null && cfenum.getLabel().equals("custom");
    }
    
    public static boolean isInput(Field field) {
        // A role of both also counts as input, and a null field gives false.
        return field != null && (field.getFieldRole() == RoleType.input || field.getFieldRole() == RoleType.both);
    }
    
    public static boolean isPartition(Field field) {
    	return field != null && field.getFieldRole() == RoleType.partition;
    }
    
    // Case-insensitive match on the string forms of the values
    public static boolean exist(Object strObj, List<Object> strObjList) {
    	// Both sides go through String.valueOf, so null elements match a null strObj as the text
    	// "null". An empty list gives false.
    	for(Object obj : strObjList) {
    		if(String.valueOf(strObj).equalsIgnoreCase(String.valueOf(obj)))
    			return true;
    	}
    	return false;
    }
}
