/*
 * Holds the stored state of a switch: its id, GUID, version id, last-modified stamp and user, plus
 * an ordered list of switch conditions that it owns. Most lifecycle calls (validation, versioning
 * context, dependency search and update, record state, save preparation, server sync) first run
 * the superclass step and then repeat the call on each condition, so the switch is the root of a
 * small tree. Every setter goes through firePropertyChange, which records changed property names
 * until clearLocalModificationState resets them. Removed conditions wait in
 * removed_switchConditions until syncWithServer gives them record state 2, or until they are added
 * back. export/overlay and toXML write the same data to JDOM elements, and overlay rebuilds all
 * conditions from the element's children.
 */
package com.alvilin.component.twswitch.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.component.twswitch.persistence.TWSwitch;
import com.alvilin.component.twswitch.persistence.TWSwitchCondition;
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
 * Several methods cast this to TWSwitch, so every concrete instance must be a TWSwitch or those
 * calls throw ClassCastException.
 */
public abstract class TWSwitchAutoGen extends TWComponentPOImpl<POType.Component.Switch> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {
	public static final String PROPERTY_SWITCH_ID = "switchId";

	public static final String PROPERTY_GUID = "guid";

	public static final String PROPERTY_VERSION_ID = "versionId";

	public static final String PROPERTY_LAST_MODIFIED = "lastModified";

	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * Tag names reuse the property names, so exported child elements are named after the
	 * properties; TAG_SWITCH_RESOURCE names the element that wraps each condition in export and
	 * overlay.
	 */
	public static final String TAG_SWITCH_ID = PROPERTY_SWITCH_ID;

	public static final String TAG_GUID = PROPERTY_GUID;

	public static final String TAG_VERSION_ID = PROPERTY_VERSION_ID;

	public static final String TAG_LAST_MODIFIED = PROPERTY_LAST_MODIFIED;

	public static final String TAG_LAST_MODIFIED_BY_USER_ID = PROPERTY_LAST_MODIFIED_BY_USER_ID;

	public static final String TAG_SWITCH_RESOURCE = "SwitchCondition";

	protected ID<POType.Component.Switch> switchId;

	/**
	 * Validators are transient and built lazily in getPropertyValidator, so after deserialization
	 * they are null until first requested.
	 */
	protected transient BigDecimalPropertyValidator switchIdValidator;

	/**
	 * Each new instance starts with a fresh GUID; clonePO, and overlay when the element has no
	 * guid child, also assign new ones.
	 */
	protected String guid = GUID.generateGUID();

	protected transient StringPropertyValidator guidValidator;

	protected TWUUID versionId;

	protected Timestamp lastModified;

	protected transient DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> lastModifiedByUserId;

	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * Package-private and outside getPropertyNames, export and toXML, and its setter fires no
	 * change event, so it is never marked modified.
	 */
	TWUUID versionSummaryId;

	/**
	 * Null until getSwitchConditions or an addSwitchCondition call creates it.
	 */
	protected List<TWSwitchCondition> switchConditions;

	/**
	 * Null until the first removeSwitchCondition; syncWithServer sets it back to null once it has
	 * processed it.
	 */
	protected List<TWSwitchCondition> removed_switchConditions;

	/**
	 * Names of properties changed since the last clearLocalModificationState; null until the first
	 * change or clear.
	 */
	protected Set<String> changedProperties;

	@Override
	public ID<POType.Component.Switch> getId() {
		// The generic id is the switchId, so setId also fires a switchId change.
		return getSwitchId();
	}

	public void setId(ID<POType.Component.Switch> newValue) {
		setSwitchId(newValue);
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
		if(getSwitchConditions() != null) {
			for(TWModelObject child : getSwitchConditions()) {
				child.validate(validationErrors);
			}
		}
	}

