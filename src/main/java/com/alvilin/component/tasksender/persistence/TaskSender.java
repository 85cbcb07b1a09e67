/*
 * Persistent definition of a task-sending component that can also call a process, acting both as a
 * parameter-mapping parent and as a callable mapping. Calls on the callable-mapping interface are
 * handed to a lazily built inner adapter. That adapter takes its versioning context from this
 * object and sends its setCallableRef calls back here, into attachedProcessRef. Parameter mappings
 * live in the inherited list, and a by-parameter-id map is built from that list on first lookup
 * and rebuilt by refreshMappings(). End-state labels come from configuration at class load, and
 * the two transient script caches are recreated on deserialization.
 */
package com.alvilin.component.tasksender.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.ParameterMappingParent;
import com.alvilin.client.persistence.PriorityFactory;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.tasksender.persistence.autogen.TaskSenderAutoGen;
import com.alvilin.core.Registry;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableInputParameterMapping;
import com.alvilin.core.callable.TWCallableMapping;
import com.alvilin.core.callable.TWCallableMappingAdapter;
import com.alvilin.core.callable.TWCallableOutputParameter;
import com.alvilin.core.callable.TWCallableOutputParameterMapping;
import com.alvilin.core.callable.TWProcessCallableMappingAdapter;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class TaskSender extends TaskSenderAutoGen implements ParameterMappingParent, TWCallableMapping<POType.TWProcess,POType.ProcessParameter,POType.ProcessParameter>
{
    private static final Logger logger = Logger.getLogger(TaskSender.class);

    /**
     * Action codes. getEndStates compares against 4 (user forward), which is the only code that
     * yields the OK and Cancel exits.
     */
    public static final BigDecimal ACTION_REPLY = BigDecimal.valueOf(1);

    public static final BigDecimal ACTION_FORWARD = BigDecimal.valueOf(2);

    public static final BigDecimal ACTION_NEW_TASK = BigDecimal.valueOf(3);

    public static final BigDecimal ACTION_USER_FORWARD_TASK = BigDecimal.valueOf(4);

    public static final BigDecimal ACTION_HELP_REQUEST = BigDecimal.valueOf(8);

    public static final BigDecimal ACTION_ALERT = BigDecimal.valueOf(9);

    public static final String OK_BUTTON = "OK";

    public static final String CANCEL_BUTTON = "Cancel";

    public static final String END_STATE_ID = "Out";

    /**
     * Due-in codes here are 1 for days and 2 for a specific date, unlike TaskAction, where days is
     * 2 and a specific date is 3.
     */
    public static final BigDecimal OPTION_DUE_IN_DAYS = BigDecimal.valueOf(1);

    public static final BigDecimal OPTION_DUE_IN_SPECIFIC_DATE = BigDecimal.valueOf(2);

    public static final String   END_STATE_LABEL;
    public static final String   OK_BUTTON_END_STATE_LABEL;
    public static final String   CANCEL_END_STATE_LABEL;

    static
    {
        // All three labels are read when the class is loaded; an exception from any of these
        // lookups makes class initialization fail.
        END_STATE_LABEL = TWConfiguration.getInstance().getCommon().getProcessItemComponents()
                                .getComponentByName("TaskSender").getParameterValue("EndStateName");
        OK_BUTTON_END_STATE_LABEL = TWConfiguration.getInstance().getCommon().getProcessItemComponents()
                                .getComponentByName("TaskSender").getParameterValue("OKButtonEndStateName");
        CANCEL_END_STATE_LABEL = TWConfiguration.getInstance().getCommon().getProcessItemComponents()
                                .getComponentByName("TaskSender").getParameterValue("CancelButtonEndStateName");
    }

    /**
     * ParameterMappingParent interface
     */
    private Map<ID<POType.ProcessParameter>,ParameterMapping> parameterMappingByProcessParameterId;
    /**
     * Transient: created on demand by getParameterMappingExpressionCache and created again by
     * readObject.
     */
    private transient ScriptCache parameterMappingExpressionCache;

    /**
     * Created on the first getCallableMapping call; every callable-mapping method of this class
     * goes through it.
     */
    private TWCallableMappingAdapter<POType.TWProcess,POType.ProcessParameter> callableMapping;

    public transient ScriptCache compiled = new ScriptCache<>();

    public TaskSender()
    {
        super();
        // If the default priority lookup throws, the stack trace is printed and setPriority is
        // skipped, so the object is still built with the reply action; prepareSave fills in the
        // priority later.
        try
        {
            setAction(ACTION_REPLY);
            setPriority(PriorityFactory.getInstance().getDefault());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public List<EndState> getEndStates() throws AlraNoException
    {
        List<EndState> result = CollectionsFactory.newArrayList();
        // getAction must not be null here. Example: action 4 yields two end states, "OK" and
        // "Cancel", while action 1 yields a single "Out".
        if (!getAction().equals(ACTION_USER_FORWARD_TASK))
        {
            result.add(new EndState(END_STATE_ID, END_STATE_LABEL));
        }
        else
        {
            result.add(new EndState(OK_BUTTON, OK_BUTTON_END_STATE_LABEL));
            result.add(new EndState(CANCEL_BUTTON, CANCEL_END_STATE_LABEL));
        }
        return result;
    }
    
    @Override
    public TWComponentPO cloneTWComponentPO() throws AlraNoException
    {
        return (TWComponentPO) clonePO();
    }

    public Reference<POType.TWProcess> getProcessRef()
    {
        return getAttachedProcessRef();
    }

    @SuppressWarnings("unchecked")
    public void overlay(Element element,
                        ExportImportContext exportImportContext) throws ExportImportException
    {
        // The inherited mappings field is cleared before the generated overlay runs and before the
        // parameterMapping children are merged into getParameterMappings().
        this.parameterMappings = null;
        super.overlay(element, exportImportContext);
        ParameterMapping.overlayParameterMappings(element.getChildren("parameterMapping"),
                                                  getParameterMappings(),exportImportContext);

        // The callable mapping is re-pointed only when the imported reference finds a process in
        // the import's versioning context; otherwise the reference stays as the overlay left it.
        if (getAttachedProcessRef() != null)
        {
            TWTreeProcessElement attachedProcess = TWProcessFactory.findProcessElement(
                            exportImportContext.getVersioningContext(), 
                            getAttachedProcessRef());
            if (attachedProcess != null)
            {
                getCallableMapping().setCallableRefByImport(getAttachedProcessRef(),
                        attachedProcess,
                        exportImportContext.getVersioningContext());
            }
        }
    }

    /**
     * Drops the link between this TaskSender and its parameter mappings.
     */
    public synchronized void unlistAllParameterMappings()
    {
        // Drops the by-parameter-id map too, so the next lookup rebuilds it from the new mappings.
        this.parameterMappings = null;
        this.parameterMappingByProcessParameterId = null;
    }

    @SuppressWarnings("unchecked")
    private synchronized void populateParameterMappingsMap()
    {
        // The map is replaced wholesale. If two mappings share a parameter id, the later one in
        // the list wins, because put overwrites the earlier entry.
        parameterMappingByProcessParameterId = (Map)CollectionsFactory.newHashMap();

        List<ParameterMapping> parameterMappings = getParameterMappings();
        for (ParameterMapping parameterMapping : parameterMappings)
        {
            parameterMappingByProcessParameterId.put(parameterMapping.getParameterId(),parameterMapping);
        }
    }

    /**
     * Built on first use and rebuilt by refreshMappings() only, so mappings added otherwise after
     * that first call are not found through it.
     */
    public synchronized ParameterMapping getParameterMappingByProcessParameterId(ID<POType.ProcessParameter> processParameterId)
    {
        // The map is built lazily on the first lookup, and again after unlistAllParameterMappings
        // has cleared it.
        if (parameterMappingByProcessParameterId == null)
        {
            populateParameterMappingsMap();
        }

        // Returns null when no mapping exists for the id.
        return parameterMappingByProcessParameterId.get(processParameterId);
    }

    public ScriptCache getParameterMappingExpressionCache()
    {
        // Created on first use, so callers never get null even after a deserialization that left
        // the field unset.
        if (parameterMappingExpressionCache == null)
        {
            parameterMappingExpressionCache = new ScriptCache<>();
        }

        return parameterMappingExpressionCache;
    }

    public void assignDefaultValues(String pName) throws AlraNoException
    {
        // Overrides the reply action set by the constructor, so a component set up through this
        // method starts as a new-task sender that is due in days.
        setAction(ACTION_NEW_TASK);

        // Carbon copy send of task is default settings to 'false'
        setIsSendOtherTask(false);
        setIsOriginalDateKept(true);
        setDueInOption(OPTION_DUE_IN_DAYS);
    }

    public boolean requiredFieldsFilled()
    {
        // True only when all five fields are non-null.
        return getAction()!=null && getPriority()!=null && getDueDateIncrData()!=null && getDueDateIncrType()!=null && getDueDateFixedData()!=null;
    }

    public String getSendToListAsString()
    {
        // Example: addresses with sendTo "a" and "b" give "a;b", with no trailing separator; a
        // null or empty address list gives "".
        if (taskSenderAddrs != null && taskSenderAddrs.size() > 0)
        {
            StringBuffer buf = new StringBuffer();

            for (Iterator<TaskSenderAddr> it=taskSenderAddrs.iterator(); it.hasNext(); )
            {
                TaskSenderAddr taskSenderAddr = it.next();
                buf.append(taskSenderAddr.getSendTo());
                if (it.hasNext())
                {
                    buf.append(";");
                }
            }

            return buf.toString();
        }
        else
        {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    public void setSendToListAsString(String sendToList)
    {
        // The loop walks a copy rather than the list returned by getTaskSenderAddrs, so each
        // remove() cannot disturb the iteration.
        Collection<TaskSenderAddr> taskSenderAddrs = CollectionsFactory.newArrayList(getTaskSenderAddrs());
        for(TaskSenderAddr addr : taskSenderAddrs)
        {
            addr.remove();
        }

        // Each piece becomes a new address whose seq is its position. Example: "a; b" gives seq 0
        // "a" and seq 1 "b", after trimming.
        String[] splits = StringUtilities.splitString(sendToList, ";");

        for (int seq = 0; seq < splits.length; seq++)
        {
            TaskSenderAddr addr = addTaskSenderAddr();
            addr.setSeq(BigDecimal.valueOf(seq));
            addr.setSendTo(splits[seq].trim());
        }
    }

    public Object getPropertyValue(String name)
    {
        // The guard avoids building the message string when debug logging is off.
        if (logger.isDebugEnabled())
        {
            logger.debug("TaskSender.getPropertyValue: propertyName = " + name);
        }

        if ("sendToListAsString".equals(name))
        {
            return getSendToListAsString();
        }
        else
        {
            return super.getPropertyValue(name);
        }
    }

    /**
     * Updates {@link #getAttachedProcessRef()}, re-importing the callable mapping
     * when the referenced process can be found.
     *
     * @param dependencyUpdates references from tracking the references
     * @param ref the reference to set
     * @return false if the ref is already the attached process reference, true otherwise
     */
    protected boolean updateDependencyAttachedProcessRef(Map<Reference,Reference> dependencyUpdates,Reference ref)
    {
        // There are three cases. A ref equal to the current one changes nothing and returns false.
        // A null ref, or any ref when there is no versioning context, is stored directly.
        // Otherwise the process is looked up: if it is found, the callable mapping imports it; if
        // not, the ref is stored directly.
        if (ref == null || !ref.equals(getAttachedProcessRef()))
        {
            Reference<POType.TWProcess> processRef = POType.TWProcess.cast(ref); 
            if (ref != null && getVersioningContext() != null)
            {
                TWTreeProcessElement attachedProcess = 
                    TWProcessFactory.findProcessElement(getVersioningContext(), processRef);
                if (attachedProcess != null)
                {
                    getCallableMapping().setCallableRefByImport(processRef,attachedProcess,getVersioningContext());
                }
                else
                {
                    setAttachedProcessRef(processRef);
                }
            }
            else
            {
                setAttachedProcessRef(processRef);
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public BigDecimal getParentType()
    {
        // Marks mappings owned by this component as task-sender mappings, as opposed to other
        // kinds of parameter-mapping parent.
        return ParameterMapping.TYPE_TASK_SENDER;
    }

    public void prepareSave()
    {
        super.prepareSave();

        // A missing priority is filled with the default at save time. If that lookup fails, the
        // save is aborted with a runtime exception.
        if (priority == null)
        {
            try
            {
                priority = PriorityFactory.getInstance().getDefault();
            }
            catch(AlraNoException e)
            {
                throw new AlraNoRuntimeException("Default Priority not found");
            }
        }
    }

    public TWCallableInputParameterMapping<POType.ProcessParameter> addInputParameterMapping()
    {
        ParameterMapping parameterMapping = addParameterMapping();
        // Input mappings are flagged explicitly. Output mappings below leave isInput at whatever
        // addParameterMapping gives them.
        parameterMapping.setIsInput(true);

        return parameterMapping;
    }

    public TWCallableOutputParameterMapping<POType.ProcessParameter> addOutputParameterMapping()
    {
        ParameterMapping parameterMapping = addParameterMapping();
        return parameterMapping;
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
        // This error is added on every validation, whatever the settings.
        ValidationError.addStandardError(
            validationErrors,this,
            "Send Task Component",
            "The Send Task service component is no longer supported.",
            "The Send Task service component is no longer supported."
        );
        // The process is checked for reachability and the mapping is validated only when a process
        // is attached.
        if (getAttachedProcessRef() != null)
        {
            reflectCurrentState(validationErrors);
            getCallableMapping().validate(validationErrors);
        }
    }

    private TWCallableMappingAdapter<POType.TWProcess,POType.ProcessParameter> getCallableMapping()
    {
        // Built lazily on first use and then kept for the life of the object.
        if (callableMapping == null)
        {
            callableMapping = new TaskSenderMappingAdapter();
        }

        return callableMapping;
    }

    @SuppressWarnings("unchecked")
    private ContextAndTypeTreeElementsLookup getTreeElementLookup()
    {
        return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
    }

    @SuppressWarnings("unchecked")
    private void reflectCurrentState(Collection<ValidationError> validationErrors)
    {
        // With no versioning context, no checks run and no errors are added.
        if (getVersioningContext() != null)
        {
            ResolvedID<POType.TWProcess> rid = null;

            try
            {
                rid = Reference.resolve(getVersioningContext(), getAttachedProcessRef());
            }
            catch(BrokenReferenceException e)
            {
                // A broken reference leaves rid null, so the lookup below is skipped. It reports
                // the same message as a process that is missing from the lookup.
                ValidationError.addStandardError(validationErrors,this,"",
                    "Attached Process is unreachable","Attached Process is unreachable");
            }
            if (rid != null)
            {
                // The process elements are looked up by the pair of resolved versioning context
                // and process type, and then indexed by the resolved id.
                Map<ID,TWTreeElement> processElements = getTreeElementLookup().lookup(
                                    new Pair(rid.getVersioningContext(),POType.TWProcess));
                TWTreeProcessElement callableElement = (TWTreeProcessElement) processElements.get(rid.getId());
                if (callableElement != null)
                {
                    getCallableMapping().reflectCurrentState(callableElement);
                }
                else
                {
                    ValidationError.addStandardError(validationErrors,this,"",
                        "Attached Process is unreachable","Attached Process is unreachable");
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void reflectCurrentState(TWCallableElement<POType.TWProcess,POType.ProcessParameter,POType.ProcessParameter> callableElement)
    {
        // Unlike the private overload, the caller supplies the process element, and no
        // reachability error is recorded.
        getCallableMapping().reflectCurrentState(callableElement);
    }

    @SuppressWarnings("unchecked")
    public TWCallableInputParameterMapping<POType.ProcessParameter> findInputParameterMapping(
                    TWTreeProcessElement.TWTreeProcessParameter processParam)
    {
        return getCallableMapping().findInputParameterMapping(processParam);
    }

    public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(
                    TWCallableInputParameter<POType.ProcessParameter> parameter,
                    Reference<POType.TWClass> parentClassRef)
    {
        return getCallableMapping().createInputParameterMapping(parameter,parentClassRef);
    }

    public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(
                    TWCallableOutputParameter<POType.ProcessParameter> parameter,
                    Reference<POType.TWClass> parentClassRef)
    {
        return getCallableMapping().createOutputParameterMapping(parameter,parentClassRef);
    }

    public TWCallableInputParameterMapping<POType.ProcessParameter> findInputParameterMapping(
                    TWCallableInputParameter<POType.ProcessParameter> parameter)
    {
        return getCallableMapping().findInputParameterMapping(parameter);
    }

    public TWCallableOutputParameterMapping<POType.ProcessParameter> findOutputParameterMapping(
                    TWCallableOutputParameter<POType.ProcessParameter> parameter)
    {
        return getCallableMapping().findOutputParameterMapping(parameter);
    }

    public Reference<POType.TWProcess> getCallableRef()
    {
        return getAttachedProcessRef();
    }

    @SuppressWarnings("unchecked")
    public List<TWCallableInputParameterMapping<POType.ProcessParameter>> getInputParameterMappings()
    {
        return getCallableMapping().getInputParameterMappings();
    }

    @SuppressWarnings("unchecked")
    public List<TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputParameterMappings()
    {
        return getCallableMapping().getOutputParameterMappings();
    }

    public void setInputParameterMappings(
                    List<TWCallableInputParameterMapping<POType.ProcessParameter>> inputParameterMappings)
    {
        getCallableMapping().setInputParameterMappings(inputParameterMappings);
    }

    public void setOutputParameterMappings(
                    List<TWCallableOutputParameterMapping<POType.ProcessParameter>> outputParameterMappings)
    {
        getCallableMapping().setOutputParameterMappings(outputParameterMappings);
    }

    public void setCallableRef(Reference<POType.TWProcess> callableRef)
    {
        setAttachedProcessRef(callableRef);
    }

    @SuppressWarnings("unchecked")
    public void refreshMappings(TWCallableElement<POType.TWProcess,POType.ProcessParameter,POType.ProcessParameter> callableElement)
    {
        getCallableMapping().refreshMappings(callableElement);
    }

    @SuppressWarnings("unchecked")
    public void setCallableRefByUser(Reference<POType.TWProcess> callableRef,
                    TWCallableElement<POType.TWProcess,POType.ProcessParameter,POType.ProcessParameter> newElement)
    {
        getCallableMapping().setCallableRefByUser(callableRef,newElement);
    }
    
    public void setCallableRefByImport(Reference<POType.TWProcess> callableRef,
            TWCallableElement<POType.TWProcess,POType.ProcessParameter,POType.ProcessParameter> newElement,
            VersioningContext context)
    {
        getCallableMapping().setCallableRefByImport(callableRef,newElement,context);
    }

    public void refreshMappings()
    {
        getCallableMapping().refreshMappings();
        // The by-id map is rebuilt after the adapter refresh, so
        // getParameterMappingByProcessParameterId finds the mappings the refresh created.
        populateParameterMappingsMap();
    }

    /**
    * Deserialization Strategy:
    * Deserialize and Reset Transient Variables
    *
    * @param ois used for deserialization.
    * @throws ClassNotFoundException when deserialization fails.
    * @throws IOException when deserialization fails.
    */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        // After the default read both transient caches are null, because initializers do not run
        // on deserialization, so both are recreated here.
        compiled = new ScriptCache<>();
        parameterMappingExpressionCache = new ScriptCache<>();
    }

    /**
     * The inner adapter ties the generic process-mapping logic to this TaskSender: it uses this
     * object's versioning context, and it stores any callable reference it sets into
     * attachedProcessRef.
     */
    private class TaskSenderMappingAdapter extends TWProcessCallableMappingAdapter
    {
        private TaskSenderMappingAdapter()
        {
            super(TaskSender.this);
        }

        @Override
        public VersioningContext getVersioningContext()
        {
            return TaskSender.this.getVersioningContext();
        }

        @Override
        public void setCallableRef(Reference<POType.TWProcess> callableRef)
        {
            // Sends the adapter's reference change back to the outer object, so it lands in
            // attachedProcessRef.
            TaskSender.this.setCallableRef(callableRef);
        }
    }
}
