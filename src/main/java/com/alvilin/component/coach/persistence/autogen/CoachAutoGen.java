/*
 * Holds the persistent state of a coach. That state is eight scalar properties plus two owned
 * child lists, CoachResource and CoachButton. Validation, versioning context, dependency search,
 * modification tracking, record state and server sync are forwarded from the coach to every child
 * in those lists. Every setter goes through firePropertyChange, which records the property name in
 * changedProperties until clearLocalModificationState resets the set. A child removed through
 * removeCoachResource or removeCoachButton waits in a removed list, which syncWithServer later
 * marks with record state 2 and drops. Data leaves through export and toXML and comes back through
 * overlay, which rebuilds both child lists from the element's children.
 */
package com.alvilin.component.coach.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.component.coach.persistence.CoachResource;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract, yet its code casts this to Coach when creating, parenting or cloning children, so an
 * instance must be a Coach at runtime or those calls throw ClassCastException. The validator
 * fields are transient, so after deserialization they are null and getPropertyValidator builds
 * them again on first request.
 */
@SuppressWarnings("serial")
public abstract class CoachAutoGen 
    extends TWComponentPOImpl<POType.Component.Coach>
    implements java.io.Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
    /**
     * These names are passed to firePropertyChange and used by toString. getPropertyValidator,
     * getPropertyNames, getPropertyValue and setPropertyValue compare against matching string
     * literals instead, so changing a value here means changing those literals too.
     */
    public static final String PROPERTY_COACH_ID = "coachId";
    public static final String PROPERTY_TITLE = "title";
    public static final String PROPERTY_LAYOUT_REF = "layoutRef";
    public static final String PROPERTY_LAYOUT_DATA = "layoutData";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Element names used by export, overlay and toXML. The first eight equal the property names.
     * The two child tags are used only by export and overlay; toXML names child elements
     * coachResource and coachButton instead.
     */
    public static final String TAG_COACH_ID = "coachId";
    public static final String TAG_TITLE = "title";
    public static final String TAG_LAYOUT_REF = "layoutRef";
    public static final String TAG_LAYOUT_DATA = "layoutData";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String TAG_COACH_RESOURCE = "CoachResources";
    public static final String TAG_COACH_BUTTON = "CoachButtons";

    /**
     * coachId is the identity returned by getId and used as the source of every dependency found
     * by getExternalDependencies. overlay never sets it, and clonePO leaves it unset on the copy.
     */
    protected ID<POType.Component.Coach> coachId;
    protected transient BigDecimalPropertyValidator coachIdValidator;
    protected String title;
    protected transient StringPropertyValidator titleValidator;
    protected Reference<POType.Layout> layoutRef;
    protected String layoutData;
    protected transient StringPropertyValidator layoutDataValidator;
    /**
     * A fresh GUID is assigned when an instance is constructed, so a new coach has one before any
     * setter runs. overlay and clonePO can replace it.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    protected com.alvilin.core.TWUUID versionId;
    protected java.sql.Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Package-private and changed only through its own final accessors, which do not call
     * firePropertyChange. It is therefore not listed among the property names, not tracked as
     * modified, and not exported, overlaid or cloned.
     */
    com.alvilin.core.TWUUID versionSummaryId;

    /**
     * Live child lists are created lazily by their getters and the add methods. The removed_ lists
     * stay null until the first remove call. They then hold children detached by
     * removeCoachResource or removeCoachButton until syncWithServer marks and drops them.
     */
    protected List<CoachResource> coachResources;
    protected List<CoachResource> removed_coachResources;
    protected List<CoachButton> coachButtons;
    protected List<CoachButton> removed_coachButtons;

    /**
     * Names of properties changed since the last clearLocalModificationState. It is null until the
     * first change, and isPropertyModified treats null as no change.
     */
    protected Set<String> changedProperties;

    /**
     * getId and setId delegate to the coachId accessors, so changing the id through either path
     * fires the same coachId property change.
     */
    public ID<POType.Component.Coach> getId()
    {
        return getCoachId();
    }

    public void setId(ID<POType.Component.Coach> newValue)
    {
        setCoachId(newValue);
    }

    /**
     * Runs the superclass checks first. Each resource, then each button, then adds its own errors
     * to the same collection.
     */
    public void validate(java.util.Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
        if (getCoachResources() != null) {
            for (Iterator iterator = getCoachResources().iterator(); iterator.hasNext(); ) {
                com.alvilin.client.persistence.common.TWModelObject child = (com.alvilin.client.persistence.common.TWModelObject) iterator.next();
                child.validate(validationErrors);
            }
        }
        if (getCoachButtons() != null) {
            for (Iterator iterator = getCoachButtons().iterator(); iterator.hasNext(); ) {
                com.alvilin.client.persistence.common.TWModelObject child = (com.alvilin.client.persistence.common.TWModelObject) iterator.next();
                child.validate(validationErrors);
            }
        }
    }

    /**
     * Gives every current child the same context as the coach. Children created later through
     * addCoachResource() or addCoachButton() receive the coach's context at creation instead.
     */
    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
        if (getCoachResources() != null) {
            for (CoachResource child : getCoachResources()) {
                child.setVersioningContext(context);
            }
        }
        if (getCoachButtons() != null) {
            for (CoachButton child : getCoachButtons()) {
                child.setVersioningContext(context);
            }
        }
    }

    /**
     * Collects dependencies from the whole tree, using the coach's own id as source and an empty
     * starting location, so every recorded path starts at this coach.
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies (coachId, "", ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.Component.Coach;
    }

    public final com.alvilin.core.TWUUID getVersionSummaryId() 
    {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(com.alvilin.core.TWUUID versionSummaryId)
    {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Walks the children first, extending the location by one segment per child, then records
     * layoutRef if it is set. Example: with location empty and a resource whose external id string
     * is R1, the resource receives coachResource:R1/ as its location, and the coach's own layout
     * entry gets the location layoutRef.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
        if (getCoachResources() != null) {
            for (CoachResource child : getCoachResources()) {
                String newlocation = location + "coachResource:" + ID.toExternalString(child.getId()) + "/";
                child.internalFindDependencies(sourceId, newlocation, dependencies);
            }
        }
        if (getCoachButtons() != null) {
            for (CoachButton child : getCoachButtons()) {
                String newlocation = location + "coachButton:" + ID.toExternalString(child.getId()) + "/";
                child.internalFindDependencies(sourceId, newlocation, dependencies);
            }
        }
        if (layoutRef != null) {
            PODependency dependency = 
                    new com.alvilin.client.persistence.common.PODependency(sourceId, location + "layoutRef", layoutRef);
            dependencies.add(dependency);
        }
    }

    /**
     * Applies a map from old to new references across the tree and reports whether anything
     * changed. The non-short-circuit |= means every child is still visited after one returns true.
     * For example, a resource returning true and a button returning false leave rc true.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;
        if (getCoachResources() != null) {
            for (CoachResource child : getCoachResources()) {
                rc |= child.updateExternalDependencies(dependencyUpdates);
            }
        }
        if (getCoachButtons() != null) {
            for (CoachButton child : getCoachButtons()) {
                rc |= child.updateExternalDependencies(dependencyUpdates);
            }
        }
        if (layoutRef != null) {
            Reference key = layoutRef;
            if (dependencyUpdates.containsKey(key)) {
                // The replacement is narrowed to a layout reference by POType.Layout.cast. Storing
                // it through setLayoutRef also records layoutRef in changedProperties.
                setLayoutRef(POType.Layout.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Returns one cached validator per property, built on first request with this object and the
     * property name. Only title, layoutData and guid get length limits, of 64, 4000 and 128.
     * layoutRef, versionId and any unknown name fall through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals("coachId")) {
            if (coachIdValidator == null) {
                coachIdValidator = new BigDecimalPropertyValidator();
                coachIdValidator.setPropertyName(propertyName);
                coachIdValidator.setModelObject(this);
            }
            return coachIdValidator;
        }
        if (propertyName.equals("title")) {
            if (titleValidator == null) {
                titleValidator = new StringPropertyValidator();
                titleValidator.setPropertyName(propertyName);
                titleValidator.setModelObject(this);
                titleValidator.setLength(64);
            }
            return titleValidator;
        }
        if (propertyName.equals("layoutData")) {
            if (layoutDataValidator == null) {
                layoutDataValidator = new StringPropertyValidator();
                layoutDataValidator.setPropertyName(propertyName);
                layoutDataValidator.setModelObject(this);
                layoutDataValidator.setLength(4000);
            }
            return layoutDataValidator;
        }
        if (propertyName.equals("guid")) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                guidValidator.setLength(128);
            }
            return guidValidator;
        }
        if (propertyName.equals("lastModified")) {
            if (lastModifiedValidator == null) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        if (propertyName.equals("lastModifiedByUserId")) {
            if (lastModifiedByUserIdValidator == null) {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Adds this class's eight property names, in declaration order, to the collection the
     * superclass returned. versionSummaryId is not among them.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("coachId");
        result.add("title");
        result.add("layoutRef");
        result.add("layoutData");
        result.add("guid");
        result.add("versionId");
        result.add("lastModified");
        result.add("lastModifiedByUserId");
        return result;
    }

    /**
     * Returns the field itself for each known name. Any other name is resolved by the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals("coachId")) return coachId;
        if (propertyName.equals("title")) return title;
        if (propertyName.equals("layoutRef")) return layoutRef;
        if (propertyName.equals("layoutData")) return layoutData;
        if (propertyName.equals("guid")) return guid;
        if (propertyName.equals("versionId")) return versionId;
        if (propertyName.equals("lastModified")) return lastModified;
        if (propertyName.equals("lastModifiedByUserId")) return lastModifiedByUserId;
        return super.getPropertyValue(propertyName);
    }

    /**
     * Sends each known name through its setter so the change is tracked, then returns true. A
     * value of the wrong type fails the cast with ClassCastException before any field changes.
     * Unknown names go to the superclass, whose result is returned.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals("coachId"))
        {
            setCoachId((ID)propertyValue);
            return true;
        }
        if (propertyName.equals("title"))
        {
            setTitle((String)propertyValue);
            return true;
        }
        if (propertyName.equals("layoutRef"))
        {
            setLayoutRef((Reference)propertyValue);
            return true;
        }
        if (propertyName.equals("layoutData"))
        {
            setLayoutData((String)propertyValue);
            return true;
        }
        if (propertyName.equals("guid"))
        {
            setGuid((String)propertyValue);
            return true;
        }
        if (propertyName.equals("versionId"))
        {
            setVersionId((com.alvilin.core.TWUUID)propertyValue);
            return true;
        }
        if (propertyName.equals("lastModified"))
        {
            setLastModified((Timestamp)propertyValue);
            return true;
        }
        if (propertyName.equals("lastModifiedByUserId"))
        {
            setLastModifiedByUserId((ID)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * True if the coach itself or any resource or button reports local modification. The check
     * returns at the first modified object, testing resources before buttons.
     */
    public boolean isLocallyModified()
    {
        if (super.isLocallyModified()) return true;
        // As defined here, getCoachResources and getCoachButtons create an empty list when none
        // exists, so these loops see an empty list rather than null on a coach without children.
        for (Iterator iterator = this.getCoachResources().iterator(); iterator.hasNext(); ) {
            AbstractPO current = (AbstractPO)iterator.next();
            if (current.isLocallyModified()) return true;
        }
        for (Iterator iterator = this.getCoachButtons().iterator(); iterator.hasNext(); ) {
            AbstractPO current = (AbstractPO)iterator.next();
            if (current.isLocallyModified()) return true;
        }
        return false;
    }

    /**
     * Calls the superclass step before the children, and resources before buttons.
     */
    public void prepareSave()
    {
        super.prepareSave();
        for (Iterator iterator = this.getCoachResources().iterator(); iterator.hasNext(); ) {
            AbstractPO current = (AbstractPO)iterator.next();
            current.prepareSave();
        }
        for (Iterator iterator = this.getCoachButtons().iterator(); iterator.hasNext(); ) {
            AbstractPO current = (AbstractPO)iterator.next();
            current.prepareSave();
        }
    }

    /**
     * Clears modification state on the coach and on every child. It then replaces
     * changedProperties with an empty set, so isPropertyModified returns false for every property
     * until the next setter call.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        for (Iterator iterator = this.getCoachResources().iterator(); iterator.hasNext(); ) {
            AbstractPO current = (AbstractPO)iterator.next();
            current.clearLocalModificationState();
        }
        for (Iterator iterator = this.getCoachButtons().iterator(); iterator.hasNext(); ) {
            AbstractPO current = (AbstractPO)iterator.next();
            current.clearLocalModificationState();
        }
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Passes the change to listeners through the superclass, then marks the property modified
     * unless both values are non-null and equal. Example: setTitle("A") when title is already "A"
     * leaves title unmarked. setTitle(null) when title is already null still marks it, because the
     * null checks come first.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use. Passing false removes only the given name, so one property can
     * be unmarked without clearing the others.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }

        if (modified) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }

    /**
     * Sets the new state on the coach, then recursively on every resource and every button.
     */
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
        if (getCoachResources() != null) {
            for (Iterator iterator = getCoachResources().iterator(); iterator.hasNext(); ) {
                AbstractPO po = (AbstractPO) iterator.next();
                po.setRecordStateRecursively(newState);
            }
        }
        if (getCoachButtons() != null) {
            for (Iterator iterator = getCoachButtons().iterator(); iterator.hasNext(); ) {
                AbstractPO po = (AbstractPO) iterator.next();
                po.setRecordStateRecursively(newState);
            }
        }
    }

    /**
     * Syncs the coach and each live child with the same update map. Every child removed since the
     * last sync then gets record state 2, and the removed list goes back to null. Resources are
     * handled fully before buttons. Children taken out with unlist are in neither removed list and
     * get no such state.
     */
    public void syncWithServer(Map updates)
    {
        super.syncWithServer(updates);
        for (Iterator iterator = this.getCoachResources().iterator(); iterator.hasNext(); ) {
            AbstractPO current = (AbstractPO)iterator.next();
            current.syncWithServer(updates);
        }
        if (removed_coachResources != null) {
            for (Iterator iterator = removed_coachResources.iterator(); iterator.hasNext(); ) {
                AbstractPO current = (AbstractPO)iterator.next();
                current.setRecordState(2);
            }
            removed_coachResources = null;
        }
        for (Iterator iterator = this.getCoachButtons().iterator(); iterator.hasNext(); ) {
            AbstractPO current = (AbstractPO)iterator.next();
            current.syncWithServer(updates);
        }
        if (removed_coachButtons != null) {
            for (Iterator iterator = removed_coachButtons.iterator(); iterator.hasNext(); ) {
                AbstractPO current = (AbstractPO)iterator.next();
                current.setRecordState(2);
            }
            removed_coachButtons = null;
        }
    }

    public ID<POType.Component.Coach> getCoachId() 
    {
        return coachId;
    }

    /**
     * Each setter stores the new value before firing the change, so code reading the getter during
     * the event already sees the new value.
     */
    public void setCoachId(ID<POType.Component.Coach> newValue) 
    {
        ID<POType.Component.Coach> oldValue = coachId;
        this.coachId = newValue;
        firePropertyChange(PROPERTY_COACH_ID, oldValue, newValue);
    }

    public String getTitle() 
    {
        return title;
    }

    public void setTitle(String newValue) 
    {
        String oldValue = title;
        this.title = newValue;
        firePropertyChange(PROPERTY_TITLE, oldValue, newValue);
    }

    public Reference<POType.Layout> getLayoutRef() 
    {
        return layoutRef;
    }

    public void setLayoutRef(Reference<POType.Layout> newValue) 
    {
        Reference<POType.Layout> oldValue = layoutRef;
        this.layoutRef = newValue;
        firePropertyChange(PROPERTY_LAYOUT_REF, oldValue, newValue);
    }

    public String getLayoutData() 
    {
        return layoutData;
    }

    public void setLayoutData(String newValue) 
    {
        String oldValue = layoutData;
        this.layoutData = newValue;
        firePropertyChange(PROPERTY_LAYOUT_DATA, oldValue, newValue);
    }

    public String getGuid() 
    {
        return guid;
    }

    public void setGuid(String newValue) 
    {
        String oldValue = guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    public com.alvilin.core.TWUUID getVersionId() 
    {
        return versionId;
    }

    public void setVersionId(com.alvilin.core.TWUUID newValue) 
    {
        com.alvilin.core.TWUUID oldValue = versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    public Timestamp getLastModified() 
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue) 
    {
        Timestamp oldValue = lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId() 
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue) 
    {
        ID<POType.User> oldValue = lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * Creates the list lazily and returns the live list itself. Adding to it directly bypasses
     * setParent and fireObjectAdded.
     */
    public List<CoachResource> getCoachResources()
    {
        if (coachResources == null) {
            coachResources = CollectionsFactory.newArrayList();
        }
        return coachResources;
    }

    /**
     * Returns null, not an empty list, when nothing has been removed since the last sync.
     */
    public List<CoachResource> getRemovedCoachResources()
    {
        return removed_coachResources;
    }

    /**
     * Creates a resource owned by this coach, appends it, sets its parent and gives it the coach's
     * versioning context. fireObjectAdded comes last, so listeners see a fully attached child.
     */
    public CoachResource addCoachResource()
    {
        CoachResource result = new CoachResource((Coach)this);
        if (coachResources == null)
        {
            coachResources = CollectionsFactory.newArrayList();
        }
        coachResources.add(result);
        result.setParent((Coach)this);
        result.setVersioningContext(((Coach)this).getVersioningContext());
        fireObjectAdded(result);
        return result;
    }
    
    /**
     * Re-attaches an existing resource. If it is found in the removed list, it is taken out and
     * given record state 3, so syncWithServer will not mark it. Separately, a resource in record
     * state 2 is reset recursively to state 1 along with its descendants. Example: a resource
     * removed and then synced is in state 2 and no longer in the removed list, so only the reset
     * to 1 applies.
     */
    public CoachResource addCoachResource(CoachResource result)
    {
        if (coachResources == null)
        {
            coachResources = CollectionsFactory.newArrayList();
        }
        
        if (removed_coachResources != null) {
            if (removed_coachResources.remove(result)) {
                result.setRecordState(3);
            }
        }
        if (result.getRecordState() == 2) {
            result.setRecordStateRecursively(1);
        }
        
        coachResources.add(result);
        result.setParent((Coach)this);
        fireObjectAdded(result);
        return result;
    }
    
    /**
     * Detaches the resource without recording it as removed, so syncWithServer never marks it.
     * fireObjectRemoved is raised even if the resource was not in the list.
     */
    public void unlistCoachResource(CoachResource obj)
    {
        if (coachResources != null)
        {
            coachResources.remove(obj);
            fireObjectRemoved(obj);
        }
    }
    
    /**
     * Detaches the resource and records it in the removed list for syncWithServer. The record and
     * the removal event happen whether or not the list held the resource. Nothing happens if the
     * live list was never created.
     */
    public void removeCoachResource(CoachResource obj)
    {
        if (coachResources != null)
        {
            coachResources.remove(obj);
            if (removed_coachResources == null)
            {
                removed_coachResources = new ArrayList<CoachResource>();
            }
            removed_coachResources.add(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * Same lazy creation as getCoachResources, applied to buttons.
     */
    public List<CoachButton> getCoachButtons()
    {
        if (coachButtons == null) {
            coachButtons = CollectionsFactory.newArrayList();
        }
        return coachButtons;
    }

    /**
     * Returns null when no button has been removed since the last sync.
     */
    public List<CoachButton> getRemovedCoachButtons()
    {
        return removed_coachButtons;
    }

    /**
     * Builds and attaches a new button in the same order as addCoachResource(), so the versioning
     * context is set before listeners are notified.
     */
    public CoachButton addCoachButton()
    {
        CoachButton result = new CoachButton((Coach)this);
        if (coachButtons == null)
        {
            coachButtons = CollectionsFactory.newArrayList();
        }
        coachButtons.add(result);
        result.setParent((Coach)this);
        result.setVersioningContext(((Coach)this).getVersioningContext());
        fireObjectAdded(result);
        return result;
    }
    
    /**
     * Same state handling as addCoachResource(CoachResource): leaving the removed list gives state
     * 3, and a button still in state 2 is reset recursively to 1.
     */
    public CoachButton addCoachButton(CoachButton result)
    {
        if (coachButtons == null)
        {
            coachButtons = CollectionsFactory.newArrayList();
        }
        
        if (removed_coachButtons != null) {
            if (removed_coachButtons.remove(result)) {
                result.setRecordState(3);
            }
        }
        if (result.getRecordState() == 2) {
            result.setRecordStateRecursively(1);
        }
        
        coachButtons.add(result);
        result.setParent((Coach)this);
        fireObjectAdded(result);
        return result;
    }
    
    /**
     * Detaches without recording, so syncWithServer leaves this button's record state alone.
     */
    public void unlistCoachButton(CoachButton obj)
    {
        if (coachButtons != null)
        {
            coachButtons.remove(obj);
            fireObjectRemoved(obj);
        }
    }
    
    /**
     * Records the button for syncWithServer even if it was not in the live list. Nothing happens
     * if the list was never created.
     */
    public void removeCoachButton(CoachButton obj)
    {
        if (coachButtons != null)
        {
            coachButtons.remove(obj);
            if (removed_coachButtons == null)
            {
                removed_coachButtons = new ArrayList<CoachButton>();
            }
            removed_coachButtons.add(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * Writes six scalar properties as child elements, leaving out lastModified and
     * lastModifiedByUserId. It then writes one element per resource and per button, tagged
     * CoachResources and CoachButtons, each filled by the child's own export. Any exception,
     * checked or not, is rethrown as an ExportImportException.
     */
    public void export(final org.jdom.Element element, final ExportImportContext exportImportContext) throws ExportImportException 
    {
        try {
            element.addContent(ExportImportUtil.exportToElement(TAG_COACH_ID, getCoachId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_TITLE, getTitle()));
            element.addContent(ExportImportUtil.exportToElement(TAG_LAYOUT_REF, getLayoutRef()));
            element.addContent(ExportImportUtil.exportToElement(TAG_LAYOUT_DATA, getLayoutData()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

            for (Iterator iterator = this.getCoachResources().iterator(); iterator.hasNext(); ) {
                Element newElement = new Element(TAG_COACH_RESOURCE);
                CoachResource current = (CoachResource)iterator.next();
                current.export(newElement, exportImportContext);
                element.addContent(newElement);
            }
            for (Iterator iterator = this.getCoachButtons().iterator(); iterator.hasNext(); ) {
                Element newElement = new Element(TAG_COACH_BUTTON);
                CoachButton current = (CoachButton)iterator.next();
                current.export(newElement, exportImportContext);
                element.addContent(newElement);
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Loads title, layoutRef, layoutData and guid, leaving coachId, versionId and the modification
     * fields untouched. It then replaces both child lists with children built from the element's
     * CoachResources and CoachButtons entries. Every value passes through a setter, so each one is
     * tracked by firePropertyChange.
     */
    public void overlay(final org.jdom.Element element, final ExportImportContext exportImportContext)
        throws ExportImportException
    {
        try {
            setTitle(ExportImportUtil.getString(element, TAG_TITLE));
            setLayoutRef(ExportImportUtil.getReference(POType.Layout, ExportImportUtil.getChildElement(element, TAG_LAYOUT_REF)));
            setLayoutData(ExportImportUtil.getString(element, TAG_LAYOUT_DATA));
            // An element without a guid child gets a newly generated GUID instead of keeping the
            // current one.
            if(element.getChild(TAG_GUID) == null)
                setGuid(GUID.generateGUID());
            else
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            // Iterates over a copy so the loop is unaffected if remove() changes the live list.
            // All existing resources are dropped before the imported ones are added, so old and
            // new children never mix.
            for (Iterator iterator = CollectionsFactory.newArrayList(this.getCoachResources()).iterator(); iterator.hasNext(); ) {
                AbstractPO current = (AbstractPO)iterator.next();
                current.remove();
            }
            // addCoachResource() gives each new child its parent and versioning context before the
            // child's overlay fills it from its element.
            for (Iterator iterator = element.getChildren(TAG_COACH_RESOURCE).iterator(); iterator.hasNext(); ) {
                Element currentElement = (Element) iterator.next();
                CoachResource current = addCoachResource();
                current.overlay(currentElement, exportImportContext);
            }
            // Buttons are cleared and rebuilt in the same two steps as resources, after the
            // resources are complete.
            for (Iterator iterator = CollectionsFactory.newArrayList(this.getCoachButtons()).iterator(); iterator.hasNext(); ) {
                AbstractPO current = (AbstractPO)iterator.next();
                current.remove();
            }
            for (Iterator iterator = element.getChildren(TAG_COACH_BUTTON).iterator(); iterator.hasNext(); ) {
                Element currentElement = (Element) iterator.next();
                CoachButton current = addCoachButton();
                current.overlay(currentElement, exportImportContext);
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Lists each property as name(modified flag) = value in declaration order, followed by the
     * superclass text; children are not included. Example: a title just changed to Intro appears
     * as title(true) = Intro.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_COACH_ID + "("+isPropertyModified(PROPERTY_COACH_ID)+")" + " = " + this.coachId);
        buf.append(", " + PROPERTY_TITLE + "("+isPropertyModified(PROPERTY_TITLE)+")" + " = " + this.title);
        buf.append(", " + PROPERTY_LAYOUT_REF + "("+isPropertyModified(PROPERTY_LAYOUT_REF)+")" + " = " + this.layoutRef);
        buf.append(", " + PROPERTY_LAYOUT_DATA + "("+isPropertyModified(PROPERTY_LAYOUT_DATA)+")" + " = " + this.layoutData);
        buf.append(", " + PROPERTY_GUID + "("+isPropertyModified(PROPERTY_GUID)+")" + " = " + this.guid);
        buf.append(", " + PROPERTY_VERSION_ID + "("+isPropertyModified(PROPERTY_VERSION_ID)+")" + " = " + this.versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "("+isPropertyModified(PROPERTY_LAST_MODIFIED)+")" + " = " + this.lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "("+isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID)+")" + " = " + this.lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toXML(Element root)
    {
        // Writes all eight properties, including the two modification fields that export omits,
        // then one element per child, named coachResource or coachButton. Each child element is
        // attached to root before the child fills it. The superclass content comes last.
        root.addContent(createElementWithContent(TAG_COACH_ID, this.coachId));
        root.addContent(createElementWithContent(TAG_TITLE, this.title));
        root.addContent(createElementWithContent(TAG_LAYOUT_REF, this.layoutRef));
        root.addContent(createElementWithContent(TAG_LAYOUT_DATA, this.layoutData));
        root.addContent(createElementWithContent(TAG_GUID, this.guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, this.versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, this.lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, this.lastModifiedByUserId));

        for (CoachResource current : this.getCoachResources()) {
            Element newElement = new Element("coachResource");
            root.addContent(newElement);
            current.toXML(newElement);
        }
        for (CoachButton current : this.getCoachButtons()) {
            Element newElement = new Element("coachButton");
            root.addContent(newElement);
            current.toXML(newElement);
        }
        super.toXML(root);
    }

    /**
     * Builds a copy of the coach and its children. Properties are copied except coachId, which
     * stays unset, and guid, which gets a fresh value. Every copied value goes through the clone's
     * setters, so the clone's own change tracking applies to them.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        Coach cloning = new Coach();
        // The context is set while the clone has no children, so the propagation in
        // setVersioningContext does not reach the cloned children added below.
        cloning.setVersioningContext(getVersioningContext());

        cloning.setTitle(title);
        cloning.setLayoutRef(layoutRef);
        cloning.setLayoutData(layoutData);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);

        // Each child is cloned through its own clonePO and linked by assigning its parent field
        // directly. No fireObjectAdded event is raised, and no removed list is consulted.
        cloning.coachResources = CollectionsFactory.newArrayList();
        for (CoachResource current : this.getCoachResources()) {
            CoachResource currentCloning = (CoachResource)current.clonePO();
            currentCloning.parent = cloning;
            cloning.coachResources.add(currentCloning);
        }
        cloning.coachButtons = CollectionsFactory.newArrayList();
        for (CoachButton current : this.getCoachButtons()) {
            CoachButton currentCloning = (CoachButton)current.clonePO();
            currentCloning.parent = cloning;
            cloning.coachButtons.add(currentCloning);
        }

        // Only the clone itself is given record state 1 here. The cloned children keep whatever
        // state their own clonePO gave them.
        cloning.setRecordState(1);
        return cloning;
    }

}
