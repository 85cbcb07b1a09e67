/*
 * Models a flow activity that owns at most one implementation object, whose kind is mirrored by an
 * integer implementation type. Every create, remove and set method follows the same sequence: keep
 * the old value, assign the field, fire an "implementation" property change, then set the matching
 * type. On import, createForRestoreImplementation uses the stored type to decide whether the
 * current implementation can be reused or a new one must be built with the element's id. Save
 * preparation, server sync, export, overlay, dependency search and update, and validation each run
 * on the activity first and then pass on to the implementation. The class also keeps one
 * simulation configuration per scenario, creating a default the first time a scenario asks for
 * one.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model;

import com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity.BPDScriptActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDExternalTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDInfoPathFormTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDInjectionActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDSharePoint2007CollaborationTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDExportVisitor;
import com.alvilin.bpd.model.impl.BPDImportVisitor;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDSimulationScenario;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Basic Implementation of <code>BPDActivity</code>.
 * 
 */
public class BPDActivityImpl
	extends BPDActivityImplAG
    implements BPDViewActivity, Serializable
{
	/**
	 * Used only for debug traces, each guarded by isDebugEnabled so the message strings are not
	 * built when debug logging is off.
	 */
	private static final Logger log = Logger.getLogger(BPDActivityImpl.class);

    /**
     * Returned both as the element name and as the component type.
     */
    public static final String ELEMENT_NAME = "Activity";

    /**
     * Creates the implementation matching the current implementation type, unless the existing one
     * already has the element's id and type.
     */
	protected BPDVisitorHost createForRestoreImplementation(Element element) throws BpmnException
	{
		if (log.isDebugEnabled()) {
			log.debug("createForRestoreImplementation(" + element + ")");
		}
		// -1 matches no case below, so when no implementation type is set the switch creates
		// nothing.
		int type = -1;
		
		// The id comes from the element, so an implementation rebuilt here keeps the identity it
		// was exported with.
		BPDObjectIdImpl objectId = getOrCreateObjectId(element);
		
		// The implementation is rebuilt when it is missing, when its id differs from the element's
		// id, when the activity has no type, or when the activity's type differs from the
		// implementation's own type. Example: the activity type is 3 (script) but the current
		// implementation reports type 1; the script branch then builds a new BPDScriptActivityImpl
		// with the element's id. The cast requires every implementation to extend
		// BPDBeanPropertiesWithIdImpl.
		if ((implementation == null) ||
			(!((BPDBeanPropertiesWithIdImpl) implementation).getBpmnId().equals(objectId)) ||
			(getImplementationType() == null) ||
			(!getImplementationType().equals(implementation.getType())) )
		{
			if (getImplementationType() != null)
				type = getImplementationType().intValue();
				
			// Types with no case, including IMPLEMENTATION_TYPE_NONE and the -1 default, create
			// nothing, so the current implementation, possibly null, is returned as it is.
			switch (type)
			{
				case BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY:
					createTaskActivityImplementation(objectId);
					break;
					
				case BPDActivity.IMPLEMENTATION_TYPE_SUB_BPD:
					createSubBpdActivityImplementation(objectId);
					break;
					
				case BPDActivity.IMPLEMENTATION_TYPE_SCRIPT:
					createScriptActivityImplementation(objectId);
					break;
					
//			task related special cases live below	
				case BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_NO_TASK:
					createTaskActivityNoTaskImplementation(objectId);
					break;	
				
				case BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_INFOPATH_FORM:
					createInfoPathFormTaskActivityImplementation(objectId);
					break;
				case BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_EXTERNAL:
					createExternalTaskActivityImplementation(objectId);
					break;
				case BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_SHAREPOINT_2007_COLLABORATION:
					createSharePoint2007CollaborationTaskActivityImplementation(objectId);
					break;
					
//	service-related special cases live below
				case BPDActivity.IMPLEMENTATION_TYPE_INJECTION_ACTIVITY:
					createInjectionActivityImplementation(objectId);
					break;
					
			} ;
		}
		
		// A null implementation passes through the cast and is returned as null.
		return (BPDVisitorHost) implementation;
	}
	
	/**
	 * Create and set a TaskActivityImplementation.
	 */
	private void createTaskActivityImplementation(BPDObjectIdImpl objectId)
	{
        // The old value is captured before the assignment so listeners get both values. The type
        // is set only after the event, so during the event getImplementationType still returns the
        // previous type.
        BPDActivityImplementation old = getImplementation();
		implementation = new BPDTaskActivityImpl(objectId, this);
        firePropertyChange("implementation", old, getImplementation());
        setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY);
	}
	
	/**
	 * Create and set a TaskActivityImplementation.
	 */
	public void createTaskActivityImplementation() {
		// The public variant takes a fresh id from the factory singleton; the private one is used
		// on restore with the id read from the element.
		createTaskActivityImplementation(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
	}
	
	/**
	 * Create and set a SharePointCollaborationTaskActivityImplementation.
	 */
	private void createSharePoint2007CollaborationTaskActivityImplementation(BPDObjectIdImpl objectId)
	{
        BPDActivityImplementation old = getImplementation();
		implementation = new BPDSharePoint2007CollaborationTaskActivityImpl(objectId, this);
        firePropertyChange("implementation", old, getImplementation());
        setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_SHAREPOINT_2007_COLLABORATION);
	}
	
	/**
	 * Create and set a SharePointCollaborationTaskActivityImplementation.
	 */
	public void createSharePoint2007CollaborationTaskActivityImplementation() {
		createSharePoint2007CollaborationTaskActivityImplementation(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
	}
	
		
	/**
	 * Create and set a TaskActivityImplementation without a task.
	 */
	private void createTaskActivityNoTaskImplementation(BPDObjectIdImpl objectId)
	{
		try {
			BPDActivityImplementation old = getImplementation();
			// This constructor can throw BpmnException. It is caught and printed, and because the
			// throw happens before the assignment, the implementation, the event and the type all
			// stay unchanged.
			implementation = new BPDTaskActivityImpl(objectId, this, true);
	        firePropertyChange("implementation", old, getImplementation());
	        setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_NO_TASK);
		}
		catch (BpmnException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Create and set a TaskActivityImplementation without a task.
	 */
	public void createTaskActivityNoTaskImplementation() {
		createTaskActivityNoTaskImplementation(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
	}
	
	/**
	 * Create and set an InfoPathFormImplementation
	 */
	private void createInfoPathFormTaskActivityImplementation(BPDObjectIdImpl objectId)
	{
        BPDActivityImplementation old = getImplementation();
		implementation= new BPDInfoPathFormTaskActivityImpl(objectId,this);
		firePropertyChange("implementation", old, getImplementation());
		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_INFOPATH_FORM);		
	}
	
	/**
	 * Create and set an InfoPathFormImplementation
	 */
	public void createInfoPathFormTaskActivityImplementation() {
		createInfoPathFormTaskActivityImplementation(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
	}
	
	/**
	 * Create and set an ExternalTaskActivityImplementation
	 */
	private void createExternalTaskActivityImplementation(BPDObjectIdImpl objectId)
	{
		BPDActivityImplementation old = getImplementation();
		implementation = new BPDExternalTaskActivityImpl(objectId, this);
		firePropertyChange("implementation", old, getImplementation());
		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_EXTERNAL);		
	}
	
	/**
	 * Create and set an ExternalTaskActivityImplementation
	 */
	public void createExternalTaskActivityImplementation() {
		createExternalTaskActivityImplementation(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
	}
	
	/**
	 * Create and set a SubBpdActivityImplementation.
	 */
	private void createSubBpdActivityImplementation(BPDObjectIdImpl objectId)
	{
        BPDActivityImplementation old = getImplementation();
		implementation = new BPDSubBpdActivityImpl(objectId, this);
        firePropertyChange("implementation", old, getImplementation());
        setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_SUB_BPD);
	}
	
	/**
	 * Create and set a SubBpdActivityImplementation.
	 */
	public void createSubBpdActivityImplementation() {
		createSubBpdActivityImplementation(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
	}
	
	/**
	 * Create and set a ScriptActivityImplementation.
	 */
	private void createScriptActivityImplementation(BPDObjectIdImpl objectId)
	{
        BPDActivityImplementation old = getImplementation();
		implementation = new BPDScriptActivityImpl(objectId, this);
        firePropertyChange("implementation", old, getImplementation());
        setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_SCRIPT);
	}
	
	/**
	 * Create and set a ScriptActivityImplementation.
	 */
	public void createScriptActivityImplementation() {
		createScriptActivityImplementation(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
	}
	
		
	/**
	 * Create and set a InjectionActivityImplementation.
	 */
	private void createInjectionActivityImplementation(BPDObjectIdImpl objectId)
	{
		BPDActivityImplementation old = getImplementation();
		implementation = new BPDInjectionActivityImpl(objectId, this);
		firePropertyChange("implementation", old, getImplementation());
		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_INJECTION_ACTIVITY);
	}

	/**
	 * Create and set a InjectionActivityImplementation.
	 */
	public void createInjectionActivityImplementation() {
		createInjectionActivityImplementation(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
	}
	
	/**
	 * After this, createForRestoreImplementation sees type 0, which has no case, so it returns
	 * null until a type is set again.
	 */
	public void removeActivityImplementation(){
		BPDActivityImplementation old = getImplementation();
		implementation=null;
		firePropertyChange("implementation", old, null);
		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_NONE);
	}

    public String getElementName() {
        return ELEMENT_NAME;
    }
    
    
    /**
     * The type is derived from the runtime class, and the more specific classes are tested before
     * the general BPDTaskActivityImpl branch. A null or unrecognised implementation sets the type
     * to NONE, because instanceof is false for null.
     */
    public void setImplementation(BPDActivityImplementation impl) throws BpmnException {
    	BPDActivityImplementation old = getImplementation();
    	implementation=impl;
    	firePropertyChange("implementation", old, impl);
    	if(impl instanceof BPDScriptActivityImpl){
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_SCRIPT);
    	} else if(impl instanceof BPDSubBpdActivityImpl){
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_SUB_BPD);
    	} else if(impl instanceof BPDSharePoint2007CollaborationTaskActivityImpl){
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_SHAREPOINT_2007_COLLABORATION);
    	} else if(impl instanceof BPDInfoPathFormTaskActivityImpl){
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_INFOPATH_FORM);
    	} else if(impl instanceof BPDInjectionActivityImpl){
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_INJECTION_ACTIVITY);
    	} else if (impl instanceof BPDTaskActivityImpl){
    		// For a plain task activity, isNoTask picks between the no-task type and the ordinary
    		// task type.
    		BPDTaskActivityImpl implTA=(BPDTaskActivityImpl)impl;  		
    		if (implTA.isNoTask()){
    			setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_NO_TASK);
    		} else {
    			setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY);
    		}
    	} else {
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_NONE);
    	}
    }
    
    /**
     * Which overload runs depends on the argument's compile-time type, so a script implementation
     * held in a BPDActivityImplementation variable goes through the generic setter above.
     */
    public void setImplementation(BPDScriptActivityImpl impl) throws BpmnException{
    	BPDActivityImplementation old = getImplementation();
    	implementation=impl;
    	firePropertyChange("implementation", old, impl);
    	setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_SCRIPT);
    }

    public void setImplementation(BPDSubBpdActivityImpl impl) throws BpmnException{
    	BPDActivityImplementation old = getImplementation();
    	implementation=impl;
    	firePropertyChange("implementation", old, impl);
    	setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_SUB_BPD);
    }
        
    /**
     * impl must be non-null: isNoTask is called on it after the field has been assigned and the
     * event fired. The no-task check comes first, so an object that reports isNoTask gets type 4
     * whatever its subclass is.
     */
    public void setImplementation(BPDTaskActivityImpl impl) throws BpmnException {
    	BPDActivityImplementation old = getImplementation();
    	implementation=impl;
    	
    	firePropertyChange("implementation", old, impl);
    	
    	if (impl.isNoTask()){
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_NO_TASK);
    	} else if(impl instanceof BPDInjectionActivityImpl){
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_INJECTION_ACTIVITY);
    	} else if(impl instanceof BPDSharePoint2007CollaborationTaskActivityImpl){
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY_SHAREPOINT_2007_COLLABORATION);
    	} else {
    		setImplementationType(BPDActivity.IMPLEMENTATION_TYPE_TASK_ACTIVITY);
    	}
    }


	public int getSplitType()
	{
		// A fixed value, independent of the activity's state.
		return 2;
	}
	
	public int getJoinType()
	{
		// A fixed value, independent of the activity's state.
		return 3;
	}

	public String getComponentType() {
		return ELEMENT_NAME;
	}

    public Object clone() throws CloneNotSupportedException {
        if (log.isDebugEnabled()) {
            log.debug("clone()");
        }
        // After super.clone, the clone's implementation still names the original activity as its
        // parent, so the back-reference is re-pointed below.
        BPDActivityImpl clone = (BPDActivityImpl)super.clone();

        // fix up parent
        if(clone.implementation != null) {
            clone.implementation.setActivity(clone);
        }

        return clone;
    }

    public void prepareSave()
    {
        // The activity's own state is prepared first, then the implementation's.
        super.prepareSave();
        if(implementation != null) {
            implementation.prepareSave();
        }
    }

    public void syncWithServer(Map updatedObjects)
    {
        // The activity syncs first, then hands the same map of updated objects to its
        // implementation.
        super.syncWithServer(updatedObjects);
        if(implementation != null) {
            implementation.syncWithServer(updatedObjects);
        }
    }

    /**
     * The element is written in three steps: the activity's own properties, then an
     * "implementation" child only when an implementation exists, then the simulation scenario
     * configs through an export visitor. overlay reads the same layout back.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        super.export(element, exportImportContext);
        
        if(implementation != null) {
            // The implementation writes into its own child element, so its properties cannot clash
            // with the activity's properties on the parent element.
            Element implementationElement = new Element("implementation");
            element.addContent(implementationElement);
            implementation.export(implementationElement, exportImportContext);
        }
        
        BPDExportVisitor exportVisitor = new BPDExportVisitor(element, exportImportContext);
        try
        {
            visitSimulationScenarioConfig(exportVisitor);
        }
        catch (BpmnException e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        super.overlay(element, exportImportContext);
        
        Element implementationElement = element.getChild("implementation");
        // When the element has no implementation child, the current implementation is left
        // untouched rather than cleared.
        if(implementationElement != null) {
            try {
                // The result is assigned to the field directly. No event is fired here; a create
                // method that createForRestoreImplementation called may already have fired one.
                implementation = (BPDActivityImplementation)createForRestoreImplementation(implementationElement);
                implementation.overlay(implementationElement, exportImportContext);
            } catch (BpmnException e) {
                throw ExportImportException.asExportImportException(e);
            }
        }
        
        BPDImportVisitor visitor = new BPDImportVisitor(element, exportImportContext);
        try
        {
            // Simulation scenario configs are restored from the same element after the
            // implementation, matching the order used by export.
            visitSimulationScenarioConfig(element, visitor);
        }
        catch (BpmnException e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Only "name" gets its own validator, configured with length 64 and bound to this object;
        // every other property falls back to the superclass.
        if ("name".equals(propertyName))
        {
            StringPropertyValidator validator = new StringPropertyValidator();
            validator.setModelObject(this);
            validator.setPropertyName("name");
            validator.setLength(64);
            return validator;
        }
        else
        {
            return super.getPropertyValidator(propertyName);
        }
    }
    
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
	    super.internalFindDependencies(sourceId, location, l);
	    
	    if (implementation != null) {
	        // The location path is extended with "implementation/" so dependencies found inside
	        // the implementation are reported under that path.
	        implementation.internalFindDependencies(sourceId, location + "implementation/", l);
	    }
	    
	    // The field is read directly, so settings that were never created through
	    // getMetricSettings are skipped.
	    if (metricSettings != null) {
	    	metricSettings.internalFindDependencies(sourceId, location + " metricSettings/", l);
	    }
	}
	
	public String encodeActivityDetails() {
		// The text is the flow object's id and name joined by a slash, e.g. object id 12 and name
		// "Review" give "12/Review".
		return this.getFlowObject().getBpmnId().getObjectId() + "/" + this.getFlowObject().getName();
	}
	
	public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
	    // rc becomes true if any part changed a reference. |= does not short-circuit, so the
	    // implementation and the metric settings are always updated even after an earlier part has
	    // returned true.
	    boolean rc = super.updateExternalDependencies(dependencyUpdates);

	    if (implementation != null) {
	        rc |= implementation.updateExternalDependencies(dependencyUpdates);
	    }
    
	    if (metricSettings != null) {
	    	rc |= metricSettings.updateExternalDependencies(dependencyUpdates);
	    }
	    
	    return rc;
	}

    @Override
    protected BPDSimulationScenarioActivityConfigImpl getSimulationScenarioConfig(BpmnObjectId id)
    {
        // Looks up the config by id in this activity's list.
        return (BPDSimulationScenarioActivityConfigImpl)getObjectById(simulationScenarioConfigs, id);
    }

    public BPDSimulationScenarioActivityConfigImpl getSimulationScenarioConfig(BPDSimulationScenario scenario)
    {
        // When the scenario has no config for this activity, a default one is created and added to
        // the list, so this getter can grow the list.
        BPDSimulationScenarioActivityConfigImpl rc = (BPDSimulationScenarioActivityConfigImpl)scenario.getSimulationScenarioConfig(simulationScenarioConfigs);
        if (rc == null)
        {
            rc = createDefaultScenarioActivityConfig(scenario);
        }
        return rc;
    }

    public void copySimulationScenarioConfig(BPDSimulationScenario toScenario, BPDSimulationScenario fromScenario)
    {
        // Clones the source scenario's config and gives the copy to the target scenario. Nothing
        // happens when the source has no config.
        BPDSimulationScenarioActivityConfigImpl config = (BPDSimulationScenarioActivityConfigImpl)fromScenario.getSimulationScenarioConfig(simulationScenarioConfigs);
        if (config != null)
        {
            try
            {
                config = (BPDSimulationScenarioActivityConfigImpl)config.clone();
                config.setOwningSimulationScenario(toScenario);
                simulationScenarioConfigs.add(config);
            }
            catch (CloneNotSupportedException ex)
            {
                // ignore errors
            }
        }
    }

    protected BPDSimulationScenarioActivityConfigImpl createDefaultScenarioActivityConfig(BPDSimulationScenario scenario)
    {
        // Adds a config with a fresh id and only then sets its owning scenario.
        BPDSimulationScenarioActivityConfigImpl rc = addSimulationScenarioActivityConfig();
        rc.setOwningSimulationScenario(scenario);
        return rc;
    }

    public List getSimulationScenarioConfigs()
    {
        // The view is read-only; changes go through the add and remove methods.
        return Collections.unmodifiableList(simulationScenarioConfigs);
    }

    protected BPDSimulationScenarioActivityConfigImpl createForRestoreSimulationScenarioConfig(BPDObjectIdImpl id, Element element) throws BpmnException
    {
        // The element is not read here; only the restored id is used, and the config's fields are
        // filled in afterwards by the import step.
        return addSimulationScenarioActivityConfig(id);
    }
    
    public BPDSimulationScenarioActivityConfigImpl addSimulationScenarioActivityConfig()
    {
        return addSimulationScenarioActivityConfig(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
    }

    private BPDSimulationScenarioActivityConfigImpl addSimulationScenarioActivityConfig(BPDObjectIdImpl id)
    {
        // The config is created with a back-reference to this activity before it is added to the
        // list.
        BPDSimulationScenarioActivityConfigImpl activityConfig = new BPDSimulationScenarioActivityConfigImpl(id, this);
        addSimulationScenarioActivityConfig(activityConfig);
        return activityConfig;
    }

    public void addSimulationScenarioActivityConfig(BPDSimulationScenarioActivityConfigImpl activityConfig)
    {
        simulationScenarioConfigs.add(activityConfig);
    }

    public void removeSimulationScenarioActivityConfig(BPDSimulationScenarioActivityConfigImpl activityConfig)
    {
        // If the config is not in the list, the removal does nothing.
        simulationScenarioConfigs.remove(activityConfig);
    }

	@Override
	public MultipleMetricSettings getMetricSettings() {
		// Created on first access, so the dependency methods above, which read the field directly,
		// skip metric settings until something calls this getter.
		if (metricSettings == null) {
			metricSettings = new MultipleMetricSettings(4);
		}
		return metricSettings;
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		// The activity's own checks run first; the implementation then adds its errors to the same
		// collection.
		super.validate(validationErrors);
		
		// the implementation model object may also want to
		// put some legit complaints in the validation log
		if(getImplementation() != null) {
			getImplementation().validate(validationErrors);
		}
	}
    
}
