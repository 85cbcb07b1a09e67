/*
 * Holds the persistent state of a layout: a fixed set of named properties, a list of LayoutParam
 * children, and a record of which properties changed locally. Each setter keeps the old value,
 * assigns the new one and passes both to firePropertyChange. That method fires the superclass
 * event and adds the property name to changedProperties unless the two values are equal and
 * non-null; clearLocalModificationState then starts a new, empty set. Validation, versioning
 * context, record state, save preparation, server sync and dependency lookup each run the
 * superclass step first and then repeat it on every param. Removed params wait in removed_params
 * until syncWithServer sets their record state to 2 and drops the list, and the same data is
 * written to and read from JDOM elements by export, overlay and toXML, or copied into a new Layout
 * by clonePO.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutParam;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The class is abstract and bound to POType.Layout. Several methods cast this to Layout, so
 * running them on a subclass other than Layout throws ClassCastException, and clonePO always
 * builds a Layout.
 */
@SuppressWarnings("all")
public abstract class LayoutAutoGen
    extends AbstractLibraryPO<POType.Layout>
    implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
    // Property names
    /** Used to identify the unique ID for the client-side object. */
    public static final String PROPERTY_LAYOUT_ID = "layoutId";
    /**
     * Property names are the keys accepted by getPropertyValidator, getPropertyValue and
     * setPropertyValue and listed by getPropertyNames; toString and toXML also use them as labels
     * and element names.
     */
    public static final String PROPERTY_META_DATA_LABEL = "metaDataLabel";
    public static final String PROPERTY_META_DATA_UI = "metaDataUI";
    public static final String PROPERTY_TYPE = "type";
    /** Web address for this layout */
    public static final String PROPERTY_URL = "url";
    public static final String PROPERTY_DOCUMENT_TYPE = "documentType";
    public static final String PROPERTY_IMAGE_URL = "imageUrl";
    public static final String PROPERTY_LAYOUT_DATA = "layoutData";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    // Names of tags and attributes of the exported XML for this Layout object.
    /** Used to identify the unique ID for the client-side object. */
    public static final String TAG_LAYOUT_ID = "layoutId";
    /**
     * Each tag names a child element written by export and read by overlay, and TAG_LAYOUT_PARAM
     * names the element that holds one param.
     */
    public static final String TAG_META_DATA_LABEL = "metaDataLabel";
    public static final String TAG_META_DATA_UI = "metaDataUI";
    public static final String TAG_TYPE = "type";
    /** Web address for this layout */
    public static final String TAG_URL = "url";
    public static final String TAG_DOCUMENT_TYPE = "documentType";
    public static final String TAG_IMAGE_URL = "imageUrl";
    public static final String TAG_LAYOUT_DATA = "layoutData";
    /**
     * ATTR_NAME and TAG_NAME share the value "name": export writes the name as an attribute
     * through ATTR_NAME, while overlay reads it with ExportImportUtil.getString under TAG_NAME.
     */
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String TAG_LAYOUT_PARAM = "layoutParam";
    // type-specific properties
    protected ID<POType.Layout> layoutId;
    /**
     * Validator fields are transient and start null; getPropertyValidator creates each one on
     * first request, so after deserialization they are rebuilt on demand.
     */
    protected transient BigDecimalPropertyValidator layoutIdValidator;
    protected String metaDataLabel;
    protected transient StringPropertyValidator metaDataLabelValidator;
    protected String metaDataUI;
    protected transient StringPropertyValidator metaDataUIValidator;
    protected String type;
    protected transient StringPropertyValidator typeValidator;
    protected String url;
    protected transient StringPropertyValidator urlValidator;
    protected String documentType;
    protected transient StringPropertyValidator documentTypeValidator;
    protected String imageUrl;
    protected transient StringPropertyValidator imageUrlValidator;
    protected String layoutData;
    protected transient StringPropertyValidator layoutDataValidator;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String description;
    protected transient StringPropertyValidator descriptionValidator;
    /**
     * Every new instance gets a freshly generated GUID, and clonePO generates another one for the
     * copy instead of copying this value.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    /**
     * versionId has no validator field, so getPropertyValidator passes its name on to the
     * superclass.
     */
    protected TWUUID versionId;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * This field is package-private and has no PROPERTY_ constant, so it is left out of
     * getPropertyNames, getPropertyValue, setPropertyValue, export, toXML and change tracking.
     */
    TWUUID versionSummaryId;
    // child object lists
    protected List<LayoutParam> params;
    protected List<LayoutParam> removed_params;
    // names of the properties changed locally
    protected Set<String> changedProperties;

    /**
	 * Provides access the ID (Identification) value of this object.  The ID will be unique among Layout objects.
	 * @see ID
	 */
    public ID<POType.Layout> getId()
    {
        return getLayoutId();
    }

    /**
	 * Provides access to set the ID (Identification) value of this object.  The ID will be unique among Layout objects.
	 * @see ID
	 */
    public void setId( ID<POType.Layout> newValue)
    {
        // The generic ID accessors delegate to layoutId, so setId also fires a layoutId property
        // change and marks layoutId as modified.
        setLayoutId(newValue);
    }

    // service methods
    /**
   * Validates this object and its params, adding any errors found to the given collection.
   */
    public void validate(Collection<ValidationError> validationErrors )
    {
        // The superclass checks run first, then each param adds its own errors to the same
        // collection, so errors for this object come before those of its children.
        super.validate(validationErrors);
        if (getParams()!=null)
        {
            for (Iterator iterator = getParams().iterator(); iterator.hasNext();)
            {
                TWModelObject child = (LayoutParam) iterator.next();
                child.validate(validationErrors);
            }
        }
    }

    public void setVersioningContext(VersioningContext context)
    {
        // The context is set on this object and passed to every current param. Params added later
        // by addParam() copy it from the layout, while addParam(LayoutParam) leaves the param's
        // context unchanged.
        super.setVersioningContext(context);
        if (getParams()!=null)
        {
            for (LayoutParam child : getParams()) {
                child.setVersioningContext(context);
            }
        }
    }
    
    /**
   * Obtains a list of references to all object dependencies of this layout.
   **/
    public List<PODependency> getExternalDependencies(){
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // The search starts with this layout's ID as the source and an empty location, so with
        // this class's internalFindDependencies the result holds only what the params report, each
        // under a location beginning "param:".
        internalFindDependencies(layoutId, "",ret);
        return ret;
    }

    /**
     * The method is final, so subclasses cannot change the type this object reports.
     */
    public final POType getPOType()
    {
        return POType.Layout;
    }

    /**
     * These are plain field accessors with no change event and no modification mark, unlike the
     * property setters.
     */
    public final TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId )
    {
        this.versionSummaryId = versionSummaryId;
    }

    //
    // PO Property helper functions
    //

    /** Collects the dependencies of the params, each located under "param:<id>/". */
    public  void internalFindDependencies(ID sourceId, String location,List<PODependency> dependencies){
        {
            if (getParams()!=null)
            {
                for (LayoutParam child : getParams()) {
                    // Each child's location is built by appending "param:", the child's external
                    // ID string and a slash. For example, location "a/" and a child whose external
                    // string is s give "a/param:s/", so nested paths record the route down from
                    // the layout.
                    String newlocation =  location +"param:"+ID.toExternalString( child.getId()) +  "/";
                    child.internalFindDependencies(sourceId,newlocation,dependencies);
                }
            }
        }
    }

    /** Applies the given dependency updates to the params; returns true if any of them changed. */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates){
        boolean rc= false;
        {
            if (getParams()!=null){
                for (LayoutParam child : getParams()){
                    // Uses |= rather than ||, so every param is updated even after one has
                    // reported a change. The result is true if at least one param returned true,
                    // and false when there are no params.
                    rc |= child.updateExternalDependencies(dependencyUpdates);
                }
            }
        }
        return rc;
    }

    /** Returns the name of the ServerSideValidator related to this object */
    protected String getServerSideValidatorClassName()
    {
        // The validator is named as a plain string, so this class has no compile-time dependency
        // on the server-side class.
        return "com.alvilin.server.core.validator.LayoutServerSideValidator";
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Names are compared by calling equals on the argument, so a null name throws
        // NullPointerException. Names not matched here, versionId included, go to the superclass
        // at the end.
        if (propertyName.equals(PROPERTY_LAYOUT_ID))
        {
            // Each validator is built once, bound to the property name and to this object, and
            // cached in its transient field, so later calls return the same instance.
            if (layoutIdValidator == null)
            {
                layoutIdValidator=new BigDecimalPropertyValidator();
                layoutIdValidator.setPropertyName(propertyName);
                layoutIdValidator.setModelObject(this);
            }
            return layoutIdValidator;
        }
        if (propertyName.equals(PROPERTY_META_DATA_LABEL))
        {
            if (metaDataLabelValidator == null)
            {
                metaDataLabelValidator=new StringPropertyValidator();
                metaDataLabelValidator.setPropertyName(propertyName);
                metaDataLabelValidator.setModelObject(this);
                // String validators are given a length of 255 here. type, documentType and name
                // use 64, description uses 4000 and guid uses 128, while layoutData gets no
                // length.
                metaDataLabelValidator.setLength(255);
            }
            return metaDataLabelValidator;
        }
        if (propertyName.equals(PROPERTY_META_DATA_UI))
        {
            if (metaDataUIValidator == null)
            {
                metaDataUIValidator=new StringPropertyValidator();
                metaDataUIValidator.setPropertyName(propertyName);
                metaDataUIValidator.setModelObject(this);
                metaDataUIValidator.setLength(255);
            }
            return metaDataUIValidator;
        }
        if (propertyName.equals(PROPERTY_TYPE))
        {
            if (typeValidator == null)
            {
                typeValidator=new StringPropertyValidator();
                typeValidator.setPropertyName(propertyName);
                typeValidator.setModelObject(this);
                typeValidator.setLength(64);
            }
            return typeValidator;
        }
        if (propertyName.equals(PROPERTY_URL))
        {
            if (urlValidator == null)
            {
                urlValidator=new StringPropertyValidator();
                urlValidator.setPropertyName(propertyName);
                urlValidator.setModelObject(this);
                urlValidator.setLength(255);
            }
            return urlValidator;
        }
        if (propertyName.equals(PROPERTY_DOCUMENT_TYPE))
        {
            if (documentTypeValidator == null)
            {
                documentTypeValidator=new StringPropertyValidator();
                documentTypeValidator.setPropertyName(propertyName);
                documentTypeValidator.setModelObject(this);
                documentTypeValidator.setLength(64);
            }
            return documentTypeValidator;
        }
        if (propertyName.equals(PROPERTY_IMAGE_URL))
        {
            if (imageUrlValidator == null)
            {
                imageUrlValidator=new StringPropertyValidator();
                imageUrlValidator.setPropertyName(propertyName);
                imageUrlValidator.setModelObject(this);
                imageUrlValidator.setLength(255);
            }
            return imageUrlValidator;
        }
        if (propertyName.equals(PROPERTY_LAYOUT_DATA))
        {
            if (layoutDataValidator == null)
            {
                layoutDataValidator=new StringPropertyValidator();
                layoutDataValidator.setPropertyName(propertyName);
                layoutDataValidator.setModelObject(this);
            }
            return layoutDataValidator;
        }
        if (propertyName.equals(PROPERTY_NAME))
        {
            if (nameValidator == null)
            {
                nameValidator=new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            if (descriptionValidator == null)
            {
                descriptionValidator=new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
                descriptionValidator.setLength(4000);
            }
            return descriptionValidator;
        }
        if (propertyName.equals(PROPERTY_GUID))
        {
            if (guidValidator == null)
            {
                guidValidator=new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                guidValidator.setLength(128);
            }
            return guidValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            if (lastModifiedValidator == null)
            {
                lastModifiedValidator=new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            if (lastModifiedByUserIdValidator == null)
            {
                lastModifiedByUserIdValidator=new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        return  super.getPropertyValidator(propertyName);
    }

    /**
	 * Returns a Collection (List) of Strings which identify each property name.
	 * This allows for programmatic 'reflection' of the properties of this object.
	 */
    public Collection<String> getPropertyNames()
    {
        // The 14 names of this class are appended after whatever the superclass returns, so that
        // collection must accept add.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_LAYOUT_ID);
        result.add(PROPERTY_META_DATA_LABEL);
        result.add(PROPERTY_META_DATA_UI);
        result.add(PROPERTY_TYPE);
        result.add(PROPERTY_URL);
        result.add(PROPERTY_DOCUMENT_TYPE);
        result.add(PROPERTY_IMAGE_URL);
        result.add(PROPERTY_LAYOUT_DATA);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    /**
	 * Returns the value of a Layout property, given the property's name.
	 * This allows for programmatic 'reflection' of the properties of this object.
	 *
	 * @param propertyName is one of the Layout.PROPERTY_ constants for this class.
	 */
    public Object getPropertyValue(String propertyName)
    {
        // Fields are returned directly rather than through the getters, and an unknown name is
        // passed to the superclass.
        if (propertyName.equals(PROPERTY_LAYOUT_ID))
            return layoutId;
        if (propertyName.equals(PROPERTY_META_DATA_LABEL))
            return metaDataLabel;
        if (propertyName.equals(PROPERTY_META_DATA_UI))
            return metaDataUI;
        if (propertyName.equals(PROPERTY_TYPE))
            return type;
        if (propertyName.equals(PROPERTY_URL))
            return url;
        if (propertyName.equals(PROPERTY_DOCUMENT_TYPE))
            return documentType;
        if (propertyName.equals(PROPERTY_IMAGE_URL))
            return imageUrl;
        if (propertyName.equals(PROPERTY_LAYOUT_DATA))
            return layoutData;
        if (propertyName.equals(PROPERTY_NAME))
            return name;
        if (propertyName.equals(PROPERTY_DESCRIPTION))
            return description;
        if (propertyName.equals(PROPERTY_GUID))
            return guid;
        if (propertyName.equals(PROPERTY_VERSION_ID))
            return versionId;
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
            return lastModified;
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
            return lastModifiedByUserId;
        return super.getPropertyValue(propertyName);
    }

    /**
	 * Sets the value of a Layout property, given the property's name.
	 * @param propertyName is one of the Layout.PROPERTY_ constants for this class.
	 */
    public boolean setPropertyValue(String propertyName,Object propertyValue)
    {
        // Each known name is routed through its setter, so the change event and modification
        // tracking happen just as for a direct call, and true is returned. A value of the wrong
        // type fails with ClassCastException at the String, TWUUID or Timestamp casts; the ID
        // casts check only that the value is an ID, not its type argument.
        if (propertyName.equals(PROPERTY_LAYOUT_ID))
        {
            setLayoutId((ID<POType.Layout>)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_META_DATA_LABEL))
        {
            setMetaDataLabel((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_META_DATA_UI))
        {
            setMetaDataUI((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_TYPE))
        {
            setType((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_URL))
        {
            setUrl((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DOCUMENT_TYPE))
        {
            setDocumentType((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IMAGE_URL))
        {
            setImageUrl((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAYOUT_DATA))
        {
            setLayoutData((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_NAME))
        {
            setName((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            setDescription((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID))
        {
            setGuid((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            setVersionId((TWUUID)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            setLastModified((Timestamp)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            setLastModifiedByUserId((ID<POType.User>)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName,propertyValue);
    }

    //
    // Local modification detection and state management methods
    //

    /**
   * Returns true if this object or any of its params has been modified locally.
   **/
    public boolean isLocallyModified()
    {
        // Stops at the first modified object it finds. getParams creates an empty list when none
        // exists, so a layout without params reports only the superclass result.
        if (super.isLocallyModified())
            return true;
        for (LayoutParam current : getParams())
            if (current.isLocallyModified())
                return true;
        return false;
    }

    /**
   * Prepares this object and its params for saving.
   **/
    public void prepareSave()
    {
        // The superclass step runs before any param is prepared.
        super.prepareSave();
        for (LayoutParam current : getParams())
            current.prepareSave();
    }

    /**
   * Clears the 'local modification' state flags for this object and its children.
   **/
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        for (LayoutParam current : getParams())
            current.clearLocalModificationState();
        // The set is replaced rather than cleared, after the superclass and every param have reset
        // their own state.
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
   * Fires the property change and records the property as modified.
   **/
    protected void firePropertyChange(String propName,Object oldValue,Object newValue)
    {
        // The event is always fired; only the modification mark can be skipped. For example,
        // setting type from "A" to "A" fires an event but leaves type unmarked, while null to null
        // or null to "A" marks it, because the equality test needs both values non-null.
        super.firePropertyChange(propName,oldValue,newValue);
        // an equal non-null value does not count as a modification
        if (oldValue != null && newValue != null && oldValue.equals(newValue))
            return;
        setPropertyModified(propName,true);
    }

    /**
   * Sets the changed state of the given property.
   **/
    protected void setPropertyModified(String property ,boolean modified )
    {
        // The set is created lazily here so that setters called before any
        // clearLocalModificationState can still record changes.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add( property);
        else
            changedProperties.remove( property);
    }

    /**
   * Returns true if the given property name has been modified locally.
   **/
    public boolean isPropertyModified(String property )
    {
        return changedProperties!=null && changedProperties.contains( property);
    }

    public void setRecordStateRecursively(int newState)
    {
        // The superclass sets this object's state first, then each param is set recursively to the
        // same value.
        super.setRecordStateRecursively(newState);
        if (getParams()!=null)
        {
            for (Iterator iterator = getParams().iterator(); iterator.hasNext();)
            {
                AbstractPO po = (LayoutParam) iterator.next();
                po.setRecordStateRecursively(newState);
            }
        }
    }

    /**
   * Marks this object and all recursive descendants to reflect the state of the server after a save operation.
   **/
    public void syncWithServer(Map updates)
    {
        // Params still in the list are synced. Those removed since the last sync are not synced
        // but set to record state 2, and the list is dropped so they are handled only once.
        super.syncWithServer(updates);
        for (LayoutParam current : getParams())
            current.syncWithServer(updates);
        if (removed_params!=null)
        {
            for (LayoutParam current : removed_params)
                current.setRecordState(2);
            removed_params=null;
        }
    }

    // Property access methods

    /**
	 * Provides access the ID (Identification) value of this object.  The ID will be unique among Layout objects.
	 * @see ID
	 */
    public ID<POType.Layout> getLayoutId()
    {
        return layoutId;
    }

    /**
	 * Provides access to set the ID (Identification) value of this object.  The ID will be unique among Layout objects.
	 * @see ID
	 */
    public void setLayoutId( ID<POType.Layout> newValue)
    {
        // Each setter follows this order: keep the old value, assign the new one, then fire the
        // change, so the field already holds the new value when firePropertyChange runs.
        ID oldValue=layoutId;
        layoutId=newValue;
        firePropertyChange(PROPERTY_LAYOUT_ID,oldValue,newValue);
    }

    public String getMetaDataLabel()
    {
        return metaDataLabel;
    }

    public void setMetaDataLabel( String newValue )
    {
        String oldValue=metaDataLabel;
        metaDataLabel=newValue;
        firePropertyChange(PROPERTY_META_DATA_LABEL,oldValue,newValue);
    }

    public String getMetaDataUI()
    {
        return metaDataUI;
    }

    public void setMetaDataUI( String newValue )
    {
        String oldValue=metaDataUI;
        metaDataUI=newValue;
        firePropertyChange(PROPERTY_META_DATA_UI,oldValue,newValue);
    }

    public String getType()
    {
        return type;
    }

    public void setType( String newValue )
    {
        String oldValue=type;
        type=newValue;
        firePropertyChange(PROPERTY_TYPE,oldValue,newValue);
    }

    /**
	 * Web address for this layout
	 */
    public String getUrl()
    {
        return url;
    }

    /**
	 * Web address for this layout
	 */
    public void setUrl( String newValue )
    {
        String oldValue=url;
        url=newValue;
        firePropertyChange(PROPERTY_URL,oldValue,newValue);
    }

    public String getDocumentType()
    {
        return documentType;
    }

    public void setDocumentType( String newValue )
    {
        String oldValue=documentType;
        documentType=newValue;
        firePropertyChange(PROPERTY_DOCUMENT_TYPE,oldValue,newValue);
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl( String newValue )
    {
        String oldValue=imageUrl;
        imageUrl=newValue;
        firePropertyChange(PROPERTY_IMAGE_URL,oldValue,newValue);
    }

    public String getLayoutData()
    {
        return layoutData;
    }

    public void setLayoutData( String newValue )
    {
        String oldValue=layoutData;
        layoutData=newValue;
        firePropertyChange(PROPERTY_LAYOUT_DATA,oldValue,newValue);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newValue)
    {
        // Unlike the other setters, this one first calls the superclass setName, and only then
        // reads the old value of this class's name field.
        super.setName(newValue);
        String oldValue=name;
        name=newValue;
        firePropertyChange(PROPERTY_NAME,oldValue,newValue);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newValue)
    {
        String oldValue=description;
        description=newValue;
        firePropertyChange(PROPERTY_DESCRIPTION,oldValue,newValue);
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String newValue)
    {
        String oldValue=guid;
        guid=newValue;
        firePropertyChange(PROPERTY_GUID,oldValue,newValue);
    }

    public TWUUID getVersionId()
    {
        return versionId;
    }

    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue=versionId;
        versionId=newValue;
        firePropertyChange(PROPERTY_VERSION_ID,oldValue,newValue);
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue=lastModified;
        lastModified=newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED,oldValue,newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID oldValue=lastModifiedByUserId;
        lastModifiedByUserId=newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID,oldValue,newValue);
    }

    public List<LayoutParam> getParams()
    {
        // An empty list is created and kept on the first call, so callers never get null. Items
        // added straight to the returned list fire no add event and get no parent.
        if (params==null)
            params=CollectionsFactory.newArrayList();
        return params;
    }

    public List<LayoutParam> getRemovedParams()
    {
        // May return null, because the list exists only from the first removeParam call until
        // syncWithServer resets it.
        return removed_params;
    }

    public LayoutParam addParam()
    {
        // The param is created with this layout as owner, appended, given its parent and the
        // layout's versioning context, and only then announced by the add event.
        LayoutParam result=new LayoutParam((Layout) this);
        if (params==null)
        {
            params=CollectionsFactory.newArrayList();
        }
        params.add(result);
        result.setParent((Layout) this);
        result.setVersioningContext(((Layout)this).getVersioningContext());
        fireObjectAdded(result);
        return result;
    }

    public LayoutParam addParam(LayoutParam result)
    {
        if (params==null)
            params=CollectionsFactory.newArrayList();
        // A param found in removed_params is taken back out and given record state 3, so
        // syncWithServer will not mark it as removed. Then a param whose state is 2 is set
        // recursively to state 1.
        if (removed_params!=null)
            if (removed_params.remove(result))
                result.setRecordState(3);
        if (result.getRecordState()==2)
            result.setRecordStateRecursively(1);
        // Nothing here checks whether the param is already in params before appending it.
        params.add(result);
        result.setParent((Layout)this);
        fireObjectAdded(result);
        return result;
    }

    public void unlistParam(LayoutParam obj)
    {
        // Does nothing, and fires no event, when no param list has been created yet.
        if (params!=null)
        {
            params.remove(obj);
            // unlike removeParam, the param is not scheduled for deletion
            fireObjectRemoved(obj);
        }
    }

    public void removeParam(LayoutParam obj)
    {
        // With no list yet nothing happens. Otherwise obj is recorded in removed_params whether or
        // not params held it, and removed_params is created on the first removal.
        if (params!=null)
        {
            params.remove(obj);
            if (removed_params==null)
                removed_params=new ArrayList<LayoutParam>();
            removed_params.add(obj);
            fireObjectRemoved(obj);
        }
    }

    //
    // XML Export/Overlay methods
    //

    /**
	 * Exports the content of this Layout into a JDOM Element.
	 */
    public void export(Element element,ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            // Writes the ID, metadata, name, description, GUID and version ID, then one
            // TAG_LAYOUT_PARAM element per param in list order; the last-modified fields are not
            // exported.
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_LAYOUT_ID,getLayoutId()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_META_DATA_LABEL,getMetaDataLabel()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_META_DATA_UI,getMetaDataUI()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_TYPE,getType()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_URL,getUrl()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_DOCUMENT_TYPE,getDocumentType()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_IMAGE_URL,getImageUrl()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_LAYOUT_DATA,getLayoutData()));
            // The name goes on the element itself as an attribute rather than as a child element.
            element.setAttribute(Layout.ATTR_NAME,getName());
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_DESCRIPTION,getDescription()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_GUID,getGuid()));
            element.addContent(ExportImportUtil.exportToElement(Layout.TAG_VERSION_ID,getVersionId()));
            for (LayoutParam current : getParams())
            {
                Element newElement=new Element(Layout.TAG_LAYOUT_PARAM);
                // Each param fills its element before the element is attached to the layout's
                // element.
                current.export(newElement,exportImportContext);
                element.addContent(newElement);
            }
        }
        catch(Exception e)
        {
            // Any exception, including one from a param's export, is converted by
            // ExportImportException.asExportImportException and rethrown, so callers see only that
            // type.
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
	 * Reads the properties of this Layout from the given JDOM Element and adds a param for each param element.
	 */
    public void overlay(Element element,ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            // Only the text properties are read, so layoutId, versionId and the last-modified
            // fields keep their current values. Each value passes through its setter, so overlaid
            // values are marked modified unless old and new are equal and non-null.
            setMetaDataLabel(ExportImportUtil.getString(element,Layout.TAG_META_DATA_LABEL));
            setMetaDataUI(ExportImportUtil.getString(element,Layout.TAG_META_DATA_UI));
            setType(ExportImportUtil.getString(element,Layout.TAG_TYPE));
            setUrl(ExportImportUtil.getString(element,Layout.TAG_URL));
            setDocumentType(ExportImportUtil.getString(element,Layout.TAG_DOCUMENT_TYPE));
            setImageUrl(ExportImportUtil.getString(element,Layout.TAG_IMAGE_URL));
            setLayoutData(ExportImportUtil.getString(element,Layout.TAG_LAYOUT_DATA));
            setName(ExportImportUtil.getString(element,Layout.TAG_NAME));
            setDescription(ExportImportUtil.getString(element,Layout.TAG_DESCRIPTION));
            setGuid(ExportImportUtil.getString(element,Layout.TAG_GUID));
            // Existing params are kept. Each TAG_LAYOUT_PARAM element adds a new param through
            // addParam(), so the param has its parent and versioning context before it overlays
            // itself.
            for (Object currentElement : element.getChildren(Layout.TAG_LAYOUT_PARAM))
            {
                LayoutParam current=addParam();
                current.overlay((Element)currentElement,exportImportContext);
            }
        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /** For debugging purposes, this returns a String that helps to identify this POJO. */
    public String toString()
    {
        StringBuilder buf=new StringBuilder();
        // Each property appears as name(modified flag) = value, for example "type(true) = A", and
        // the superclass text comes last.
        buf.append(PROPERTY_LAYOUT_ID + "(" + isPropertyModified(PROPERTY_LAYOUT_ID) + ") = " + layoutId);
        buf.append(", " +PROPERTY_META_DATA_LABEL + "(" + isPropertyModified(PROPERTY_META_DATA_LABEL) + ") = " + metaDataLabel);
        buf.append(", " +PROPERTY_META_DATA_UI + "(" + isPropertyModified(PROPERTY_META_DATA_UI) + ") = " + metaDataUI);
        buf.append(", " +PROPERTY_TYPE + "(" + isPropertyModified(PROPERTY_TYPE) + ") = " + type);
        buf.append(", " +PROPERTY_URL + "(" + isPropertyModified(PROPERTY_URL) + ") = " + url);
        buf.append(", " +PROPERTY_DOCUMENT_TYPE + "(" + isPropertyModified(PROPERTY_DOCUMENT_TYPE) + ") = " + documentType);
        buf.append(", " +PROPERTY_IMAGE_URL + "(" + isPropertyModified(PROPERTY_IMAGE_URL) + ") = " + imageUrl);
        buf.append(", " +PROPERTY_LAYOUT_DATA + "(" + isPropertyModified(PROPERTY_LAYOUT_DATA) + ") = " + layoutData);
        buf.append(", " +PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " +PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " +PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", " +PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", " +PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", " +PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
   * Adds the properties and params of this POJO as child elements of the given element.
   **/
    public void toXML(Element root)
    {
        // Element names come from the property names, not the TAG_ constants, and the
        // last-modified fields that export skips are included.
        root.addContent(createElementWithContent(PROPERTY_LAYOUT_ID,layoutId));
        root.addContent(createElementWithContent(PROPERTY_META_DATA_LABEL,metaDataLabel));
        root.addContent(createElementWithContent(PROPERTY_META_DATA_UI,metaDataUI));
        root.addContent(createElementWithContent(PROPERTY_TYPE,type));
        root.addContent(createElementWithContent(PROPERTY_URL,url));
        root.addContent(createElementWithContent(PROPERTY_DOCUMENT_TYPE,documentType));
        root.addContent(createElementWithContent(PROPERTY_IMAGE_URL,imageUrl));
        root.addContent(createElementWithContent(PROPERTY_LAYOUT_DATA,layoutData));
        root.addContent(createElementWithContent(PROPERTY_NAME,name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION,description));
        root.addContent(createElementWithContent(PROPERTY_GUID,guid));
        root.addContent(createElementWithContent(PROPERTY_VERSION_ID,versionId));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED,lastModified));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID,lastModifiedByUserId));
        for (LayoutParam current : getParams())
        {
            // Each param's element, named "param", is attached to root before the param writes
            // into it.
            Element newElement=new Element("param");
            root.addContent(newElement);
            current.toXML(newElement);
        }

        // The superclass content is appended after all properties and params.
        super.toXML(root);
    }

    // overridden cloning method
    public AbstractPO clonePO() throws AlraNoException
    {
        Layout cloning=new Layout();
        // The versioning context is set first. Every property except layoutId is then copied
        // through its setter, so layoutId stays unset on the copy.
        cloning.setVersioningContext(getVersioningContext());        
        cloning.setMetaDataLabel(metaDataLabel);
        cloning.setMetaDataUI(metaDataUI);
        cloning.setType(type);
        cloning.setUrl(url);
        cloning.setDocumentType(documentType);
        cloning.setImageUrl(imageUrl);
        cloning.setLayoutData(layoutData);
        cloning.setName(name);
        cloning.setDescription(description);
        // The copy gets a new GUID rather than this object's.
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        {
            // Each param is cloned through its own clonePO, and its parent field is pointed at the
            // new layout directly, without setParent, a versioning context or an add event.
            cloning.params=CollectionsFactory.newArrayList();
            for (LayoutParam current : getParams())
            {
                LayoutParam currentCloning=(LayoutParam)current.clonePO();
                currentCloning.parent=cloning;
                cloning.params.add(currentCloning);
            }
        }
        // The copy is given record state 1 after all its children are attached.
        cloning.setRecordState(1);
        return cloning;
    }

}
