/*
 * Exposes a stored service process to scripts as a TWService that reports its id, name and type
 * and can be run with a map of inputs. Scripts cannot create one with new, so instances are built
 * from Java. The constructor or setProcess supplies the process, its reference and optional preset
 * inputs, and the versioning context is taken from the running script when none is given. execute
 * merges script inputs, their "local." copies, report filters when useFilterParameters is set, and
 * the preset inputs. It then runs the service at the context's snapshot and converts the returned
 * data back into a script value. The nested ServiceTypesScriptable provides TWService.Types and
 * maps numeric service types to names.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.script.js.objects.MapScriptable;
import com.alvilin.core.script.js.objects.ReportScriptable;
import com.alvilin.core.util.MessageCache;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A class that represents service objects
 */
public class TWServiceScriptable extends AbstractTypeAwareScriptableObject
{
	private static final Category log = Logger.getLogger(TWServiceScriptable.class.getName());

	private static final long serialVersionUID = 1639267653808173705L;

	private TWProcess process;
	private Map<String, Serializable> inputParameters;
	private boolean useFilterParameters;

	private static final String SERVICE_OUTPUT_PARAMETER_RESULTS = "results";

	/** filters used in Report service, passed as a local variable. */
	private static final String SERVICE_PARAMETER_FILTERS = "filters";
	private static final String SERVICE_PARAMETER_TYPE_MAP = "Map";
	private static final String SERVICE_PARAMETER_TYPE_RECORD = "Record";

	private VersioningContext versioningContext;
	private Reference<POType.TWProcess> serviceRef;

	public TWServiceScriptable()
	{
		// Only the versioning context is set here; setProcess must supply the process and
		// reference before the getters or execute are used.
		this.versioningContext = JavaScriptRunner.getCurrentVersioningContext();
	}

	public TWServiceScriptable(TWProcess process, VersioningContext vc, Reference<POType.TWProcess> serviceRef)
	{
		this.process = process;
		// When no context is passed, the one bound to the current thread is used.
		this.versioningContext = vc != null ? vc : JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
		this.serviceRef = serviceRef;
	}

	public void setVersioningContext(VersioningContext versioningContext)
	{
		this.versioningContext = versioningContext;
	}

	@Override
	public String getClassName()
	{
		return "TWService";
	}

	public TWProcess getProcess()
	{
		return process;
	}

	public void setProcess(TWProcess process, Reference<POType.TWProcess> serviceRef)
	{
		// Passes null for the preset inputs, so any map set earlier is cleared.
		setProcess(process, serviceRef, null);
	}

	public Map<String, Serializable> getInputParameters()
	{
		return inputParameters;
	}

	public void setInputParameters(Map<String, Serializable> inputParameters)
	{
		this.inputParameters = inputParameters;
	}

	public void setProcess(TWProcess process, Reference<POType.TWProcess> serviceRef, Map<String, Serializable> inputParameters)
	{
		this.process = process;
		this.serviceRef = serviceRef;
		this.inputParameters = inputParameters;
	}

	public boolean getUseFilterParameters()
	{
		return useFilterParameters;
	}

	public void setUseFilterParameters(boolean useFilterParameters)
	{
		this.useFilterParameters = useFilterParameters;
	}

	public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
	{
		// Always raises a script error, so new TWService() fails in scripts.
		throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", "TWService"));
	}

	public static void finishInit(Scriptable scope, FunctionObject constructor, Scriptable prototype)
	{
		ServiceTypesScriptable types = new ServiceTypesScriptable();
		JSHelper.initJSObject(types, scope);
		constructor.defineProperty("Types", types, READONLY);
	}

	public String jsGet_id()
	{
		// All three getters raise a script error until a process has been set.
		if (process == null)
		{
			throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.TWService.uninitialized"));
		}
		return ID.toExternalString(process.getId());
	}

	public String jsGet_name()
	{
		if (process == null)
		{
			throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.TWService.uninitialized"));
		}
		return process.getName();
	}

	public String jsGet_type()
	{
		if(process == null){
			throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.TWService.uninitialized"));
		}
		// Returns null for a process type code that has no entry in the type map.
		return ServiceTypesScriptable.nameFromStatus(process.getProcessType());
	}

