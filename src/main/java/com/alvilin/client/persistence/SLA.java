/*
 * Holds a service level agreement's trigger, ordered condition list, optional BPD reference, and
 * fire-BPD and email settings on top of the generated superclass. The scalar fields are exposed as
 * named properties with change events. export and overlay wrap saveXML and loadXML in an "xmlData"
 * child, so the same element layout is written and read back. Dependency scans and reference
 * updates walk the BPD reference, the trigger and each condition in list order, and clonePO gives
 * the copy its own trigger and conditions. A new SLA starts with one default condition, which
 * loadXML and clonePO replace.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.SLAAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.sla.SLACondition;
import com.alvilin.data.sla.SLATrigger;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Encapsulates all information for Service Level Agreement.
 */
public class SLA extends SLAAutoGen
{
    public final static String PROPERTY_TRIGGER = "trigger";    // $NON-NLS-1$
    public final static String PROPERTY_BPD_ID = "bpdId";   // $NON-NLS-1$
    public final static String PROPERTY_FIRE_BPD = "fireBpd";   // $NON-NLS-1$
    public final static String PROPERTY_EMAIL_ADDRESS = "emailAddress"; // $NON-NLS-1$
    public final static String PROPERTY_SEND_EMAIL = "sendEmail";   // $NON-NLS-1$

    public final static String TAG_XML_DATA = "xmlData";   // $NON-NLS-1$
    public final static String TAG_TRIGGER = "trigger";    // $NON-NLS-1$
    public final static String TAG_CONDITION = "condition"; // $NON-NLS-1$
    public final static String TAG_BPD_ID = "bpdId";   // $NON-NLS-1$
    public final static String TAG_FIRE_BPD = "fireBpd";   // $NON-NLS-1$
    public final static String TAG_EMAIL_ADDRESS = "emailAddress"; // $NON-NLS-1$
    public final static String TAG_SEND_EMAIL = "sendEmail"; // $NON-NLS-1$

    /**
     * Starts as a fresh trigger; setTrigger and loadXML replace it, and the dependency and trend
     * methods check it for null before use.
     */
    private SLATrigger trigger = new SLATrigger();
    /**
     * Order matters: it is the order written to XML and the index used in dependency location
     * strings.
     */
    private List<SLACondition> conditions = CollectionsFactory.newArrayList();
    private Reference<POType.BPD> bpdId;
    private Boolean fireBpd = Boolean.FALSE;
    private String emailAddress = "";   // $NON-NLS-1$
    private Boolean sendEmail = Boolean.FALSE;

    public SLA()
    {
        super();
        itemTypesBitField = 4;

        conditions.add(new SLACondition()); // Always starts with a condition
    }

    /**
     * The conditions list is not exposed as a property here, and unknown names fall through to the
     * superclass.
     */
    public Object getPropertyValue( String iName )
    {
        if( PROPERTY_TRIGGER.equals( iName ) )
            return trigger;
        else if( PROPERTY_BPD_ID.equals( iName ) )
            return bpdId;
        else if( PROPERTY_FIRE_BPD.equals( iName ) )
            return fireBpd;
        else if( PROPERTY_EMAIL_ADDRESS.equals( iName ) )
            return emailAddress;
        else if( PROPERTY_SEND_EMAIL.equals( iName ) )
            return sendEmail;
        else
            return super.getPropertyValue( iName );
    }

    /**
     * Returns the live list, not a copy, so changes made through it fire no objectAdded event.
     */
    public List<SLACondition> getConditions()
    {
        return conditions;
    }

    /**
     * Inserts at the front, so successive calls build the list in reverse call order.
     */
    public void addCondition(SLACondition iCondition)
    {
        addCondition(iCondition, 0);
    }

    /**
     * The index follows the List.add rules: it must be from 0 to size inclusive. Otherwise
     * List.add throws IndexOutOfBoundsException and no event is fired.
     */
    public void addCondition(SLACondition iCondition, int index)
    {
        conditions.add(index, iCondition);

        fireObjectAdded(iCondition);
    }

    public SLATrigger getTrigger()
    {
        return trigger;
    }

