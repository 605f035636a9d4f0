/*
 * Builds the configuration of PySpark script steps in an ASL program, and after execution copies
 * the containers those steps produced into features or the extension object. Each generate method
 * fills a JSON config with the script and a data-model-only flag. It routes stdout and stderr to a
 * messages destination plus an out or err container, then passes the config and its container
 * lists to AslProgram.createAslFunction, chaining the new function after an optional input
 * function. The save methods download containers by relative path and attach them under the names
 * out, err or a caller-given name.
 */
package com.obvezo.extension.script.common;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.aeintegration.framework.ContainerDownload;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.Feature;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.analyticframework.api.exceptions.AFException;
import com.spss.utilities.container.exceptions.ContainerException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AslFactory {
	
	/**
	 * Maps each step kind to the module identifier passed to createAslFunction; getName returns
	 * that identifier, e.g. "pyspark:read" for read, while the built-in name() still returns the
	 * constant's own name, "read". export and build carry the same identifier string.
	 */
	public  enum ModuleType{
		read("pyspark:read"),
		build("pyspark:buildmodel"),
		apply("pyspark:applymodel"),
		process("pyspark:process"),
		export("pyspark:buildmodel");
		private String name;
		ModuleType(String name)
		{
			this.name = name;
		}
		public String getName()
		{
			return name;
		}
		
	}
	
	/**
	 * Chooses in addMessageDest whether a stream is stdout, routed to the out container, or
	 * stderr, routed to the err container.
	 */
	public  enum OutputType{
		message,
		error
	}
	
	private static String KEY_SCRIPT = "script";
	private static String KEY_DATAMODEL_ONLY="computeDataModelOnly";
	private static String KEY_STDOUT_DEST="stdoutDestinations";
	private static String KEY_STDERR_DEST="stderrDestinations";
	private static String KEY_MESSAGE="messages";
	public static String MODEL_CONTAINER = "model";
	/**
	 * Prefix that turns a container name into a destination entry, giving "container:out" or
	 * "container:err" in the stream destination arrays.
	 */
	public static String CONTAINER_COLON = "container:"; 
	public static String OUT_CONTAINER = "out"; //pyspark script out container
	public static String ERROR_CONTAINER = "err"; //pyspark script err container
	
	/**
	 * Returns the downloaded container, or null when the path is null, the context returns no
	 * download, or the download fails with an AFException whose cause is a ContainerException; any
	 * other AFException is rethrown unchanged. waitForDownload is passed straight to the context.
	 */
	private static Container downloadContainer(AslExecutionContext context, ASPathRelative conPath, boolean waitForDownload) {
		try
		{
			if(null == conPath) return null;
			ContainerDownload downLoad =context.downloadContainer(conPath, waitForDownload) ;
			if(null == downLoad) return null;
			return downLoad.getDownloadedContainer();
		}
		catch(AFException afe)
		{
			if(afe.getCause()  instanceof ContainerException) return null;
			throw afe;
		}
	}
	
	/**
	 * Downloads one container and attaches that same Container instance under containerName to
	 * every feature in the list when save2GenFeatures is set, and to the extension object when
	 * save2ExtensionObj is set. If nothing was downloaded, neither is touched. The features list
	 * is only read when save2GenFeatures is true.
	 */
	public static void saveContainer2GeneratedFeatures(String containerName, ExtensionObject  extensionObject, AslExecutionContext context, ASPathRelative  conPath, boolean save2GenFeatures, boolean save2ExtensionObj, boolean waitForDownload, List<Feature> features)
	{
		Container con = downloadContainer(context, conPath, waitForDownload);
		if(null != con)
		{
			if(save2GenFeatures)
			{
				  for (Feature feat: features) {
			            feat.setContainer(containerName, con);
			      }
			}
			if(save2ExtensionObj)
				extensionObject.setContainer(containerName, con);
		}
	}
	
	/**
	 * Attaches the out and err containers of a finished step to one feature without waiting for
	 * the downloads; either is skipped if its download yields null.
	 */
	public static void saveOutputContainer( Feature feature,  AslExecutionContext aslExeContext, ASPathRelative  outPath, ASPathRelative  errPath)
	{
		saveContainer( feature,  aslExeContext,  outPath,  OUT_CONTAINER);
		saveContainer( feature,  aslExeContext,  errPath,  ERROR_CONTAINER);
	}
	
	private static void saveContainer(Feature feature, AslExecutionContext aslExeContext, ASPathRelative containerPath, String containerName )
	{
		Container con = downloadContainer(aslExeContext, containerPath, false);
		if(null != con)
		{
			feature.setContainer(containerName, con);
		}
	}
	
	/**
	 * Build step: no input containers are passed (null). The model is declared as a third output
	 * container after out and err, so the fitted model is written to modelContainerPath.
	 */
	public static AslFunction generateBuildModelFunction(AslProgram aslProgram, AslFunction input, String  script,   
			ASPathRelative  outPath, ASPathRelative  errPath, ASPathRelative  modelContainerPath)
	{

		JSONObject config = new JSONObject();
		addCommonConfig(config, script, false);
		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		addMessageDest(aslProgram,config, outputContainers,OutputType.message,  outPath);
		addMessageDest(aslProgram,config, outputContainers,OutputType.error,  errPath);
		addOutputContainer(aslProgram,outputContainers,MODEL_CONTAINER, modelContainerPath );
		return aslProgram.createAslFunction(ModuleType.build.getName(), config, null, outputContainers, input);
	}
	
	/**
	 * Apply step: unless only the data model is computed, the extension object's model container
	 * is uploaded to modelContainerPath and declared as an input. With dataModelOnly, nothing is
	 * uploaded and the input list stays empty rather than null.
	 */
	public static AslFunction  generateApplyModelFunction(AslProgram aslProgram, AslGenerationContext aslContext, ExtensionObject  extensionObject, AslFunction input, String  script, boolean dataModelOnly, 
			ASPathRelative  outPath, ASPathRelative  errPath, ASPathRelative  modelContainerPath) throws AslGeneratorException
	{
		JSONObject config = new JSONObject();
		addCommonConfig(config, script, dataModelOnly);
		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		addMessageDest(aslProgram,config, outputContainers,OutputType.message,  outPath);
		addMessageDest(aslProgram,config, outputContainers,OutputType.error, errPath);
		List<AslContainer> inputContainers = new ArrayList<AslContainer>();
		if(!dataModelOnly)
		{
			addInputContainer(aslProgram,  aslContext, extensionObject, inputContainers, MODEL_CONTAINER, modelContainerPath);
		}
		
		return aslProgram.createAslFunction(ModuleType.apply.getName(), config, inputContainers, outputContainers, input);
		
	}
	
	/**
	 * Read step starts a chain, so it is created with no input function and no input containers.
	 */
	public static AslFunction generateReadFunction(AslProgram aslProgram, String  script, boolean dataModelOnly,    
			ASPathRelative  outPath, ASPathRelative  errPath)
	{
		JSONObject config = new JSONObject();
		addCommonConfig(config, script, dataModelOnly);
		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		addMessageDest(aslProgram,config, outputContainers,OutputType.message,  outPath);
		addMessageDest(aslProgram,config, outputContainers,OutputType.error,  errPath);
		
		return aslProgram.createAslFunction(ModuleType.read.getName(), config, null, outputContainers, null);
		
	}
	
	/**
	 * Export is configured like process, but with the data-model-only flag always false and under
	 * the export module identifier.
	 */
	public static AslFunction generateExportFunction(AslProgram aslProgram, AslGenerationContext aslContext, AslFunction input, String  script,    
			ASPathRelative  outPath, ASPathRelative  errPath) throws AslGeneratorException
	{
		JSONObject config = new JSONObject();
		addCommonConfig(config, script, false);
		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		addMessageDest(aslProgram,config, outputContainers,OutputType.message,  outPath);
		addMessageDest(aslProgram,config, outputContainers,OutputType.error,  errPath);
		
		return aslProgram.createAslFunction(ModuleType.export.getName(), config, null, outputContainers, input);
		
	}
	
	//unique relative path under which the logical containers of one ASL program are placed
	public static ASPathRelative genTempRelativePath()
	{
		return new ASPathRelative("/tempRelativePath/" + UUID.randomUUID().toString());
	}
	
	public static AslFunction generateProcessFunction(AslProgram aslProgram, AslFunction input, String  script, boolean dataModelOnly,   
    		ASPathRelative  outPath, ASPathRelative  errPath)
	{
		JSONObject config = new JSONObject();
		addCommonConfig(config, script, dataModelOnly);
		List<AslContainer> outputContainers = new ArrayList<AslContainer>();
		addMessageDest(aslProgram,config, outputContainers,OutputType.message,  outPath);
		addMessageDest(aslProgram,config, outputContainers,OutputType.error,  errPath);
		return aslProgram.createAslFunction(ModuleType.process.getName(), config, null, outputContainers, input);
		
	}
	
	/**
	 * Every config carries the script text under "script" and the flag under
	 * "computeDataModelOnly"; put overwrites any earlier value for either key.
	 */
	private static void addCommonConfig(JSONObject config, String script, boolean dataModelOnly)
	{
		config.put(KEY_SCRIPT, script);
		config.put(KEY_DATAMODEL_ONLY, dataModelOnly);
	}
	
	/**
	 * Adds a two-entry destination array for one stream. For example, OutputType.message gives the
	 * config stdoutDestinations = ["messages", "container:out"] and adds an output container named
	 * out at containerPath. containerPath must be non-null, because asString is called on it.
	 * Calling this twice with the same type replaces the config entry but adds a second container.
	 */
	private static void addMessageDest(AslProgram aslProgram, JSONObject config, List<AslContainer> outputContainers, OutputType type, ASPathRelative  containerPath)
	{
		JSONArray messageDest = new JSONArray();
		messageDest.add(KEY_MESSAGE);
		String outContainerName = "";
		if(type.equals(OutputType.message))
		{
			messageDest.add(CONTAINER_COLON + OUT_CONTAINER);
			config.put(KEY_STDOUT_DEST, messageDest);
			outContainerName = OUT_CONTAINER;
		}
		else
		{
			messageDest.add(CONTAINER_COLON + ERROR_CONTAINER);
			config.put(KEY_STDERR_DEST, messageDest);
			outContainerName = ERROR_CONTAINER;
		}
		outputContainers.add(aslProgram.createContainer(outContainerName, containerPath.asString(), true));
	}
	
	/**
	 * Copies the named container from the extension object to modelContainerPath at generation
	 * time and declares it as a step input under the same name. If the upload throws
	 * AslGeneratorException, nothing is added to the list.
	 */
	private static void addInputContainer(AslProgram aslProgram, AslGenerationContext aslContext, ExtensionObject  extensionObject, List<AslContainer> inputContainers, String name, ASPathRelative  modelContainerPath) throws AslGeneratorException
	{
		aslContext.uploadContainer(extensionObject.getContainer(name), modelContainerPath);
		inputContainers.add(aslProgram.createContainer(name, modelContainerPath.asString(), true));
	}
	
	private static void addOutputContainer( AslProgram aslProgram, List<AslContainer> outputContainers, String name, ASPathRelative  modelContainerPath)
	{
		outputContainers.add(aslProgram.createContainer(name, modelContainerPath.asString(), true));
	}
}
