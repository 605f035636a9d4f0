/*
 * Shared string keys and names for the R and PySpark script extensions: script type identifiers,
 * property keys for syntax, score syntax and cached data models, console output container names,
 * and operation codes. Several pairs hold the same value, such as SYNTAX_CACHE and
 * IMP_SCRIPT_CACHE, so either name reads and writes the same entry.
 */
package com.obvezo.extension.script.common;

public class Constants {
	public static final String R_IMPORTER = "rimporter";
	public static final String R_PROCESS = "rprocess";
	public static final String R_BUILD = "rbuilder";
	public static final String R_MODEL = "rapplier";
	public static final String R_INTERACTOR = "rinteractor";
	public static final String PYSPARK_INTERACTOR="pyspark_interactor";
	public static final String SCRIPT_TYPE = "scriptType";
	public static final String SYNTAX = "syntax";
	public static final String SCORE_SYNTAX = "score_syntax";
	public static final String SYNTAX_CACHE = "syntaxCache";
	public static final String INPUT_DATAMODEL = "input_datamodel";
	public static final String OUTPUT_DATAMODEL = "output_datamodel";
	public static final String IMP_SCRIPT_CACHE = "syntaxCache";

	public static final String PRO_PYSPARK_SYNTAX = "pysparkSyntax";
	public static final String PRO_PYSPARK_SYNTAX_CACHE = "pysparkSyntaxCache";

	public static final String PRO_INPUT_DATA_MODEL = "inputDataModelCache";
	public static final String PRO_OUTPUT_DATA_MODEL = "outputDataModelCache";
	public static final String PRO_PYSPARK_SYNTAX_APPLY = "scoreScript";
	public static final String CONTAINER_R_OUTPUT="ApplierConsoleOutput";
	public static final String CONTAINER_R_CONSOLE_OUTPUT="ApplierConsoleOutput";
	/**
	 * These hold the same names as AslFactory.OUT_CONTAINER and ERROR_CONTAINER, so containers
	 * that AslFactory attaches to features can be looked up with these constants.
	 */
	public static final String CONTAINER_PYTHON_OUT = "out"; //pyspark script out container
	public static final String CONTAINER_PYTHON_ERR = "err"; //pyspark script err container
	
	public static final String GET_DATA_MODEL = "getDataModel";
	public static final String CHECK_PYSPARK_CONFIG = "checkPySparkConfig";
	public static final String PYSPARK_CONFIG_OK = "0";
	public static final String UNKNOWN_ERROR = "unknownerror";
}