    /**
     * Each setter in this class stores the value without a null check and fires a change event
     * with the old and new values.
     */
    public void setTrigger(SLATrigger value)
    {
        SLATrigger oldVal = this.trigger;

        this.trigger = value;

        firePropertyChange(PROPERTY_TRIGGER, oldVal, value);
    }

    public Reference<POType.BPD> getBpdId()
    {
        return bpdId;
    }

    public void setBpdId(Reference<POType.BPD> value)
    {
        Reference oldVal = bpdId;

        bpdId = value;

        firePropertyChange(PROPERTY_BPD_ID, oldVal, value);
    }

    public Boolean getFireBpd()
    {
        return fireBpd;
    }

    public void setFireBpd(Boolean value)
    {
        Boolean oldVal = fireBpd;

        fireBpd = value;

        firePropertyChange(PROPERTY_FIRE_BPD, oldVal, value);
    }

    public Boolean getSendEmail()
    {
        return sendEmail;
    }

    public void setSendEmail(Boolean value)
    {
        Boolean oldVal = sendEmail;

        sendEmail = value;

        firePropertyChange(PROPERTY_SEND_EMAIL, oldVal, value);
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String value)
    {
        String oldVal = emailAddress;

        emailAddress = value;

        firePropertyChange(PROPERTY_EMAIL_ADDRESS, oldVal, value);
    }

    /**
     * Adds the five SLA property names to the collection returned by the superclass.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> rc = super.getPropertyNames();

        rc.add( PROPERTY_TRIGGER );
        rc.add( PROPERTY_BPD_ID );
        rc.add( PROPERTY_FIRE_BPD );
        rc.add( PROPERTY_EMAIL_ADDRESS );
        rc.add( PROPERTY_SEND_EMAIL );

        return rc;
    }

    /**
     * Layout: the BPD reference goes in as a child element, and fire-BPD, email address and
     * send-email become attributes of parent. Then come one trigger child and one condition child
     * per condition, in list order. fireBpd and sendEmail are written via toString, so they must
     * be non-null when saving.
     */
    public void saveXML(Element parent)
    {
        parent.addContent(ExportImportUtil.exportToElement(TAG_BPD_ID, getBpdId()));
        parent.setAttribute(TAG_FIRE_BPD, getFireBpd().toString());
        parent.setAttribute(TAG_EMAIL_ADDRESS, getEmailAddress());
        parent.setAttribute(TAG_SEND_EMAIL, getSendEmail().toString());

        Element triggerElement = new Element(TAG_TRIGGER);
        trigger.toXML(triggerElement);
        parent.addContent(triggerElement);

        for( SLACondition condition : conditions )
        {
            Element conditionElement = new Element(TAG_CONDITION);
            condition.toXML(conditionElement);
            parent.addContent(conditionElement);
        }
    }

    /**
     * Reads the layout that saveXML writes. A missing fireBpd attribute gives false, because
     * Boolean.valueOf(null) is false. Any text other than "true", ignoring case, also gives false.
     */
    public void loadXML(Element element)
    {
        bpdId = ExportImportUtil.getReference( POType.BPD, element, TAG_BPD_ID );
        fireBpd = Boolean.valueOf(element.getAttributeValue(TAG_FIRE_BPD));

        Element triggerElement = element.getChild(TAG_TRIGGER);
        trigger = SLATrigger.fromXML(triggerElement);

        // The fresh list drops the constructor's default condition. Appending at conditions.size()
        // keeps document order: elements A, B, C yield [A, B, C], where index 0 would yield [C, B,
        // A]. Each append fires objectAdded, and no condition elements leaves the list empty.
        conditions = CollectionsFactory.newArrayList();
        List<Element> conditionElements = element.getChildren(TAG_CONDITION);
        for( Element conditionElement : conditionElements)
            addCondition(SLACondition.fromXML(conditionElement), conditions.size());
        
        String attr = element.getAttributeValue(TAG_SEND_EMAIL);
        if (attr != null)
        {
            sendEmail = Boolean.valueOf(attr);
        }
        else
            sendEmail = Boolean.FALSE; // An SLA without this attribute gets false.
        
        attr = element.getAttributeValue(TAG_EMAIL_ADDRESS);
        if (attr != null)
        {
            emailAddress = attr;
        }
        else
            emailAddress = ""; // An SLA without this attribute gets "".
    }

