/*
 * Declares a type-level annotation that carries one notice string and is marked with itself. With
 * CLASS retention the text is kept in class files but cannot be read through reflection at
 * runtime.
 */
package com.obvezo.extension.gmm.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.TYPE})
@Retention(value=RetentionPolicy.CLASS)
@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of Northwind Analytics\r\n" + 
"\r\n" + 
"Northwind Analytics Products: Modeler \r\n" + 
"\r\n" + 
"\u00A9 Copyright Northwind Analytics 2017\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
"Schedule Contract with Northwind Analytics\r\n" + 
"\r\n")
public @interface Copyright {

	// No default is given, so every use must supply the text.
	public String value();
}
