/*
 * Defines an annotation that holds one text value on type declarations, and it is applied to
 * itself.
 */
package com.obvezo.extension.oneclasssvm.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CLASS retention keeps the text in compiled class files, but reflection cannot read it at
 * runtime.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.CLASS)
@Copyright(
		"\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Example Corp\r\n" + 
		"\r\n" + 
		"Example Corp Products: Modeler \r\n" + 
		"\r\n" + 
		"\u00a9 Copyright Example Corp. 2017\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
		"Schedule Contract with Example Corp.\r\n" + 
		"\r\n" + 
		"")
public @interface Copyright {
	// Naming the element value lets users write the text without naming the element.
	String value();
}
