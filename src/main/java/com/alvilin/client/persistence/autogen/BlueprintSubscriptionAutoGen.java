/*
 * Holds the stored properties of a blueprint subscription: its own id, process and blueprint
 * identifiers, root BPD id, account, name, description, GUID and the referenced version id.
 * Generic access by property name (getPropertyNames, getPropertyValue, setPropertyValue) sends
 * each known name to its typed accessor and passes any other name to the superclass. Every typed
 * setter reports through firePropertyChange, which records the property in changedProperties
 * unless the old and new values are equal and non-null; clearLocalModificationState empties that
 * record. String validators are built lazily per property with fixed length limits. toString,
 * toXML and clonePO each walk the same nine properties in one fixed order.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.BlueprintSubscription;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract root persistent object keyed by ID of POType.BlueprintSubscription; it keeps the
 * properties, change tracking and serialization, while clonePO builds instances of
 * BlueprintSubscription.
 */
public abstract class BlueprintSubscriptionAutoGen extends AbstractRootPO<POType.BlueprintSubscription> implements Serializable, NamedPO, DescribedPO, VersionedPO, POWithGUID {

    /**
     * These name constants are the single keys shared by getPropertyNames, getPropertyValue,
     * setPropertyValue, getPropertyValidator, the changedProperties set, the XML element names and
     * the toString labels, so renaming one changes all of them at once.
     */
    public static final String PROPERTY_BLUEPRINT_SUBSCRIPTION_ID = "blueprintSubscriptionId";

    public static final String PROPERTY_PROCESS_ID = "processId";

    public static final String PROPERTY_BLUEPRINT_ID = "blueprintId";

    public static final String PROPERTY_ROOT_BPD_ID = "rootBpdId";

    public static final String PROPERTY_ACCOUNT = "account";

    public static final String PROPERTY_NAME = "name";

    public static final String PROPERTY_DESCRIPTION = "description";

    public static final String PROPERTY_GUID = "guid";

    public static final String PROPERTY_VERSION_ID = "versionId";

    /**
     * A unique identifier.
     **/
    protected ID<POType.BlueprintSubscription> blueprintSubscriptionId;

    /**
     * The identifier of a process
     **/
    protected String processId;

    /**
     * Validators are transient, so they are null after deserialization; getPropertyValidator
     * checks for null and rebuilds them on first use, and nothing else may assume they exist.
     */
    protected transient StringPropertyValidator processIdValidator;

    /**
     * The identifier of a blueprint
     **/
    protected String blueprintId;

    protected transient StringPropertyValidator blueprintIdValidator;

    /**
     * The id of the root BPD.
     **/
    protected ID<POType.BPD> rootBpdId;

    /**
     * The name of the account to which the blueprint belongs.
     **/
    protected String account;

    protected transient StringPropertyValidator accountValidator;

    /**
     * Name of the item
     **/
    protected String name;

    protected transient StringPropertyValidator nameValidator;

    /**
     * Description
     **/
    protected String description;

    protected transient StringPropertyValidator descriptionValidator;

    /**
     * A globally unique identifier
     **/
    protected String guid = GUID.generateGUID();

    protected transient StringPropertyValidator guidValidator;

    /**
     * The id of the version of the blueprint that is referenced.
     **/
    protected TWUUID versionId;

    /**
     * Names of properties changed since the last clearLocalModificationState. It stays null until
     * the first change or clear, and isPropertyModified reads null as nothing modified. Unlike the
     * validators it is not transient, so it travels with a serialized object.
     */
    protected Set<String> changedProperties;

    /**
     * The generic id is the blueprintSubscriptionId property, so setId, setPropertyValue and
     * setBlueprintSubscriptionId all end in the same setter and the same change tracking.
     */
    @Override
    public ID<POType.BlueprintSubscription> getId() {
        return getBlueprintSubscriptionId();
    }

