/*
 * Loads an agent definition, builds the input map for the process it names, and later runs that
 * process through the workflow manager as the agent's user. The static get resolves the agent and
 * its process, then evaluates each input parameter's mapping or default as a script and stores the
 * value under "local.<name>". A second pass overrides those entries with XML-serialized event
 * parameters, deserialized into each parameter's class. The constructor keeps the map and copies a
 * lazily read, class-wide default login and id. execute runs the process inside a Subject and acts
 * on the workflow result code.
 */
package com.alvilin.server.eventmgr;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentDefFactory;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.Utilities;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.security.UserPrincipal;
import com.alvilin.server.core.CoreException;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.core.UserCore;
import com.alvilin.utility.ThunderdomeMarker;

import java.math.BigDecimal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class UnderCoverAgentExecutor
{
	private final static Category logCat = Logger.getLogger(UnderCoverAgentExecutor.class.getName());

	/**
	 * Public entry point; all loading work is done in doGet.
	 */
	public static UnderCoverAgentExecutor get(VersioningContext rootContext, Reference<POType.UCA> ucaRef, Map<String, String> serializedEventParams) throws AlraNoException
	{
		return doGet(rootContext, ucaRef, serializedEventParams);
	}
	
	private static UnderCoverAgentExecutor doGet(VersioningContext rootContext, Reference<POType.UCA> ucaRef, Map<String, String> serializedEventParams) throws AlraNoException
	{
		try
		{
			if (logCat.isDebugEnabled())
			{
				logCat.debug("Finding Under Cover Agent "+ucaRef);
			}
			UnderCoverAgentDef po = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(rootContext,ucaRef,true);
			
			if (logCat.isDebugEnabled())
			{
				logCat.debug("Found Under Cover Agent "+ucaRef);
			}
							
			// The definition's process reference is relative to the agent, so the agent's
			// dependency path is prepended to make it resolvable from rootContext.
			Reference<POType.TWProcess> procRef = Reference.prepend(ucaRef.getDependencyPath(),po.getProcessRef());			
			TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(rootContext,procRef);

			Map<String, Object> mapParams = CollectionsFactory.newHashMap();	
			Map<String, Object> deserializedEventParams = CollectionsFactory.newHashMap();
			
			// A single execution context bound to the process evaluates every mapping expression,
			// sharing one script cache.
			ExecutionContext execContext = new ExecutionContext(rootContext,BasedReference.get(rootContext,procRef));
			ScriptCache scriptCache = new ScriptCache(-1);
			
			// first assign the input parameters based on the UCA mappings
			for (TWProcessParameter processParameter:process.getProcessParameters())
			{
				// Only input parameters get values; any other parameter type is left out of the
				// map.
				if (TWProcessParameter.PARAMETER_TYPE_INPUT.equals(processParameter.getParameterType()))
				{
					// get the value
					ParameterMapping parameterMapping = po.getParameterMappingByProcessParameterId(processParameter.getId());
					// Precedence is an explicit mapping not flagged use-default, then the
					// parameter's own default, and otherwise an empty expression.
					String valueExpression = "";
					if (parameterMapping != null && !parameterMapping.getUseDefault())
					{
						valueExpression = parameterMapping.getValue();
					}
					else
					{
						if (processParameter.getHasDefault())
						{
							valueExpression = processParameter.getDefaultValue();
						}
					}

					// execute javascript
					Object value = Utilities.extractScriptableContents(JSMapperHelperRegistry.fromJSScriptable(
							execContext.executeJSScript(scriptCache, valueExpression, valueExpression)));

					if (logCat.isDebugEnabled())
					{
						logCat.debug("Assigning input parameter. name="+processParameter.getName()+", value="+value);
					}
					
					// The script value is always stored first, so a parameter with no event value
					// still ends up in the map.
					mapParams.put("local."+processParameter.getName(), value);
										
					//Handle Generic, serialized event parameters
					String serializedValue = serializedEventParams.get(processParameter.getName());
					if (serializedValue != null)
					{
						Element element = XMLUtilities.stringToElement(serializedValue);
						// The parameter's class is found in the process's versioning context
						// rather than rootContext.
						TWClass clazz = TWClassFactory.getInstance().findByPrimaryKey(process.getVersioningContext(), processParameter.getClassId());
						value = VariableObjectSerializer.deserialize(element, clazz, processParameter.getIsArrayOf(), rootContext , process.getVersioningContext());						
						deserializedEventParams.put(processParameter.getName(), value);
					}
				}
			}
			
			// Overrides are applied after all parameters are mapped, so every event value wins
			// over its scripted value.
			for (String key : deserializedEventParams.keySet())
			{
				String param = null;
				for (String currentParam : mapParams.keySet())
				{
					// Matching ignores case; for example, event key "orderId" matches the existing
					// entry "local.OrderId".
					if (("local."+key).equalsIgnoreCase(currentParam) )
					{
						// Takes the text after the last dot of the existing key, so the override
						// is written under the key's original casing, replacing the scripted value
						// rather than adding a second entry.
						param = currentParam.substring(currentParam.lastIndexOf(".") + 1);
						break;
					}
				}
				if(param == null)
				{
					throw new AlraNoException("The UCA does not declare an input parameter named " + key);
				}
				String name = "local." + param;
				Object value = deserializedEventParams.get(key);
				
				if (logCat.isDebugEnabled())
				{
					logCat.debug("Assigning event parameter. name="+name+", value ="+value);
				}
				mapParams.put(name, value);
			}
			
			// Same target as procRef, held in based form for the later workflow call.
			BasedReference<POType.TWProcess> processRef = BasedReference.get(rootContext,ucaRef.getDependencyPath(),po.getProcessRef());
			UnderCoverAgentExecutor uca = new UnderCoverAgentExecutor(rootContext,ucaRef, processRef, mapParams, process.getProcessParameters());
			if (logCat.isDebugEnabled())
			{
				logCat.debug("Loaded Under Cover Agent "+uca);
			}
			return uca;
		}
		catch (Exception e)
		{
			// Any failure while loading, mapping or deserializing is reported as a single
			// AlraNoException.
			throw AlraNoException.asAlraNoException(e);
		}
	}
	
	private Reference<POType.UCA> ucaRef = null;
	private Map<String, Object> mapParam = null;
	private List<TWProcessParameter> processParameters;
	private VersioningContext rootContext;
	private BasedReference<POType.TWProcess> processRef = null;
	/**
	 * Per-instance copies of the class-wide defaults, set in the constructor.
	 */
	private String ucaUserId = null;
	private String ucaUserName = null;
	private static String defaultUcaUserId = null;
	private static String defaultUcaUserName = null;
	
	private UnderCoverAgentExecutor(VersioningContext rootContext, Reference<POType.UCA> ref, BasedReference<POType.TWProcess> processRef, Map<String, Object> mapParam, List<TWProcessParameter> processparameters)
	{
		this.rootContext = rootContext;
		ucaRef = ref;
		this.processRef = processRef;
		this.mapParam = mapParam;
		processParameters = processparameters;
		// Only the first construction in the class's lifetime performs the lookup; later ones
		// reuse the stored values.
		readDefaultUserInfo();
		ucaUserId = defaultUcaUserId;
		ucaUserName = defaultUcaUserName;
	}

	/**
	 * Synchronized so one caller does the lookup. Both fields are set to empty strings before the
	 * transaction, so a failed lookup leaves them empty and is never retried, because the null
	 * check no longer passes.
	 */
	private static synchronized void readDefaultUserInfo()
	{
		if(defaultUcaUserId == null)
		{
			defaultUcaUserId = "";
			defaultUcaUserName = "";
			try
			{
				new TXCommand()
				{
					@Override
					protected Object doInTransaction() throws AlraNoException
					{
						// The login name comes from the event manager configuration;
						// getOrCreateUserId is called in the same transaction.
						defaultUcaUserName = TWConfiguration.getInstance().getEventManager().getLoginName();
						BigDecimal rawUserId = UserCore.getOrCreateUserId(defaultUcaUserName) ;
						if(rawUserId != null)
						{
							defaultUcaUserId = rawUserId.toString();
						}
						else
						{
							// The login name stays set even when no id is returned, so the agent
							// still runs under that name with an empty id.
							logCat.error("Couldn't get ID for user "+defaultUcaUserName+
									": UCAs will not be running with the correct credentials.");
							defaultUcaUserId = "";
						}
						return null;
					}
				}.execute();
			}
			catch (AlraNoException e)
			{
				// The failure is logged, not thrown; construction continues with whatever values
				// were assigned before the exception.
				logCat.error("Exception getting UCA user ID and username: UCAs will not be running with the correct credentials", e);
			}
		}
	}
	
	/**
	 * Runs the agent as its user, the event manager's login (ucaUserName): the caller from whom the
	 * workflow manager takes the agent's tw_system.user_id and tw_system.user_loginName.
	 */
	@SuppressWarnings("removal")
	public void execute() throws AlraNoException
	{
		// Read-only Subject with one principal carrying the login name and no credentials.
		Subject agentUser = new Subject(true, Collections.singleton(new UserPrincipal(null, ucaUserName)),
				Collections.emptySet(), Collections.emptySet());
		try
		{
			Subject.doAs(agentUser, new PrivilegedExceptionAction<Void>()
			{
				public Void run() throws AlraNoException
				{
					executeAsAgentUser();
					return null;
				}
			});
		}
		catch (PrivilegedActionException e)
		{
			// run declares only AlraNoException, so any checked exception wrapped by doAs is of
			// that type; unchecked exceptions leave doAs unwrapped.
			throw (AlraNoException) e.getException();
		}
	}

	private void executeAsAgentUser() throws AlraNoException
	{
		try
		{
			if (logCat.isDebugEnabled())
			{
				logCat.debug("Starting execution of Under Cover Agent "+ucaRef);
			}
		    try
			{
				// Written into the shared instance map, so repeated executions overwrite these
				// same two keys. The map also shows them in toString afterwards.
				mapParam.put("tw_system.user_id", ucaUserId);
				mapParam.put("tw_system.user_loginName", ucaUserName);
				EJBWorkflowManagerDelegate workflowManager = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
				EJBWorkflowManagerResult<Map<String, Object>> ejbResult;
				try {
					// The cast requires the map built in get to be a HashMap.
					ejbResult = workflowManager.executeProcessByUCA(rootContext, processRef, (HashMap<String, Object>) mapParam);
				} finally {
					// Cleanup runs even when the workflow call throws.
					workflowManager.cleanup();
				}
				// Codes 0, 2 and 4 need no further action. Code 1 forwards output data, code 3 is
				// rejected, and any other code is an error.
				switch (ejbResult.getResult())
				{
				case 0:
				case 2:
				case 4:
					break; // Nothing to do
				case 1:
					// Pass the result data on to the engine, resolved in the process context.
					VersioningContext processContext = Reference.resolve(rootContext, this.processRef.getDependencyPath());
					BPDEngineServicesDelegateFactory.getInstance().newInstance().messageArrived(Reference.getTargetId(ucaRef), processContext, processParameters, ejbResult.getData());
					break;
				case 3:
					throw new CoreException(logCat, "Process has requested user interaction. This is not allowed. The process must not contain coaches or custom forms.");
				default:
					throw new CoreException(logCat,"Invalid result code "+ejbResult.getResult()+" for Background Action");
				}
		    }
			catch (Exception e)
			{
				// Every failure, including the CoreExceptions above, is rewrapped with the cause's
				// message.
				throw new AlraNoException(e.getMessage(), e);
			}
		}
		finally
		{
			ThunderdomeMarker.todo("THU-1770");
		}
	}
	
	@Override
	public String toString()
	{
		// Includes the full parameter map, so debug output can grow large with many or big
		// parameter values.
		return "Under Cover Agent id="+ucaRef+", processId="+processRef+" params="+mapParam;
	}
}