	public Scriptable jsFunction_execute(Object args) throws AlraNoException
	{
		MapScriptable inputParams = null;
		Map<String, Serializable> inputs = CollectionsFactory.newHashMap();
		// Both null and undefined mean no inputs; any other argument must be a MapScriptable.
		if (args != null)
		{
			if (!(args instanceof Undefined))
			{
				inputParams = (MapScriptable) args;
			}
		}
		if (inputParams != null)
		{
			Object javaObject = JSMapperHelperRegistry.fromJSScriptable(inputParams);
			if (!(javaObject instanceof Map))
				throw new AlraNoException("inputParams must be a MapScriptable");
			inputs.putAll((Map) javaObject);
		}
		try
		{
			final UserPreference preference = new UserPreference();
			EJBWorkflowManagerResult result;
			EJBWorkflowManagerDelegate workflowManager = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
			try
			{
				BasedReference<POType.TWProcess> serviceBasedRef = BasedReference.get(this.versioningContext, this.serviceRef);
				// The service reference is resolved with the full context, but the run itself uses
				// a context built from that context's snapshot ID.
				VersioningContext runtimeContext = VersioningContext.forSnapshot(this.versioningContext.getSnapshotId());
				
				// each input parameter is also passed with the "local." prefix
				if(inputParams != null){
					if (!inputParams.getClassName().equalsIgnoreCase(Undefined.class.getSimpleName())) {
						// Iterates over a copy of the keys because adding "local." keys to the
						// live key set during iteration would throw
						// ConcurrentModificationException; for example {amount: 5} gains a
						// "local.amount" entry.
						for(String inputParamKey: new ArrayList<String>(inputs.keySet())) {
							inputs.put("local."+inputParamKey, JSMapperHelperRegistry.fromJSScriptable(inputs.get(inputParamKey)));
						}
					}
				}
				// make a set of filter parameters for Report
				if (getUseFilterParameters() && getProcess().getProcessParameters() != null)
				{
					// the Report's filter parameters and filters are merged into the local filters input
					filtersSetting: for (TWProcessParameter parameter : getProcess().getProcessParameters())
					{
						// Only an input parameter named "filters" whose class is the system Map or
						// Record class triggers the report lookup.
						if (parameter.isInputParameter() && parameter.getName().equals(SERVICE_PARAMETER_FILTERS))
						{
							TWClass cls = TWClassFactory.getInstance().findByPrimaryKey(this.versioningContext,
																									parameter.getClassRef());
							if (cls.isSystemClass()
								&& (cls.getName().equals(SERVICE_PARAMETER_TYPE_MAP) || cls.getName().equals(
																												SERVICE_PARAMETER_TYPE_RECORD)))
							{
								// Walks up the parent scope chain to the nearest enclosing
								// ReportScriptable.
								Scriptable parent = getParentScope();
								while (parent != null && !(parent instanceof ReportScriptable))
									parent = parent.getParentScope();
								if (parent != null)
								{
									ReportScriptable report = (ReportScriptable) parent;
									Map<String, String> filterParameters1 = CollectionsFactory.newHashMap(report.getUserFilterParametersMap());
									Map<String, String> filterParameters2 = CollectionsFactory.newHashMap(report.getUserFilterMap());
									// User filters are added after the filter parameters, so when
									// both hold the same key the user filter's value wins.
									Map<String, String> filters = CollectionsFactory.newHashMap(filterParameters1);
									filters.putAll(filterParameters2);
									inputs.put("local." + SERVICE_PARAMETER_FILTERS, (Serializable)filters);
									// The labelled break stops at the first matching parameter,
									// whether or not a report was found.
									break filtersSetting;
								}
								else
								{
									Context
														.reportError("The service must be executed within Report when useFilterParameters sets to true.");
									break filtersSetting;
								}
							}
						}
					}
				}
				
				//add in all inputs if any were specified
				if(getInputParameters()!= null) {
					// Preset inputs go in last, so they override script inputs and local.filters
					// when keys are equal.
					inputs.putAll(getInputParameters());
				}
				
				result = workflowManager.runProcess(runtimeContext, serviceBasedRef, (HashMap) inputs, preference, false);
			}
			finally
			{
				// Cleanup runs whether runProcess returns or throws.
				workflowManager.cleanup();
			}

			Object data = result.getData();

			// The returned data is converted with this object as its parent.
			return (Scriptable) JSMapperHelperRegistry.toJSScriptable((Serializable) data, this);
		}
		catch (AlraNoException e)
		{
			// Failures during the run are logged with their stack trace, reported to the script,
			// and null is returned.
			log.error("The service cannot be executed due to " + e, e);
			Context.reportError("The service cannot be executed due to: " + e);
			return null;
		}

	}

	/**
	 * get returns the property name itself for each of the six type names, so
	 * TWService.Types.Human is the string "Human"; any other name falls back to the normal
	 * property lookup.
	 */
	public static class ServiceTypesScriptable extends ScriptableObject
	{
		private static final long serialVersionUID = -6614038568789385634L;
		public static final String HUMAN = "Human";
		public static final String GENERALSYSTEM = "GeneralSystem";
		public static final String INTEGRATION = "Integration";
		public static final String RULE = "Rule";
		public static final String AJAX = "Ajax";
		public static final String INSTALLATION = "Installation";
		private static final Set<String> types;
		private static final Map<BigDecimal, String> typesToCodes;

		static
		{
			types = new HashSet<String>();
			types.addAll(Arrays.asList(new String[] { HUMAN, GENERALSYSTEM, INTEGRATION, RULE, AJAX, INSTALLATION }));
			typesToCodes = new HashMap<BigDecimal, String>();
			typesToCodes.put(TWProcess.ServiceType.HUMAN.getType(), HUMAN);
			// The background service type is shown to scripts as GeneralSystem.
			typesToCodes.put(TWProcess.ServiceType.BACKGROUND.getType(), GENERALSYSTEM);
			typesToCodes.put(TWProcess.ServiceType.INTEGRATION.getType(), INTEGRATION);
			typesToCodes.put(TWProcess.ServiceType.RULE.getType(), RULE);
			typesToCodes.put(TWProcess.ServiceType.AJAX.getType(), AJAX);
			typesToCodes.put(TWProcess.ServiceType.INSTALLATION.getType(), INSTALLATION);
		}

		public ServiceTypesScriptable()
		{
		}

		public static String nameFromStatus(BigDecimal status)
		{
			// Lookup uses BigDecimal.equals, which also compares scale, so a status of 1.0 does
			// not find a key stored as 1.
			if (typesToCodes.containsKey(status))
				return typesToCodes.get(status);
			else
				return null;
		}

		@Override
		public String getClassName()
		{
			return "TWServiceTypes";
		}

		@Override
		public Object get(String name, Scriptable start)
		{
			if (types.contains(name))
			{
				return name;
			}
			else
			{
				return super.get(name, start);
			}
		}
	}

}