	@Override
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
		if(getSwitchConditions() != null) {
			for(TWSwitchCondition child : getSwitchConditions()) {
				child.setVersioningContext(context);
			}
		}
	}

	public List<PODependency> getExternalDependencies() {
		List<PODependency> ret = CollectionsFactory.newArrayList();
		// Uses this switch's own id as the source and an empty location, so each condition's path
		// starts with "switchCondition:", its external id string and "/".
		internalFindDependencies(switchId, "", ret);
		return ret;
	}

	public final POType getPOType() {
		return POType.Component.Switch;
	}

	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	@Override
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
		if(getSwitchConditions() != null) {
			for(TWSwitchCondition child : getSwitchConditions()) {
				String newlocation = location + "switchCondition:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}
		}
	}

	@Override
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		boolean rc = false;
		if(getSwitchConditions() != null) {
			for(TWSwitchCondition child : getSwitchConditions()) {
				// Uses |= instead of a short-circuit so every condition is updated even after one
				// reports a change; the result is true if any did.
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}
		return rc;
	}

	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		// Each validator is built once per instance and bound to this object; guid is capped at
		// length 128, and versionId has no case here, so it falls through to the superclass.
		if(propertyName.equals("switchId")) {
			if(switchIdValidator == null) {
				switchIdValidator = new BigDecimalPropertyValidator();
				switchIdValidator.setPropertyName(propertyName);
				switchIdValidator.setModelObject(this);
			}
			return switchIdValidator;
		} else
		if(propertyName.equals("guid")) {
			if(guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		} else
		if(propertyName.equals("lastModified")) {
			if(lastModifiedValidator == null) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		} else
		if(propertyName.equals("lastModifiedByUserId")) {
			if(lastModifiedByUserIdValidator == null) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		} else
		{
			return super.getPropertyValidator(propertyName);
		}
	}

	@Override
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_SWITCH_ID);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		if(propertyName.equals(PROPERTY_SWITCH_ID)) {
			return this.switchId;
		} else
		if(propertyName.equals(PROPERTY_GUID)) {
			return this.guid;
		} else
		if(propertyName.equals(PROPERTY_VERSION_ID)) {
			return this.versionId;
		} else
		if(propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			return this.lastModified;
		} else
		if(propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			return this.lastModifiedByUserId;
		} else
		{
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if(propertyName.equals(PROPERTY_SWITCH_ID)) {
			// The casts throw ClassCastException for a value of the wrong type; true tells the
			// caller the name was handled here, while unknown names go to the superclass.
			setSwitchId((ID) propertyValue);
			return true;
		} else
		if(propertyName.equals(PROPERTY_GUID)) {
			setGuid((String) propertyValue);
			return true;
		} else
		if(propertyName.equals(PROPERTY_VERSION_ID)) {
			setVersionId((TWUUID) propertyValue);
			return true;
		} else
		if(propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			setLastModified((Timestamp) propertyValue);
			return true;
		} else
		if(propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId((ID) propertyValue);
			return true;
		} else
		{
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

	@Override
	public boolean isLocallyModified() {
		if(super.isLocallyModified()) return true;
		// getSwitchConditions creates an empty list when none exists, so this loop never sees
		// null; it stops at the first modified condition.
		for(TWSwitchCondition current : getSwitchConditions()) {
			if(current.isLocallyModified())
				 return true;
		}
		return false;
	}

	@Override
	public void prepareSave() {
		super.prepareSave();
		for(TWSwitchCondition current : getSwitchConditions()) {
			current.prepareSave();
		}
	}

	@Override
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		for(TWSwitchCondition current : getSwitchConditions()) {
			current.clearLocalModificationState();
		}
		// Replaces the set with a new empty one, so every property reads as unmodified afterwards.
		changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		super.firePropertyChange(propName, oldValue, newValue);
		// Listeners in the superclass are told of every call; only the modified flag is skipped,
		// and only when both values are non-null and equal. For example, setGuid("a") while guid
		// is "a" marks nothing, but setVersionId(null) while versionId is already null still marks
		// versionId modified.
		if ((oldValue != null) && (newValue != null) && (oldValue.equals(newValue)))
		{
			return;
		}
		setPropertyModified(propName, true);
	}

	protected void setPropertyModified(String property, boolean modified) {
		// Creates the set on demand, because changedProperties stays null until the first change
		// or clear.
		if (changedProperties == null)
		{
			changedProperties = CollectionsFactory.newHashSet();
		}
		if (modified)
		{
			changedProperties.add(property);
		}
		else
		{
			changedProperties.remove(property);
		}
	}

	public boolean isPropertyModified(String property) {
		return (changedProperties != null && changedProperties.contains(property));
	}

	@Override
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
		if(getSwitchConditions() != null) {
			for(Iterator iterator = getSwitchConditions().iterator(); iterator.hasNext();) {
				// The condition list holds only TWSwitchCondition, so this cast matches what the
				// list contains.
				AbstractPO po = (TWSwitchCondition) iterator.next();
				po.setRecordStateRecursively(newState);
			}
		}
	}

	@Override
	public void syncWithServer(Map updates) {
		// Order: superclass, then live conditions, then removed ones. Each removed condition gets
		// record state 2, and the list is dropped, so re-adding one later no longer finds it there
		// and it does not get state 3.
		super.syncWithServer(updates);
		for(TWSwitchCondition current : getSwitchConditions()) {
			current.syncWithServer(updates);
		}
		if(removed_switchConditions != null) {
			for(TWSwitchCondition current : removed_switchConditions)
				current.setRecordState(2);
			removed_switchConditions = null;
		}
	}

	public ID<POType.Component.Switch> getSwitchId() {
		return switchId;
	}

	public void setSwitchId(ID<POType.Component.Switch> newValue) {
		ID oldValue = this.switchId;
		this.switchId = newValue;
		firePropertyChange(PROPERTY_SWITCH_ID, oldValue, newValue);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String newValue) {
		String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	/**
	 * May be null.
	 */
	public TWUUID getVersionId() {
		return versionId;
	}

	public void setVersionId(TWUUID newValue) {
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp newValue) {
		Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		ID oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	public List<TWSwitchCondition> getSwitchConditions() {
		if(this.switchConditions == null)
			this.switchConditions = CollectionsFactory.newArrayList();
		return this.switchConditions;
	}

	public List<TWSwitchCondition> getRemovedSwitchConditions() {
		return this.removed_switchConditions;
	}

	public TWSwitchCondition addSwitchCondition() {
		// The new condition is built for this switch, given its parent and this switch's
		// versioning context, then announced through fireObjectAdded.
		TWSwitchCondition result = new TWSwitchCondition((TWSwitch) this);
		if(this.switchConditions == null)
			this.switchConditions = CollectionsFactory.newArrayList();
		switchConditions.add(result);
		result.setParent((TWSwitch) this);
		result.setVersioningContext(((TWSwitch) this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	public TWSwitchCondition addSwitchCondition(TWSwitchCondition result) {
		if(this.switchConditions == null)
			this.switchConditions = CollectionsFactory.newArrayList();
		// A condition previously removed from this switch is taken off the removed list and given
		// record state 3. Because that check runs first, the state-2 check below only sees
		// conditions that still have state 2, which are then set to 1 recursively.
		if(removed_switchConditions != null) {
			if(removed_switchConditions.remove(result))
				result.setRecordState(3);
		}
		if(result.getRecordState() == 2)
			result.setRecordStateRecursively(1);
		switchConditions.add(result);
		result.setParent((TWSwitch) this);
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Unlike removeSwitchCondition, the object is not added to the removed list, so syncWithServer
	 * will not change its record state; the removal event fires even if the object was not in the
	 * list.
	 */
	public void unlistSwitchCondition(TWSwitchCondition obj) {
		if(switchConditions != null) {
			switchConditions.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	public void removeSwitchCondition(TWSwitchCondition obj) {
		if(switchConditions != null) {
			switchConditions.remove(obj);
			// Created on the first removal; a condition removed twice is added to this list twice.
			if(removed_switchConditions == null)
				removed_switchConditions = new ArrayList<TWSwitchCondition>();
			removed_switchConditions.add(obj);
			fireObjectRemoved(obj);
		}
	}

	@Override
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Export writes switchId, guid, versionId and the conditions, but not lastModified or
			// lastModifiedByUserId; any exception is rethrown as an ExportImportException.
			element.addContent(ExportImportUtil.exportToElement(TAG_SWITCH_ID, getSwitchId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
			for(TWSwitchCondition current : getSwitchConditions()) {
				Element newElement = new Element(TAG_SWITCH_RESOURCE);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
		} catch(Exception e) {throw ExportImportException.asExportImportException(e);}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Overlay reads only guid and the conditions from the element; switchId and versionId
			// keep their current values.
			if(element.getChild(TAG_GUID) == null)
			{
				setGuid(GUID.generateGUID());
			}
			else
			{
				setGuid(ExportImportUtil.getString(element, TAG_GUID));
			}

			// Iterates over a snapshot of the current conditions and calls remove() on each before
			// the list is rebuilt from the element's children.
			for(AbstractPO current : CollectionsFactory.newArrayList(getSwitchConditions()))
				current.remove();
			for(Element currentElement : (List<Element>) element.getChildren(TAG_SWITCH_RESOURCE)) {
				// Each condition is created through addSwitchCondition() so it has its parent and
				// versioning context before its own overlay runs.
				TWSwitchCondition current = addSwitchCondition();
				current.overlay(currentElement, exportImportContext);
			}
		} catch(Exception e) {throw ExportImportException.asExportImportException(e);}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// Each property is shown with its modified flag, for example "guid(true) = ...", followed
		// by the superclass's text.
		buf.append(PROPERTY_SWITCH_ID + "(" + isPropertyModified(PROPERTY_SWITCH_ID) + ") = " + switchId);
		buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	@Override
	public void toXML(Element root) {
		// Unlike export, toXML writes all five properties, and it wraps conditions in
		// "switchCondition" rather than TAG_SWITCH_RESOURCE; superclass content comes last.
		root.addContent(createElementWithContent("switchId", switchId));
		root.addContent(createElementWithContent("guid", guid));
		root.addContent(createElementWithContent("versionId", versionId));
		root.addContent(createElementWithContent("lastModified", lastModified));
		root.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));
		for(TWSwitchCondition current : getSwitchConditions()) {
			Element newElement = new Element("switchCondition");
			root.addContent(newElement);
			current.toXML(newElement);
		}
		super.toXML(root);
	}

	public AbstractPO clonePO() throws AlraNoException {
		// The clone gets a new GUID and no switchId, and copies versionId, lastModified and the
		// user id. Because it uses the setters, those properties are marked modified on the clone.
		TWSwitch cloning = new TWSwitch();
		cloning.setVersioningContext(this.getVersioningContext());
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(this.versionId);
		cloning.setLastModified(this.lastModified);
		cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
		cloning.switchConditions = CollectionsFactory.newArrayList();
		for(TWSwitchCondition current : getSwitchConditions()) {
			// Conditions are deep-cloned through their own clonePO, and the parent field is set
			// directly, without setParent or add events.
			TWSwitchCondition currentCloning = (TWSwitchCondition) current.clonePO();
			currentCloning.parent = cloning;
			cloning.switchConditions.add(currentCloning);
		}
		// Record state 1 is set last, after all fields and children are in place.
		cloning.setRecordState(1);
		return cloning;
	}
}
