/*
 * Starts a business process through a SOAP operation and turns the request's JAXB input variables
 * into a plain map of names to values. startProcessWithCallback checks the snapshot id and process
 * reference and builds client info from the caller's locale. When the callback carries ICM
 * correlation data, it also builds a CaseManagerReplyHandler and passes it to the delegate's
 * startProcess. toVariableMap unwraps the array wrapper types into their lists and sends scalars
 * and each date through mapObjectValue, which turns an XMLGregorianCalendar into a Date. The only
 * instance state is the delegate created in the constructor, which every call shares.
 */
package com.ibm.bpm.api.jaxws;

import com.ibm.bpm.api.jaxws.callback.impl.CaseManagerReplyHandler;
import com.ibm.bpm.api.util.BPDMappingUtils;
import com.ibm.bpm.api.util.Utils;
import com.ibm.bpm.wle.api.InvalidParameterException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.xmlns.prod.bpm.ws.services._7_5.BPMWSAPIPortType;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfBoolean;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfDateTime;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfDouble;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfInteger;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfString;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfVariable;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.CallbackType;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.CorrelationDataType;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ProcessInstance;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.Variable;
import com.ibm.xmlns.prod.icm.ws.types._5.ICMCorrelationDataType;
import com.alvilin.client.LocaleUtils;
import com.alvilin.client.delegate.ExternalClientServicesDelegate;
import com.alvilin.client.delegate.ExternalClientServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.server.core.Messages;
import com.alvilin.server.ejb.externalclient.ClientInfo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Implementation of the BPMWSAPIPortType interface.
 * This script defines an implementation of the web 
 * service provided by the BPM Web Services API.
 * 
 */
@WebService (endpointInterface="com.ibm.xmlns.prod.bpm.ws.services._7_5.BPMWSAPIPortType",
             targetNamespace="http://www.ibm.com/xmlns/prod/bpm/ws/services/7.5.1",
             serviceName="BPMWSAPISoapService",
             portName="BPMWSAPISoapPort",
             wsdlLocation="WEB-INF/wsdl/BPMWS.wsdl")
public class BPMWSAPIImpl implements BPMWSAPIPortType
{  
	public static final String COPYRIGHT = "\n\n(C) Copyright Acme Software 2011.\n\n";
	
	// Used as the source class name in every entering, exiting and logp call below.
	public static String CLASSNAME = BPMWSAPIImpl.class.getName();
    private static final Logger logger = Logger.getLogger(CLASSNAME);
    
    /**
     * delegate to ejb-client services required for processing web service calls 
     */
    private ExternalClientServicesDelegate clientServicesDelegate;
    
