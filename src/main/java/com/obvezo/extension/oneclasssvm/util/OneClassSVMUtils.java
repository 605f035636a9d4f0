package com.obvezo.extension.oneclasssvm.util;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.RoleType;

import java.util.List;

@Copyright(
		"\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Example Corp\r\n" + 
		"\r\n" + 
		"Example Corp Products: Modeler Common\r\n" +
		"\r\n" + 
		"\u00a9 Copyright Example Corp. 1994, 2017\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
		"Schedule Contract with Example Corp.\r\n" + 
		"\r\n" + 
		"")
public class OneClassSVMUtils {

	/**
	 * This method escapes special characters in a string that will be parsed by the python programs.
	 * The characters are backslash (\), double quotes ("), and single quotes (').
	 * 
	 * @param py - unescaped string (may be null)
	 * @return escaped string, empty for null input
	 */
	public static String escapePython(String py) {
	   if (py==null) return "";
	   // Backslashes are doubled first so those added before quotes are not doubled again; for
	   // example a"b becomes a\"b.
	   return
	      py.replace("\\","\\\\") // backslash to backslash-backslash
	      .replace("\"","\\\"")   // doublequote to backslash-doublequote
	      .replace("'","\\'")     // singlequote to backslash-singlequote
	   ;
	}
    /**
     * Appends the given value followed by a comma to the StringBuffer.
     */
    public static void addPara(StringBuffer sb,String s) {
        // Every value gets a trailing comma, including the last.
        sb.append(s);
        sb.append(",");
    }
	
    public static String getDefinition(String name,String value){
		return wrapperName(name)+" : \""+value+"\"";
	}
	
	public static String getDefinition(String name,Integer value){
		// A null value is written as null, unquoted.
		return wrapperName(name)+" : "+value;
	}
	
	public static String getDefinition(String name,Double value){
		return wrapperName(name)+" : "+value;
	}
	
	public static String getDefinition(String name,Boolean value){
		// A null value throws NullPointerException on unboxing; true is written as Python's True.
		return wrapperName(name)+" : "+(value?"True":"False");
	}
	
	public static String wrapperName(String name){
		return "\""+name+"\"";
	}
	
	public static boolean isCustomFields(CFEnum option){
		return (option!=null)&&(option.getLabel().equals("custom"));
	}
	
	public static boolean isInput(Field field){
		// Role both counts as input.
		return (field!=null)&&((field.getFieldRole()==RoleType.input) || (field.getFieldRole()==RoleType.both));
	}
	
	public static boolean isSplit(Field field){
		return (field!=null)&&((field.getFieldRole()==RoleType.split));
	}
	
	public static boolean isPartition(Field field){
		return (field!=null)&&((field.getFieldRole()==RoleType.partition));
	}
	
	public static boolean exist(Object target,List<Object> list){
		for (Object obj: list){
			// Compares string forms ignoring case, so the Integer 1 matches "1" and a null target
			// matches a null element.
			if(String.valueOf(target).equalsIgnoreCase(String.valueOf(obj))){
				return true;
			}
		}
		return false;
	}

}