    /**
     * Location strings extend curLocation. With curLocation "x/", the BPD dependency is "x/bpdId"
     * and trigger entries start with "x/trigger/". Conditions get "x/condition0/", "x/condition1/"
     * and so on by list position.
     */
    public void internalFindDependencies(ID sourceID, String curLocation, List<PODependency> l)
    {
        super.internalFindDependencies(sourceID, curLocation, l);

        if( bpdId != null )
        {
            PODependency d = new PODependency( sourceID, curLocation + PROPERTY_BPD_ID, bpdId);
            l.add( d );
        }
        
        if( trigger != null )
            trigger.internalFindDependencies(sourceID, curLocation + PROPERTY_TRIGGER + '/', l);
        
        int count = 0;
        for( SLACondition condition : conditions )
        {
            condition.internalFindDependencies(sourceID, curLocation + TAG_CONDITION + count + '/', l);
            count++;
        }
    }
    
    /**
     * Returns true if any part changed. The bitwise | keeps evaluating, so the trigger and each
     * condition are updated even after rc is already true, where || would skip them.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = super.updateExternalDependencies(dependencyUpdates);        

        if( bpdId != null )
        {
            Reference key = bpdId;

            if( dependencyUpdates.containsKey( key ) )
            {
                // The replacement reference is cast to the BPD reference type before it is stored.
                bpdId = POType.BPD.cast(dependencyUpdates.get(key));
                rc = true;
            }
        }
        
        if( trigger != null )
            rc = rc | trigger.updateExternalDependencies(dependencyUpdates);
        
        for( SLACondition condition : conditions )
        {
            rc = rc | condition.updateExternalDependencies(dependencyUpdates);
        }            
        
        return rc;
    }    

    /**
     * After the superclass overlay, SLA data is loaded only when an "xmlData" child exists.
     * Otherwise the current trigger, conditions and settings are kept.
     */
    public void overlay(Element xmlElement, ExportImportContext context) 
    throws ExportImportException
    {
        super.overlay(xmlElement, context);
        
        Element dataElement = xmlElement.getChild(TAG_XML_DATA);
        if( dataElement != null )
            loadXML(dataElement);
    }
    
    /**
     * Writes the superclass content, then the SLA data inside a new "xmlData" child, which is the
     * element overlay looks for.
     */
    public void export(Element xmlElement, ExportImportContext context)
    throws ExportImportException
    {
        super.export(xmlElement, context);
        
        Element dataElement = new Element(TAG_XML_DATA);
        saveXML(dataElement);
        xmlElement.addContent(dataElement);
    }
    
    /**
     * True only for the two percent-over-time occurrence types; a null trigger or a null
     * occurrence type gives false. It reads through getTrigger, with a local variable that hides
     * the field.
     */
    public boolean isTwoWindowTrend()
    {
        SLATrigger trigger = getTrigger();

        if (trigger == null)
            return false;

        Integer type = trigger.getOccurrenceType();
        return ((type != null) && 
                (SLATrigger.OCCURRENCE_PERCENT_LESS_OVER_TIME.equals(type)
                        || SLATrigger.OCCURRENCE_PERCENT_MORE_OVER_TIME.equals(type)));
    }
    
    /**
     * True only for exactly one condition that reports itself simple; an empty list or two
     * conditions give false.
     */
    public boolean hasSimpleCondition()
    {
        return ((conditions.size() == 1) && conditions.get(0).isSimpleCondition());
    }

    public SLA clonePO() throws AlraNoException
    {
        // The copy comes from the superclass clone. The copy gets its own new list before the
        // conditions are added, so it neither shares this object's list nor keeps a default condition.
        SLA copy = (SLA)super.clonePO();
        copy.conditions = CollectionsFactory.newArrayList();
        
        try
        {
            copy.trigger = trigger.clone();
            for( SLACondition condition : conditions )
            {
                copy.conditions.add(condition.clone());
            }
        }
        catch(CloneNotSupportedException cnse)
        {
            // A clone failure from the trigger or any condition is rethrown as AlraNoException, so
            // no partial copy is returned.
            throw AlraNoException.asAlraNoException(cnse);
        }
        return copy;
    }

}