    public BPMWSAPIImpl()
    {
    	super();
    	// The factory makes one delegate per endpoint object, and each startProcess call of this
    	// object goes through it.
    	clientServicesDelegate = ExternalClientServicesDelegateFactory.getInstance().newInstance();
    }

    
    /**
     * Implementation of the startProcessWithCallback method producing a simple response (bean class).
     */
    public ProcessInstance startProcessWithCallback(com.ibm.xmlns.prod.bpm.ws.types._7_5.Process process,
    		ArrayOfVariable inputs,
    		CallbackType callbackType)
    {
    	// The FINE guard keeps the argument array from being built when tracing is off.
    	if(logger.isLoggable(Level.FINE)){
    		logger.entering(CLASSNAME, "startProcessWithCallback", new Object[]{process, inputs, callbackType});	
    	}
    	
        ID<POType.BPDInstance> instanceId = null;
        CaseManagerReplyHandler handler = null;

        try 
        {    	
        	// The caller's principal name is kept only for the reply handler; the locale goes into
        	// the messages and into ClientInfo.
        	String userName = WSSubject.getCallerPrincipal();
        	Locale locale = LocaleUtils.getCurrentUserLocale();
        	if(logger.isLoggable(Level.FINER)){
        		logger.finer("current user: " + userName + ", current user locale: " + locale);
        	}
        	
        	// Both null checks throw a RemoteException that the catch below rethrows wrapped in a
        	// RuntimeException. No reply is sent, because the handler is still null at that point.
        	if(process.getSnapshotId() == null){
        		throw new RemoteException(Messages.getMessage(LocaleUtils.getCurrentUserLocale(), "webapi.error.processArgNotNull", "snapshotId"));
        	}
        	if(process.getReference() == null){
        		throw new RemoteException(Messages.getMessage(LocaleUtils.getCurrentUserLocale(), "webapi.error.processArgNotNull", "reference"));
        	}
        	// Parse failures from either fromExternalString call also end up in the catch below.
        	VersioningContext cxt = VersioningContext.fromExternalString(process.getSnapshotId());
    	
        	Reference<POType.BPD> bpdReference = Reference.fromExternalString(process.getReference());
    		
        	ClientInfo clientInfo = new ClientInfo();
        	clientInfo.setAcceptsTimeZone(true);
        	clientInfo.setLocale(locale);
        	// The time zone is the server's default, not one sent by the caller.
        	clientInfo.setTimeZone(TimeZone.getDefault());
        	
        	// A null variable list keeps the empty map. The inputs object itself is dereferenced,
        	// so it must be present.
        	Map<String, Object> inputValues = Collections.emptyMap();
        	if(inputs.getVariable() != null){
        		inputValues = toVariableMap(inputs.getVariable());
        	}
        	
        	// With no callback, or a callback without correlation data, handler stays null and the
        	// overload without a handler runs. A missing or empty address throws
        	// InvalidParameterException.
        	if (callbackType != null) {
        		if(logger.isLoggable(Level.FINE)){
        			logger.fine("callback information found, parsing ...");
        		}
               	String address = callbackType.getAddress();
               	if(address == null || address.length() <= 0){
               		logger.severe("A request for the BPM Web Services API was received. A callback element " +
               			"was present, but a callback address could not be extracted!");
               		throw new InvalidParameterException(new Object[] {"address"});
               	}
               	if(logger.isLoggable(Level.FINER)){
               		logger.finer(" callback address: " + address);
               		logger.finer(" now creating reply handler.");
               	}
               	CorrelationDataType correlationDataType = callbackType.getCorrelationData();
               	if (correlationDataType != null) {
           			if (correlationDataType instanceof ICMCorrelationDataType) {
           				if(logger.isLoggable(Level.FINER))
           					logger.finer("Correlation Data of ICM correlation data type was found and will be attached to the reply handler.");
           				handler = createCaseManagerReplyHandler(userName, address,(ICMCorrelationDataType)correlationDataType);
           			}
           			else
           			{
           				logger.severe("A request for the BPM Web Services API was received. A callback element " +
           				"with correlation data was present, but the correlation data was not of ICM Correlation Data type!");
           				// AssertionError is an Error, not an Exception, so the catch below does
           				// not intercept it and it reaches the caller unwrapped.
           				throw new AssertionError("Only ICM reply handlers are supported so far");
           			}
        		}
        	}
        	
        	// The handler overload is chosen only when ICM correlation data produced a handler.
        	// Otherwise the start has no asynchronous reply.
        	if(handler != null){
        		instanceId = clientServicesDelegate.startProcess(cxt, bpdReference, inputValues, null, clientInfo, handler);	
        	}
        	else{
        		instanceId = clientServicesDelegate.startProcess(cxt, bpdReference, inputValues, null, clientInfo);
        	}
        }
        catch (Exception ex) 
        {
        	if(logger.isLoggable(Level.FINE)){
        		logger.logp(Level.ALL, CLASSNAME, "startProcessWithCallback", "Exception when starting process", ex);	
        	}
        	// The instanceof test is false for null, so the not-started reply is sent only when
        	// the handler was already built. In practice that means startProcess itself failed.
        	if(handler instanceof CaseManagerReplyHandler){
        		handler.replyBpdDidNotStart(null, null);
        	}
            // Wrapping lets a checked exception leave a port method that declares none.
            throw new RuntimeException(ex);
		}
        
        // If the mapping fails, the caller gets null even though the process instance was already
        // started.
        ProcessInstance processInstance = null;
        try{
        	processInstance = BPDMappingUtils.mapProcessInstance(ID.getBigDecimal(instanceId));
        }catch(Exception e)
        {
        	//do nothing
        }
        if (logger.isLoggable(Level.FINE))
        	logger.exiting(CLASSNAME, "startProcessWithCallback", processInstance);
        return processInstance;
    }
    
