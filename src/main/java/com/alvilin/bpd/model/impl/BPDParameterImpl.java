/*
 * Wraps a persisted BPD parameter object (the PO) so that getters read from it and setters write
 * through to it, also updating the inherited field and firing a property change. setParameterPO
 * must run before any setter and before most getters. Only getSeq, getBpdParameterID, getIsInput
 * and getName guard against a missing PO. XML persistence in this class carries only the parameter
 * id, which getBpdParameterID falls back on when no PO is attached. Cloning replaces the clone's
 * PO with what clonePO returns.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDParameter;
import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * 
 * This class is a wrapper around {@link com.alvilin.client.persistence.BpdParameterPO}
 * that adds property tracking and validation.
 * 
 *
 */
public class BPDParameterImpl 
        extends BPDParameterImplAG
        implements BPDParameter, Cloneable, Serializable
{

    private static final Logger log = Logger.getLogger(BPDParameterImpl.class);
    
    /**
     * Taken from the PO in setParameterPO or restored by bpdParameterIdFromXML. It is read only
     * while no PO is attached.
     */
    private ID<POType.BpdParameter> bpdParameterId;

    /**
     * Backing persistence object. It stays null until setParameterPO runs.
     */
    private BpdParameterPO parameterPO;

    public BPDParameterImpl(BPDObjectIdImpl bPDObjectIdImplArg, BPDPoolImpl bPDPoolImplArg) {
        super(bPDObjectIdImplArg, bPDPoolImplArg);
    }
    
    public BpdParameterPO getParameterPO() {
        return this.parameterPO;
    }

    public void setParameterPO(BpdParameterPO resultPO) {
        if (log.isDebugEnabled()) {
            log.debug("setParameterPO("+resultPO+")");
        }
        // The PO must be stored before the setClassId call below, because setClassId reads and
        // writes through this.parameterPO. Its change event then gets the same reference as old
        // and new value, while the inherited classId field is brought in line with the PO.
        this.parameterPO = resultPO;
        // A null resultPO throws here, after parameterPO has already been set to null.
        this.bpdParameterId = resultPO.getBpdParameterId();
        
        // Make sure the class id is always set.
        setClassId(resultPO.getClassId());
    }

    /**
     * name and seq are answered from the PO-backed getters. Any other name, including isInput,
     * goes to BPDParameterImplAG, which reaches this class's getIsInput override.
     */
    @Override
    public Object getPropertyValue(final String name) {
        if ("name".equals(name)) {
            return getName();
        } else if ("seq".equals(name)) {
            return getSeq();
        }
        
        return super.getPropertyValue(name);
    }
    
    // --------------- [ Property Methods ] ---------------
    
    public Long getSeq( ) {
        if (parameterPO == null) {
            return null;
        }
        return parameterPO.getSeq();
    }

    public void setSeq(Long seq) {
        // Needs a PO; unlike the other setters, this one fires no change event.
        this.parameterPO.setSeq(seq);
    }
    
    
    /**
     * Prefers the live PO's id; the cached field covers objects restored from xml without a PO.
     */
    public ID<POType.BpdParameter> getBpdParameterID( ) {
        /* Without a PO, fall back to the id restored from xml */
        if (parameterPO == null) {
            if (bpdParameterId == null) {
                return null;
            }
            return this.bpdParameterId;
        }
        return parameterPO.getBpdParameterId();
    }
    
    
    
    // --------------- [ BpdLocalVariableImplAG ] ------------------
    
    /** 
     * Parm is an input parm if the ParameterType is "input".  Otherwise, it's false.
     */
    @Override
    public Boolean getIsInput( ) {
        // A missing PO or a missing type both count as not input, so the result is never null.
        if (parameterPO == null || parameterPO.getParameterType() == null) {
            return Boolean.FALSE;
            
        } else {
            // Any type other than TYPE_INPUT, TYPE_OUTPUT included, yields FALSE.
            return (parameterPO.getParameterType().equals(BpdParameterPO.TYPE_INPUT)) 
                    ? Boolean.TRUE 
                    : Boolean.FALSE;         
        }   
    }
    
    /**
     * Sets whether this parameter is an input parm(true) or an output parm(false).
     * Sets ParameterType to "input".  If false, sets ParameterType to "output".
     */
    @Override
    public void setIsInput(Boolean isInput ) {
        // The old value comes from the PO-backed getter, not the field, so the event reports what
        // the PO held.
        Boolean oldValue = getIsInput();
        this.isInput = isInput;
        // isInput must not be null: unboxing it here throws after the field is assigned but before
        // any event fires.
        parameterPO.setParameterType(isInput ? BpdParameterPO.TYPE_INPUT : BpdParameterPO.TYPE_OUTPUT);
        firePropertyChange("isInput", oldValue, isInput);
    }

    // --------------- [ BpdVariableImplAG ] ---------------
    

    @Override
    public Boolean getArrayOf( ) {
        // Needs a PO; the result is always a canonical TRUE or FALSE.
        return parameterPO.getIsArrayOf() 
                ? Boolean.TRUE 
                : Boolean.FALSE;
    }
    
    @Override
    public Reference<POType.TWClass> getClassId( ) {
        // Reads come from the PO, so the inherited classId field is never consulted here.
        return parameterPO.getClassId();
    }
    
    @Override
    public String getDefaultValue( ) {
        return parameterPO.getDefaultValue();
    }
    
    @Override
    public String getDescription( ) {
        // The description is stored as the PO's documentation.
        return parameterPO.getDocumentation();
    }
    
    @Override
    public Boolean getHasDefault( ) {
        return parameterPO.getHasDefault() 
                    ? Boolean.TRUE 
                    : Boolean.FALSE;
    }
    
    @Override
    public String getName( ) {
        if (parameterPO == null) {
            // Returns a placeholder text rather than null, so toString works before a PO is
            // attached.
            return "NULL BPDParameterPO";
        }
        return parameterPO.getName();
    }
    
    /**
     * Each setter from here on follows the same order: capture the old value through the getter,
     * set the inherited field, write the PO, then fire the change. All of them need a PO attached.
     */
    @Override
    public void setArrayOf(Boolean aof ) {
        Boolean oldvalue = getArrayOf();
        arrayOf = aof;
        parameterPO.setIsArrayOf(aof);
        firePropertyChange("arrayOf", oldvalue, aof);
    }
    
    @Override
    public void setClassId(Reference<POType.TWClass> classId ) {
        Reference<POType.TWClass> oldvalue = getClassId();
        this.classId = classId;
        this.parameterPO.setClassId(classId);
        firePropertyChange("classId", oldvalue, classId);
    }
    
    @Override
    public void setDefaultValue(String def) {
        String oldvalue = getDefaultValue();
        defaultValue = def;
        parameterPO.setDefaultValue(def);
        firePropertyChange("defaultValue", oldvalue, def);
    }
    
    @Override
    public void setDescription(String desc ) {
        String oldvalue = getDescription();
        description = desc;
        parameterPO.setDocumentation(desc);
        firePropertyChange("description", oldvalue, desc);
    }
    
    @Override
    public void setHasDefault(Boolean hasDef ) {
        Boolean oldvalue = getHasDefault();
        hasDefault = hasDef;
        parameterPO.setHasDefault(hasDef);
        firePropertyChange("hasDefault", oldvalue, hasDef);
    }
    
    @Override
    public void setName(String newname ) {
        String oldvalue = getName();
        name = newname;
        // Writes the field just assigned, which equals newname.
        parameterPO.setName(name);
        firePropertyChange("name", oldvalue, newname);
    }

    // ========================[ Persistence / XML ]=====================
    
    /**
     * Writes this object's properties to the XML Element for persistence.
     * Counterpart of {@link #propertiesFromXML(Element)}.
     */
    public void propertiesToXML(final Element element) {
        // This override does not call super, so only the bpdParameterId element is written.
        bpdParameterIdToXML(element);
    }
    
    /**
     * Writes the bpdParameterId to xml, if it is set.
     */
    protected void bpdParameterIdToXML(final Element parent) {
        // Going through the getter means the PO's id wins over the cached one, and nothing is
        // written when both are null.
        ID<POType.BpdParameter> value = this.getBpdParameterID();
        
        if (value != null) {
            Element element = new Element("bpdParameterId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }
    
    /**
     * Resets this object's property values based on the XML Element.
     * Counterpart of {@link #propertiesToXML(Element)}.
     */
    public void propertiesFromXML(final Element element) 
            throws BpmnException
    {
        // Like propertiesToXML, this does not call super, so only the id is read back.
        bpdParameterIdFromXML(element);
    }
    
    /**
     * Restores the bpdParameterId from xml, if present.
     */
    protected void bpdParameterIdFromXML(final Element element) throws BpmnException {
        Element child = element.getChild("bpdParameterId");
        if (child != null) {
            // Only the cached field changes; an attached PO keeps its own id, which
            // getBpdParameterID still returns.
            bpdParameterId = XMLHelper.idFromXML(POType.BpdParameter, child);
        }
    }
    
    @Override
    public String toString( ) {
        return("BPDParameterImpl(bpmnId = "+getBpmnId() +" bpdParameterId = " + getBpdParameterID() +" name "+getName()+")");
    }
    
    // ============================[ CLONING ]===========================
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone clears the isInput validator in BPDParameterImplAG before the PO is
        // replaced.
        BPDParameterImpl clone = (BPDParameterImpl) super.clone();
        try {
            // A null parameterPO makes this throw a NullPointerException.
            clone.parameterPO = (com.alvilin.client.persistence.BpdParameterPO) parameterPO.clonePO();
        } catch (AlraNoException e) {
            // AlraNoException is wrapped because clone may only throw CloneNotSupportedException
            // or unchecked exceptions.
            throw new RuntimeException(e);
        }
        return clone;
    }
    
}