    public void setId(ID<POType.BlueprintSubscription> newValue) {
        setBlueprintSubscriptionId(newValue);
    }

    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        // Adds no checks of its own here; the per-property length limits live in the validators
        // from getPropertyValidator.
        super.validate(validationErrors);
    }

    @Override
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    /**
     * Builds a fresh list and lets internalFindDependencies fill it with this object's id as
     * source and an empty location; with the empty body shown below, the list comes back empty.
     */
    public List<PODependency> getExternalDependencies() {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(blueprintSubscriptionId, "", ret);
        return ret;
    }

    public final POType getPOType() {
        return POType.BlueprintSubscription;
    }

    public final TWUUID getVersionSummaryId() {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId) {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Package-private and left out of getPropertyNames, toXML, toString and clonePO, so it is
     * neither reachable by generic property access nor tracked as modified.
     */
    TWUUID versionSummaryId;

    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    }

    /**
     * Reports that no reference was rewritten, since this class holds no dependencies to update.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        return false;
    }

    /**
     * Creates each string validator on first request, binds it to this object and its property
     * name, and caches it in the matching transient field. For example, the first call with
     * "processId" builds a validator with length 25 and every later call returns that same
     * instance. Limits are 25 for processId and blueprintId, 255 for account, 64 for name and 128
     * for guid; description gets no length. A null propertyName throws NullPointerException at the
     * first equals call.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (propertyName.equals(PROPERTY_PROCESS_ID)) {
            if (processIdValidator == null) {
                processIdValidator = new StringPropertyValidator();
                processIdValidator.setPropertyName(propertyName);
                processIdValidator.setModelObject(this);
                processIdValidator.setLength(25);
            }
            return processIdValidator;
        } else if (propertyName.equals(PROPERTY_BLUEPRINT_ID)) {
            if (blueprintIdValidator == null) {
                blueprintIdValidator = new StringPropertyValidator();
                blueprintIdValidator.setPropertyName(propertyName);
                blueprintIdValidator.setModelObject(this);
                blueprintIdValidator.setLength(25);
            }
            return blueprintIdValidator;
        } else if (propertyName.equals(PROPERTY_ACCOUNT)) {
            if (accountValidator == null) {
                accountValidator = new StringPropertyValidator();
                accountValidator.setPropertyName(propertyName);
                accountValidator.setModelObject(this);
                accountValidator.setLength(255);
            }
            return accountValidator;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            if (descriptionValidator == null) {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
            }
            return descriptionValidator;
        } else if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                guidValidator.setLength(128);
            }
            return guidValidator;
        }
        // Id and versionId properties, and any name this class does not know, are resolved by the
        // superclass.
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames() {
        // Appends to whatever collection the superclass returns, so that collection must accept
        // additions; the superclass names come first, then these nine in declaration order.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_BLUEPRINT_SUBSCRIPTION_ID);
        result.add(PROPERTY_PROCESS_ID);
        result.add(PROPERTY_BLUEPRINT_ID);
        result.add(PROPERTY_ROOT_BPD_ID);
        result.add(PROPERTY_ACCOUNT);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        return result;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        if (propertyName.equals(PROPERTY_BLUEPRINT_SUBSCRIPTION_ID)) {
            return blueprintSubscriptionId;
        } else if (propertyName.equals(PROPERTY_PROCESS_ID)) {
            return processId;
        } else if (propertyName.equals(PROPERTY_BLUEPRINT_ID)) {
            return blueprintId;
        } else if (propertyName.equals(PROPERTY_ROOT_BPD_ID)) {
            return rootBpdId;
        } else if (propertyName.equals(PROPERTY_ACCOUNT)) {
            return account;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            return name;
        } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            return description;
        } else if (propertyName.equals(PROPERTY_GUID)) {
            return guid;
        } else if (propertyName.equals(PROPERTY_VERSION_ID)) {
            return versionId;
        }
        // Names not listed above fall back to the superclass, so an unknown name is not treated as
        // an error here.
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if (propertyName.equals(PROPERTY_BLUEPRINT_SUBSCRIPTION_ID)) {
            setBlueprintSubscriptionId((ID) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_PROCESS_ID)) {
            setProcessId((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_BLUEPRINT_ID)) {
            setBlueprintId((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_ROOT_BPD_ID)) {
            setRootBpdId((ID) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_ACCOUNT)) {
            setAccount((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            setName((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            setDescription((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_GUID)) {
            setGuid((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_VERSION_ID)) {
            setVersionId((TWUUID) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public void clearLocalModificationState() {
        super.clearLocalModificationState();
        // Replacing the set rather than clearing it leaves every isPropertyModified result false
        // until the next setter call.
        changedProperties = CollectionsFactory.newHashSet();
    }

    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use; passing false removes the name, so a property can be marked
     * unchanged again without clearing the whole set.
     */
    protected void setPropertyModified(String property, boolean modified) {
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    /**
     * Null-safe, so an object that has never been changed or cleared reports false for every
     * property.
     */
    public boolean isPropertyModified(String property) {
        return changedProperties != null && changedProperties.contains(property);
    }

    @Override
    public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);
    }

    /**
     * A unique identifier.
     * 
         * @return the blueprintSubscriptionId
     **/
    public ID<POType.BlueprintSubscription> getBlueprintSubscriptionId() {
        return blueprintSubscriptionId;
    }

    /**
     * A unique identifier.
     * 
     * @param newValue the blueprintSubscriptionId to set
     **/
    public void setBlueprintSubscriptionId(ID<POType.BlueprintSubscription> newValue) {
        // The previous value is captured before assignment so the change event carries both values
        // and firePropertyChange can compare them.
        ID oldValue = this.blueprintSubscriptionId;
        this.blueprintSubscriptionId = newValue;
        firePropertyChange(PROPERTY_BLUEPRINT_SUBSCRIPTION_ID, oldValue, newValue);
    }

    /**
     * The identifier of a process
     * 
     * 
         * @return the processId
     **/
    public String getProcessId() {
        return processId;
    }

    /**
     * The identifier of a process
     * 
     * @param newValue the processId to set
     **/
    public void setProcessId(String newValue) {
        String oldValue = this.processId;
        this.processId = newValue;
        firePropertyChange(PROPERTY_PROCESS_ID, oldValue, newValue);
    }

    /**
     * The identifier of a blueprint
     * 
     * 
         * @return the blueprintId
     **/
    public String getBlueprintId() {
        return blueprintId;
    }

    /**
     * The identifier of a blueprint
     * 
     * @param newValue the blueprintId to set
     **/
    public void setBlueprintId(String newValue) {
        String oldValue = this.blueprintId;
        this.blueprintId = newValue;
        firePropertyChange(PROPERTY_BLUEPRINT_ID, oldValue, newValue);
    }

    /**
     * The id of the root BPD.
     * 
     * 
         * @return the rootBpdId
     **/
    public ID<POType.BPD> getRootBpdId() {
        return rootBpdId;
    }

    /**
     * The id of the root BPD.
     * 
     * @param newValue the rootBpdId to set
     **/
    public void setRootBpdId(ID<POType.BPD> newValue) {
        ID oldValue = this.rootBpdId;
        this.rootBpdId = newValue;
        firePropertyChange(PROPERTY_ROOT_BPD_ID, oldValue, newValue);
    }

    /**
     * The name of the account to which the blueprint belongs.
     * 
     * 
         * @return the account
     **/
    public String getAccount() {
        return account;
    }

    /**
     * The name of the account to which the blueprint belongs.
     * 
     * @param newValue the account to set
     **/
    public void setAccount(String newValue) {
        String oldValue = this.account;
        this.account = newValue;
        firePropertyChange(PROPERTY_ACCOUNT, oldValue, newValue);
    }

    /**
     * Name of the item
     * 
     * 
         * @return the name
     **/
    public String getName() {
        return name;
    }

    /**
     * Name of the item
     * 
     * @param newValue the name to set
     **/
    @Override
    public void setName(String newValue) {
        // The superclass receives the name before the local field is set and the change is fired;
        // getName returns the local field, so both copies must stay in step through this setter.
        super.setName(newValue);
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    /**
     * Description
     * 
     * 
         * @return the description
     **/
    public String getDescription() {
        return description;
    }

    /**
     * Description
     * 
     * @param newValue the description to set
     **/
    public void setDescription(String newValue) {
        String oldValue = this.description;
        this.description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }

    /**
     * A globally unique identifier
     * 
     * 
         * @return the guid
     **/
    public String getGuid() {
        return guid;
    }

    /**
     * A globally unique identifier
     * 
     * @param newValue the guid to set
     **/
    public void setGuid(String newValue) {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    /**
     * The id of the version of the blueprint that is referenced.
     * 
     * 
         * @return the versionId
     **/
    public TWUUID getVersionId() {
        return versionId;
    }

    /**
     * The id of the version of the blueprint that is referenced.
     * 
     * @param newValue the versionId to set
     **/
    public void setVersionId(TWUUID newValue) {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    /**
     * utility toString method to display properties
     * modified status along with values
     * 
     **/
    @Override
    public String toString() {
        // Produces comma-separated "name(modified) = value" pairs, for example "processId(true) =
        // P1", followed by the superclass string; the modified flag comes from isPropertyModified.
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_BLUEPRINT_SUBSCRIPTION_ID + "(" + isPropertyModified(PROPERTY_BLUEPRINT_SUBSCRIPTION_ID) + ") = " + blueprintSubscriptionId);
        buf.append(", " + PROPERTY_PROCESS_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ID) + ") = " + processId);
        buf.append(", " + PROPERTY_BLUEPRINT_ID + "(" + isPropertyModified(PROPERTY_BLUEPRINT_ID) + ") = " + blueprintId);
        buf.append(", " + PROPERTY_ROOT_BPD_ID + "(" + isPropertyModified(PROPERTY_ROOT_BPD_ID) + ") = " + rootBpdId);
        buf.append(", " + PROPERTY_ACCOUNT + "(" + isPropertyModified(PROPERTY_ACCOUNT) + ") = " + account);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Adds XML elements for the properties of this class
     * as children to the passed root element.
     * @param root Element to add XML to. 
     **/
    @Override
    public void toXML(Element root) {
        // Adds one child element per property, named by its property constant, in the same order
        // as getPropertyNames; the superclass elements are appended after these nine.
        root.addContent(createElementWithContent(PROPERTY_BLUEPRINT_SUBSCRIPTION_ID, blueprintSubscriptionId));
        root.addContent(createElementWithContent(PROPERTY_PROCESS_ID, processId));
        root.addContent(createElementWithContent(PROPERTY_BLUEPRINT_ID, blueprintId));
        root.addContent(createElementWithContent(PROPERTY_ROOT_BPD_ID, rootBpdId));
        root.addContent(createElementWithContent(PROPERTY_ACCOUNT, account));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_GUID, guid));
        root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
        super.toXML(root);
    }

    /**
     * Create a new unsaved object of this type with the
     * same properties, except for the id and a new GUID.
     * @return A new unsaved object of this type.
     */
    public AbstractPO clonePO() throws AlraNoException {
        // Builds an unsaved copy sharing this object's versioning context. The id is not copied,
        // so the clone has none until one is assigned, and versionSummaryId is not carried over.
        // Each value goes through the setters, so the copy's change events run for every copied
        // property.
        BlueprintSubscription cloning = new BlueprintSubscription();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setProcessId(processId);
        cloning.setBlueprintId(blueprintId);
        cloning.setRootBpdId(rootBpdId);
        cloning.setAccount(account);
        cloning.setName(name);
        cloning.setDescription(description);
        // A freshly generated GUID replaces the one the clone got at construction, so the copy
        // never shares this object's GUID, and setting it through the setter fires its change
        // event.
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setRecordState(1);
        return cloning;
    }

}