    /**
     * creates a CaseManagerReplyHandler for the given properties previously received in a web service call.
     * 
     * @param userName
     * @param address
     * @param correlationData
     * @return
     */
    private CaseManagerReplyHandler createCaseManagerReplyHandler(String userName, String address, ICMCorrelationDataType correlationData) {
    	if(logger.isLoggable(Level.FINE)){
    		logger.entering(CLASSNAME, "createCaseManagerReplyHandler", new Object[]{correlationData.getCaseGUID(), correlationData.getTaskGUID(), correlationData.getObjectStoreName()});
    	}
    			
    	// The handler carries the caller's name and callback address plus the case, task and
    	// object store values copied from the request.
    	CaseManagerReplyHandler replyHandler = new CaseManagerReplyHandler(userName, address);

    	replyHandler.setCaseGUID(correlationData.getCaseGUID());
    	replyHandler.setTaskGUID(correlationData.getTaskGUID());
    	replyHandler.setObjectStoreName(correlationData.getObjectStoreName());
    	
    	if(logger.isLoggable(Level.FINE)){
    		logger.exiting(CLASSNAME, "createCaseManagerReplyHandler", replyHandler);
    	}
    	return replyHandler;
    }

    
	/**
	 * Converts a list of {@link Variable} instances into a Map of variables 
	 * (named as keys) and corresponding values.
	 * 
	 * @param variables may be null or emtpy
	 * @return never null
	 */
	private Map<String, Object> toVariableMap(List<Variable> variables)
	{
		if(logger.isLoggable(Level.FINE)){
			logger.entering(CLASSNAME, "toVariableMap", new Object[]{variables});
		}
		
		// A null list returns the immutable empty map. Otherwise a new HashMap is filled. A
		// repeated variable name overwrites the earlier value, so the last one wins.
		Map<String, Object> map = Collections.emptyMap();
		if(variables != null){
			map = new HashMap<String, Object>();
			for(Variable variable: variables){
				JAXBElement<String> jaxbElementName = variable.getName();
				JAXBElement<Object> jaxbElementValue = variable.getValue();
				Object value = jaxbElementValue.getValue();
				if(logger.isLoggable(Level.FINER)){
					logger.finer("converting variable to internal format: name=" + jaxbElementName.getValue() + 
							", value=" + value + ", type=" + jaxbElementValue.getDeclaredType());
				}
				//based upon the returned class type map the values accordingly
				if(value instanceof ArrayOfBoolean){
					// Each array wrapper is replaced by its list. For example, an ArrayOfInteger
					// holding 1 and 2 is stored as the list [1, 2], not as the wrapper.
					ArrayOfBoolean arrayOfBoolean = (ArrayOfBoolean) value;
					value = arrayOfBoolean.getBoolean();
				}
				else if(value instanceof ArrayOfDouble){
					ArrayOfDouble arrayOfDouble = (ArrayOfDouble) value;
					value = arrayOfDouble.getDouble();
				}
				else if(value instanceof ArrayOfInteger){
					ArrayOfInteger arrayOfInteger = (ArrayOfInteger) value;
					value = arrayOfInteger.getInteger();
				}
				else if(value instanceof ArrayOfString){
					ArrayOfString arrayOfString = (ArrayOfString) value;
					value = arrayOfString.getString();
				}
				else if(value instanceof ArrayOfDateTime){
					ArrayOfDateTime arrayOfDateTime = (ArrayOfDateTime) value;
					// Date arrays are the one wrapper whose elements are also converted. Each
					// XMLGregorianCalendar goes through mapObjectValue, so the stored list holds
					// Date values.
					List datetimeList = new ArrayList(arrayOfDateTime.getDateTime().size());
					for(XMLGregorianCalendar cal: arrayOfDateTime.getDateTime()){
						datetimeList.add(mapObjectValue(cal));
					}
					value = datetimeList;
				}
				else{
					// Anything that is not an array wrapper is converted as a single value.
					value = mapObjectValue(value);
				}
				
				// The key is the unwrapped name string taken from the name element.
				map.put(jaxbElementName.getValue(), value);
			}
		}
		if(logger.isLoggable(Level.FINE)){
			logger.exiting(CLASSNAME, "toVariableMap", map);
		}
		return map;
	}
	
	private Object mapObjectValue(Object jaxbValue){
		if(logger.isLoggable(Level.FINE)){
			logger.entering(CLASSNAME, "mapObjectValue", jaxbValue);	
			logger.fine("parameter type is: " + jaxbValue.getClass());
		}
		// Only XMLGregorianCalendar is converted. Every other type passes through unchanged, for
		// example a String or Double value.
		Object internalValue = jaxbValue; //default, return the object as provided
		//convert xml types to the internal java types
		if(jaxbValue instanceof XMLGregorianCalendar){
			// Utils.asDate produces the Date form used in the input map.
			internalValue = Utils.asDate((XMLGregorianCalendar) jaxbValue);
		}
		
		if(logger.isLoggable(Level.FINE)){
			logger.exiting(CLASSNAME, "mapObjectValue", internalValue);	
		}
		return internalValue;
	}

}
