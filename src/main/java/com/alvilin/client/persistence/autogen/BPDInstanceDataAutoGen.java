/*
 * Holds a persisted record made of an ID and a raw byte payload. It exposes both fields through
 * typed getters and setters and through a name-based property API whose setter dispatches to those
 * same setters. Every setter goes through firePropertyChange, which notifies the superclass and
 * then adds the property name to changedProperties. The name is skipped only when the old and new
 * values are both non-null and equal. clearLocalModificationState empties that set, and
 * isPropertyModified, toString, toXML and clonePO all read the same fields.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.BPDInstanceData;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

@SuppressWarnings("unused")
public abstract class BPDInstanceDataAutoGen extends AbstractRootPO<POType.BPDInstanceData> implements Serializable, UnversionedPO
{
    // PROPERTIES
    public final static String PROPERTY_BPD_INSTANCE_ID = "bpdInstanceId";
    public final static String PROPERTY_DATA = "data";

    protected ID<POType.BPDInstanceData> bpdInstanceId;
    /**
     * Built on the first getPropertyValidator call for bpdInstanceId and cached here. Because it
     * is transient it is null after deserialization, and the null check rebuilds it.
     */
    protected transient BigDecimalPropertyValidator bpdInstanceIdValidator;
    protected byte[] data;

    /**
     * Names of properties set since the last clearLocalModificationState. It can be null before
     * the first change, so every reader checks for null first.
     */
    protected Set<String> changedProperties;

    @Override
    public ID<POType.BPDInstanceData> getId()
    {
        // The id is the bpdInstanceId field itself, so setId and setBpdInstanceId are
        // interchangeable, and both mark bpdInstanceId as modified.
        return getBpdInstanceId();
    }

    public void setId(final ID<POType.BPDInstanceData> newValue)
    {
        setBpdInstanceId(newValue);
    }

    @Override
    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    @Override
    public void setVersioningContext(VersioningContext context) 
    {
        super.setVersioningContext(context);
    }

    // GATHER DEPENDENCIES
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();

        // Passes this record's own id as the parent with an empty location.
        // internalFindDependencies here adds nothing, so the list comes back empty unless a
        // subclass overrides it.
        internalFindDependencies( bpdInstanceId, "", ret );
        return ret;
    }

    /**
     * Always returns {@link POType}.{@link BPDInstanceData}
     */
    public final POType getPOType()
    {
        return (POType)POType.BPDInstanceData;
    }

    public void internalFindDependencies(ID parentId, String location, List<PODependency> l)
    {
    }


    // UPDATE DEPENDENCIES
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // The update map is ignored, and false reports that no reference was rewritten.
        return false;
    }

    // Property Validators
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Only bpdInstanceId gets its own validator; data and every other name go to the
        // superclass. A null propertyName throws NullPointerException here.
        if (propertyName.equals(PROPERTY_BPD_INSTANCE_ID))
        {
            if (bpdInstanceIdValidator == null)
            {
                bpdInstanceIdValidator = new BigDecimalPropertyValidator();
                bpdInstanceIdValidator.setPropertyName(propertyName);
                bpdInstanceIdValidator.setModelObject(this);
            }
            return bpdInstanceIdValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        // Appends this class's two names to whatever collection the superclass returns.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_BPD_INSTANCE_ID);
        result.add(PROPERTY_DATA);

        return result;
    }

    @Override
    public Object getPropertyValue( String propertyName )
    {
        if (propertyName.equals(PROPERTY_BPD_INSTANCE_ID)) return bpdInstanceId;
        if (propertyName.equals(PROPERTY_DATA)) return data;
        return super.getPropertyValue( propertyName );
    }

    @Override
    public boolean setPropertyValue( String propertyName, Object propertyValue )
    {
        // A value of the wrong type throws ClassCastException before the setter runs, so the field
        // stays unchanged. True means the name was handled here.
        if (propertyName.equals(PROPERTY_BPD_INSTANCE_ID)) { setBpdInstanceId((ID<POType.BPDInstanceData> ) propertyValue); return true; }
        if (propertyName.equals(PROPERTY_DATA)) { setData((byte[]) propertyValue); return true; }
        return super.setPropertyValue( propertyName, propertyValue );
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        this.changedProperties=CollectionsFactory.newHashSet();
    }

    @Override
    protected void firePropertyChange( String propName, Object oldValue, Object newValue)
    {
        // The superclass is notified before the equality test, so listeners see even a set that
        // changes nothing.
        super.firePropertyChange( propName, oldValue, newValue );

        // For example, setting an equal ID does not mark the property. Null to null does mark it,
        // because both values must be non-null to skip. A new byte array with the same bytes also
        // marks it, since arrays compare by identity.
        if ( oldValue != null && newValue != null && oldValue.equals(newValue) )
            return;

        setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Lazily creates the set so marking works even before clearLocalModificationState has been
        // called.
        if (changedProperties==null) changedProperties = CollectionsFactory.newHashSet();

        if (modified)
        {
            changedProperties.add(property);
        }
        else
        {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property)
    {
        return (changedProperties!=null && changedProperties.contains(property));
    }

    @Override
    public void setRecordStateRecursively(final int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.BPDInstanceData> getBpdInstanceId()
    {
        return bpdInstanceId;
    }

    public void setBpdInstanceId(final ID<POType.BPDInstanceData> newValue)
    {
        final ID<POType.BPDInstanceData> oldValue = bpdInstanceId;
        this.bpdInstanceId = newValue;
        firePropertyChange(PROPERTY_BPD_INSTANCE_ID, oldValue, newValue);
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(final byte[] newValue)
    {
        final byte[] oldValue = data;
        this.data = newValue;
        firePropertyChange(PROPERTY_DATA, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry reads as name(modifiedFlag) = value. The byte array prints by type and hash,
        // not by content.
        buf.append( PROPERTY_BPD_INSTANCE_ID +"("+isPropertyModified(PROPERTY_BPD_INSTANCE_ID)+") = "+ bpdInstanceId );
        buf.append( ", "+PROPERTY_DATA+"("+isPropertyModified(PROPERTY_DATA)+") = "+ data );
        buf.append( ", "+super.toString() );

        return buf.toString();
    }

    // Convert this object to XML
    public void toXML(Element root)
    {
        root.addContent( createElementWithContent( PROPERTY_BPD_INSTANCE_ID, bpdInstanceId) );
        root.addContent( createElementWithContent( PROPERTY_DATA, data) );

        super.toXML( root );
    }



    //----------  Clone helpers  ----------------------------------------

    public AbstractPO clonePO() throws AlraNoException {
    
        BPDInstanceData cloning = new BPDInstanceData();
        // The clone shares the source's versioning context and the same data array instance. The
        // id is not copied, and setData marks data as modified on the clone.
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setData(this.data);
        cloning.setRecordState(1);
        return cloning;
    }


}
