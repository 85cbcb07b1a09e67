/*
 * Holds the stored fields of a BPD event record and an owned list of ParameterMapping children,
 * and passes validation, versioning, save, record-state, modification and sync calls on to each
 * child. Each setter stores the new value and then hands the old and new values to
 * firePropertyChange. That method adds the property name to changedProperties unless both values
 * are non-null and equal; isPropertyModified and toString read that set, and
 * clearLocalModificationState empties it. A mapping removed through removeParameterMapping waits
 * in removed_parameterMappings until syncWithServer gives it record state 2 and drops the list.
 * There are two XML forms: export and overlay use the TAG_ names, while toXML uses the PROPERTY_
 * names and nests the mappings.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.BPDEventPO;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The casts of this to BPDEventPO when a mapping is added require the runtime object to be a
 * BPDEventPO; any other subclass gets a ClassCastException at that point.
 */
public abstract class BPDEventPOAutoGen extends AbstractRootPO<POType.BpdEvent>  implements Serializable, VersionedPO {
  // ++++ Constants ++++
  /**
   * The name of the BPD_EVENT_ID property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_BPD_EVENT_ID = "bpdEventId";

  /**
   * The name of the UCA_REF property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_UCA_REF = "ucaRef";

  /**
   * The name of the UCA_ID property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_UCA_ID = "ucaId";

  /**
   * The name of the BPD_ID property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_BPD_ID = "bpdId";

  /**
   * The name of the BPD_FLOW_OBJECT_ID property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_BPD_FLOW_OBJECT_ID = "bpdFlowObjectId";

  /**
   * The name of the BPD_OBJECT_ID property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_BPD_OBJECT_ID = "bpdObjectId";

  /**
   * The name of the EVENT_TYPE property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_EVENT_TYPE = "eventType";

  /**
   * The name of the CORRELATION_PARAMETER_ID property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_CORRELATION_PARAMETER_ID = "correlationParameterId";

  /**
   * The name of the DURABLE_SUBSCRIPTION property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_DURABLE_SUBSCRIPTION = "durableSubscription";

  /**
   * The name of the VERSION_ID property
   * on PO {@link BPDEventPO}.
   */
  public static final String PROPERTY_VERSION_ID = "versionId";

  /**
   * The name of the parameterMappings collection
   * on PO {@link BPDEventPO}.
   */
  public static final String COLLECTION_PARAMETER_MAPPINGS = "parameterMappings";

  /**
   * XML/export-import tag name for the BPD_EVENT_ID property of BPDEventPO.
   */
  public static final String TAG_BPD_EVENT_ID = "bpdEventId";

  /**
   * XML/export-import tag name for the UCA_REF property of BPDEventPO.
   */
  public static final String TAG_UCA_REF = "ucaId";

  /**
   * XML/export-import tag name for the UCA_ID property of BPDEventPO.
   */
  public static final String TAG_UCA_ID = "ucaId";

  /**
   * XML/export-import tag name for the BPD_ID property of BPDEventPO.
   */
  public static final String TAG_BPD_ID = "bpdId";

  /**
   * XML/export-import tag name for the BPD_FLOW_OBJECT_ID property of BPDEventPO.
   */
  public static final String TAG_BPD_FLOW_OBJECT_ID = "bpdFlowObjectId";

  /**
   * XML/export-import tag name for the BPD_OBJECT_ID property of BPDEventPO.
   */
  public static final String TAG_BPD_OBJECT_ID = "bpdObjectId";

  /**
   * XML/export-import tag name for the EVENT_TYPE property of BPDEventPO.
   */
  public static final String TAG_EVENT_TYPE = "eventType";

  /**
   * XML/export-import tag name for the CORRELATION_PARAMETER_ID property of BPDEventPO.
   */
  public static final String TAG_CORRELATION_PARAMETER_ID = "correlationParameterId";

  /**
   * XML/export-import tag name for the DURABLE_SUBSCRIPTION property of BPDEventPO.
   */
  public static final String TAG_DURABLE_SUBSCRIPTION = "durableSubscription";

  /**
   * XML/export-import tag name for the VERSION_ID property of BPDEventPO.
   */
  public static final String TAG_VERSION_ID = "versionId";

  /**
   * XML/export-import tag name for the "parameterMappings" collection of BPDEventPO
   */
  public static final String TAG_PARAMETER_MAPPING = "parameterMapping";

  // ++++ Instance Data ++++
  protected ID<POType.BpdEvent> bpdEventId;
  /**
   * ucaRef is the only field reported as an external dependency and the only one rewritten by
   * updateExternalDependencies; export writes it under the tag "ucaId".
   */
  protected Reference<POType.UCA> ucaRef;
  protected ID<POType.UCA> ucaId;
  protected ID<POType.BPD> bpdId;
  protected String bpdFlowObjectId;
  /**
   * getPropertyValidator creates the validators on first request and caches them here; because
   * they are transient, they are null after Java deserialization and are rebuilt on the next
   * request.
   */
  protected transient StringPropertyValidator bpdFlowObjectIdValidator;
  protected String bpdObjectId;
  protected transient StringPropertyValidator bpdObjectIdValidator;
  protected Integer eventType;
  protected transient BigDecimalPropertyValidator eventTypeValidator;
  protected ID<POType.ProcessParameter> correlationParameterId;
  /**
   * This field is a primitive, so it is never null; getPropertyValue boxes it, and
   * setPropertyValue needs a non-null Boolean to unbox.
   */
  protected boolean durableSubscription;
  protected transient BooleanPropertyValidator durableSubscriptionValidator;
  protected TWUUID versionId;
  /**
   * This field is package-private and is left out of getPropertyNames, toXML, export and clonePO,
   * so only its final accessors read or write it.
   */
  TWUUID versionSummaryId;
  /**
   * getParameterMappings or either addParameterMapping creates this list on first use, so code
   * that goes through the getter never sees null; clonePO assigns the clone's list directly.
   */
  protected List<ParameterMapping> parameterMappings;
  /**
   * Holds mappings taken out through removeParameterMapping; syncWithServer gives each one record
   * state 2 and then resets this field to null.
   */
  protected List<ParameterMapping> removed_parameterMappings;
  /**
   * Names of the properties changed since the last clearLocalModificationState; the field stays
   * null until the first change, and isPropertyModified treats null as nothing changed.
   */
  protected Set<String> changedProperties;

  // ++++ Concrete Methods ++++

  public ID<POType.BpdEvent> getId() {
    // bpdEventId serves as this object's identity, so the generic id accessors forward to its
    // getter and setter, and the setter also fires a change.
    return getBpdEventId();
  }

  public void setId(ID<POType.BpdEvent> newValue) {
    setBpdEventId(newValue);
  }

  public void validate(Collection<ValidationError> validationErrors) {
    // The parent's checks run first, then each mapping appends its own errors to the same
    // collection, so the caller gets one combined list.
    super.validate(validationErrors);
    {
      // Collection
      if (getParameterMappings() != null) {
        for (Iterator iterator = getParameterMappings().iterator(); iterator.hasNext();) {
          TWModelObject child = (ParameterMapping) iterator.next();
          child.validate(validationErrors);
        }
      }
    }
  }

  public void setVersioningContext(VersioningContext context) {
    // Hands the same context to each current mapping; addParameterMapping() also gives it to new
    // children, but addParameterMapping(ParameterMapping) does not.
    super.setVersioningContext(context);
    if (getParameterMappings() != null) {
      for (ParameterMapping child : getParameterMappings()) {
        child.setVersioningContext(context);
      }
    }
  }

  public List<PODependency> getExternalDependencies() {
    List<PODependency> ret = CollectionsFactory.newArrayList();
    // This event's id is the source of every dependency found, and the location starts empty, so
    // paths are relative to this object; for example, its own UCA reference is reported at
    // location "ucaRef".
    internalFindDependencies(bpdEventId, "", ret);
    return ret;
  }

  public final POType getPOType() {
    return POType.BpdEvent;
  }

  public final TWUUID getVersionSummaryId() {
    return versionSummaryId;
  }

  public final void setVersionSummaryId(TWUUID versionSummaryId) {
    this.versionSummaryId = versionSummaryId;
  }

  /**
   * Children are searched before this object's own reference, so their dependencies come first in
   * the list.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    if (getParameterMappings() != null) {
      for (ParameterMapping child : getParameterMappings()) {
        // Example: a child whose external id string is X, searched from location "", gets
        // "parameterMapping:X/", and every dependency it reports carries that prefix.
        String newlocation = location + "parameterMapping:" + ID.toExternalString(child.getId()) + "/";
        child.internalFindDependencies(sourceId, newlocation, l);
      }
    }
    if (ucaRef != null) {
      // Only a non-null ucaRef becomes a dependency; ucaId, bpdId and correlationParameterId are
      // plain IDs and are not reported here.
      PODependency dependency = new PODependency(sourceId, location + "ucaRef", ucaRef);
      l.add(dependency);
    }
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    boolean rc = false;
    if (getParameterMappings() != null) {
      for (ParameterMapping child : getParameterMappings()) {
        // Uses |= rather than || so every child is visited and updated even after one child has
        // already reported a change.
        rc |= child.updateExternalDependencies(dependencyUpdates);
      }
    }
    if (ucaRef != null) {
      Reference key = ucaRef;
      // Only a reference present as a key is replaced; the replacement is narrowed with
      // POType.UCA.cast and stored through setUcaRef, so it fires a property change like any other
      // edit.
      if (dependencyUpdates.containsKey(key)) {
        setUcaRef(POType.UCA.cast(dependencyUpdates.get(key)));
        rc = true;
      }
    }
    return rc;
  }

  /**
   * Only the four properties below have validators here; any other name, including the id fields,
   * goes to the superclass. Each validator is built once per instance, on the first request, and
   * then reused.
   */
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    if (propertyName.equals("bpdFlowObjectId")) {
      if (bpdFlowObjectIdValidator == null) {
        bpdFlowObjectIdValidator = new StringPropertyValidator();
        bpdFlowObjectIdValidator.setPropertyName(propertyName);
        bpdFlowObjectIdValidator.setModelObject(this);
        // The flow-object id and the object id strings both get a length limit of 128 in their
        // validators.
        bpdFlowObjectIdValidator.setLength(128);
      }
      return bpdFlowObjectIdValidator;
    }

    if (propertyName.equals("bpdObjectId")) {
      if (bpdObjectIdValidator == null) {
        bpdObjectIdValidator = new StringPropertyValidator();
        bpdObjectIdValidator.setPropertyName(propertyName);
        bpdObjectIdValidator.setModelObject(this);
        bpdObjectIdValidator.setLength(128);
      }
      return bpdObjectIdValidator;
    }

    if (propertyName.equals("eventType")) {
      if (eventTypeValidator == null) {
        eventTypeValidator = new BigDecimalPropertyValidator();
        eventTypeValidator.setPropertyName(propertyName);
        eventTypeValidator.setModelObject(this);
      }
      return eventTypeValidator;
    }

    if (propertyName.equals("durableSubscription")) {
      if (durableSubscriptionValidator == null) {
        durableSubscriptionValidator = new BooleanPropertyValidator();
        durableSubscriptionValidator.setPropertyName(propertyName);
        durableSubscriptionValidator.setModelObject(this);
      }
      return durableSubscriptionValidator;
    }

    return super.getPropertyValidator(propertyName);
  }

  public Collection<String> getPropertyNames() {
    // Adds this class's ten scalar property names to the parent's collection; the
    // parameterMappings collection and versionSummaryId are not listed, so generic property access
    // does not cover them.
    Collection<String> result = super.getPropertyNames();
    result.add(PROPERTY_BPD_EVENT_ID);
    result.add(PROPERTY_UCA_REF);
    result.add(PROPERTY_UCA_ID);
    result.add(PROPERTY_BPD_ID);
    result.add(PROPERTY_BPD_FLOW_OBJECT_ID);
    result.add(PROPERTY_BPD_OBJECT_ID);
    result.add(PROPERTY_EVENT_TYPE);
    result.add(PROPERTY_CORRELATION_PARAMETER_ID);
    result.add(PROPERTY_DURABLE_SUBSCRIPTION);
    result.add(PROPERTY_VERSION_ID);
    return result;
  }

  public Object getPropertyValue(String propertyName) {
    // Names are matched with String.equals on propertyName, so propertyName must be non-null; an
    // unknown name falls through to the superclass.
    if (propertyName.equals("bpdEventId")) {
      return bpdEventId;
    }
    if (propertyName.equals("ucaRef")) {
      return ucaRef;
    }
    if (propertyName.equals("ucaId")) {
      return ucaId;
    }
    if (propertyName.equals("bpdId")) {
      return bpdId;
    }
    if (propertyName.equals("bpdFlowObjectId")) {
      return bpdFlowObjectId;
    }
    if (propertyName.equals("bpdObjectId")) {
      return bpdObjectId;
    }
    if (propertyName.equals("eventType")) {
      return eventType;
    }
    if (propertyName.equals("correlationParameterId")) {
      return correlationParameterId;
    }
    if (propertyName.equals("durableSubscription")) {
      // Boxes the primitive so this property always comes back as a Boolean object, never null.
      return durableSubscription ? Boolean.TRUE : Boolean.FALSE;
    }
    if (propertyName.equals("versionId")) {
      return versionId;
    }
    return super.getPropertyValue(propertyName);
  }

  /**
   * Returns true once a name is handled here. Each value is cast to the property's type, so a
   * value of the wrong type throws ClassCastException, and a null for durableSubscription throws
   * NullPointerException when it is unboxed.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    if (propertyName.equals("bpdEventId")) {
      setBpdEventId((ID<POType.BpdEvent>) propertyValue);
      return true;
    }
    if (propertyName.equals("ucaRef")) {
      setUcaRef((Reference<POType.UCA>) propertyValue);
      return true;
    }
    if (propertyName.equals("ucaId")) {
      setUcaId((ID<POType.UCA>) propertyValue);
      return true;
    }
    if (propertyName.equals("bpdId")) {
      setBpdId((ID<POType.BPD>) propertyValue);
      return true;
    }
    if (propertyName.equals("bpdFlowObjectId")) {
      setBpdFlowObjectId((String) propertyValue);
      return true;
    }
    if (propertyName.equals("bpdObjectId")) {
      setBpdObjectId((String) propertyValue);
      return true;
    }
    if (propertyName.equals("eventType")) {
      setEventType((Integer) propertyValue);
      return true;
    }
    if (propertyName.equals("correlationParameterId")) {
      setCorrelationParameterId((ID<POType.ProcessParameter>) propertyValue);
      return true;
    }
    if (propertyName.equals("durableSubscription")) {
      setDurableSubscription(((Boolean) propertyValue).booleanValue());
      return true;
    }
    if (propertyName.equals("versionId")) {
      setVersionId((TWUUID) propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }

  public boolean isLocallyModified() {
    // Returns true at the first modified item found, checking this object before its mappings, in
    // list order.
    if (super.isLocallyModified()) {
      return true;
    }
    // Collection
    for (ParameterMapping current : getParameterMappings()) {
      if (current.isLocallyModified()) {
        return true;
      }
    }
    return false;
  }

  public void prepareSave() {
    // The parent prepares first, then each mapping in list order.
    super.prepareSave();
    for (ParameterMapping current : getParameterMappings()) {
      current.prepareSave();
    }
  }

  public void clearLocalModificationState() {
    // Children clear their state too. changedProperties is then replaced with a fresh empty set,
    // so isPropertyModified returns false for every name until the next change.
    super.clearLocalModificationState();
    for (ParameterMapping current : getParameterMappings()) {
      current.clearLocalModificationState();
    }
    // Forget changed attributes
    changedProperties = CollectionsFactory.newHashSet();
  }

  protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
    // The superclass call comes before the equality check, so it runs for every set, unchanged
    // values included. Example: setting bpdObjectId from "a" to "a" records nothing, but null to
    // null, or "a" to null, is still recorded because the shortcut needs both values non-null.
    super.firePropertyChange(propName, oldValue, newValue);
    if ((oldValue != null) && (newValue != null) && oldValue.equals(newValue)) {
      return;
    }
    // Remember changed attributes
    setPropertyModified(propName, true);
  }

  protected void setPropertyModified(String property, boolean modified) {
    // The set is created only on the first recorded change, so an object that is never edited does
    // not allocate it.
    if (changedProperties == null) {
      changedProperties = CollectionsFactory.newHashSet();
    }
    // Passing false removes the name, which lets a caller mark a single property as unchanged
    // again.
    if (modified) {
      changedProperties.add(property);
    } else {
      changedProperties.remove(property);
    }
  }

  /**
   * Tells whether the given property was changed since the local modification state was last cleared.
   */
  public boolean isPropertyModified(String property) {
    return (changedProperties != null) && changedProperties.contains(property);
  }

  public void setRecordStateRecursively(int newState) {
    // Propagates the state to every mapping so the whole subtree ends in the same state;
    // addParameterMapping(ParameterMapping) relies on this to bring a returning child and its
    // subtree back to state 1.
    super.setRecordStateRecursively(newState);
    if (getParameterMappings() != null) {
      for (Iterator iterator = getParameterMappings().iterator(); iterator.hasNext();) {
        AbstractPO po = (ParameterMapping) iterator.next();
        po.setRecordStateRecursively(newState);
      }
    }
  }

  public void syncWithServer(Map currModMap) {
    // After the parent and the live children sync, mappings removed with removeParameterMapping
    // get state 2 and the removal list is dropped. Re-adding one of them later therefore takes the
    // state-2 branch of addParameterMapping and resets it to 1.
    super.syncWithServer(currModMap);
    for (ParameterMapping current : getParameterMappings()) {
      current.syncWithServer(currModMap);
    }
    if (removed_parameterMappings != null) {
      for (ParameterMapping current : removed_parameterMappings) {
        current.setRecordState(2);
      }
      removed_parameterMappings = null;
    }
  }

  /**
   * Gets the bpdEventId.
   * 
   * @return the bpdEventId
   */
  public ID<POType.BpdEvent> getBpdEventId() {
    return bpdEventId;
  }

  /**
   * Sets the bpdEventId.
   * 
   * @param newValue the new bpdEventId.
   */
  public void setBpdEventId(ID<POType.BpdEvent> newValue) {
    // The value is stored before the change is fired, so anything the change notification reads
    // back through the getter sees the new value.
    ID oldValue = bpdEventId;
    bpdEventId = newValue;
    firePropertyChange(PROPERTY_BPD_EVENT_ID, oldValue, newValue);
  }

  /**
   * Gets the ucaRef.
   * 
   * @return the ucaRef
   */
  public Reference<POType.UCA> getUcaRef() {
    return ucaRef;
  }

  /**
   * Sets the ucaRef.
   * 
   * @param newValue the new ucaRef.
   */
  public void setUcaRef(Reference<POType.UCA> newValue) {
    Reference oldValue = ucaRef;
    ucaRef = newValue;
    firePropertyChange(PROPERTY_UCA_REF, oldValue, newValue);
  }

  /**
   * Gets the ucaId.
   * 
   * @return the ucaId
   */
  public ID<POType.UCA> getUcaId() {
    return ucaId;
  }

  /**
   * Sets the ucaId.
   * 
   * @param newValue the new ucaId.
   */
  public void setUcaId(ID<POType.UCA> newValue) {
    ID oldValue = ucaId;
    ucaId = newValue;
    firePropertyChange(PROPERTY_UCA_ID, oldValue, newValue);
  }

  /**
   * Gets the bpdId.
   * 
   * @return the bpdId
   */
  public ID<POType.BPD> getBpdId() {
    return bpdId;
  }

  /**
   * Sets the bpdId.
   * 
   * @param newValue the new bpdId.
   */
  public void setBpdId(ID<POType.BPD> newValue) {
    ID oldValue = bpdId;
    bpdId = newValue;
    firePropertyChange(PROPERTY_BPD_ID, oldValue, newValue);
  }

  /**
   * Gets the bpdFlowObjectId.
   * 
   * @return the bpdFlowObjectId
   */
  public String getBpdFlowObjectId() {
    return bpdFlowObjectId;
  }

  /**
   * Sets the bpdFlowObjectId.
   * 
   * @param newValue the new bpdFlowObjectId.
   */
  public void setBpdFlowObjectId(String newValue) {
    String oldValue = bpdFlowObjectId;
    bpdFlowObjectId = newValue;
    firePropertyChange(PROPERTY_BPD_FLOW_OBJECT_ID, oldValue, newValue);
  }

  /**
   * Gets the bpdObjectId.
   * 
   * @return the bpdObjectId
   */
  public String getBpdObjectId() {
    return bpdObjectId;
  }

  /**
   * Sets the bpdObjectId.
   * 
   * @param newValue the new bpdObjectId.
   */
  public void setBpdObjectId(String newValue) {
    String oldValue = bpdObjectId;
    bpdObjectId = newValue;
    firePropertyChange(PROPERTY_BPD_OBJECT_ID, oldValue, newValue);
  }

  /**
   * Gets the eventType.
   * 
   * @return the eventType
   */
  public Integer getEventType() {
    return eventType;
  }

  /**
   * Sets the eventType.
   * 
   * @param newValue the new eventType.
   */
  public void setEventType(Integer newValue) {
    Integer oldValue = eventType;
    eventType = newValue;
    firePropertyChange(PROPERTY_EVENT_TYPE, oldValue, newValue);
  }

  /**
   * Gets the correlationParameterId.
   * 
   * @return the correlationParameterId
   */
  public ID<POType.ProcessParameter> getCorrelationParameterId() {
    return correlationParameterId;
  }

  /**
   * Sets the correlationParameterId.
   * 
   * @param newValue the new correlationParameterId.
   */
  public void setCorrelationParameterId(ID<POType.ProcessParameter> newValue) {
    ID oldValue = correlationParameterId;
    correlationParameterId = newValue;
    firePropertyChange(PROPERTY_CORRELATION_PARAMETER_ID, oldValue, newValue);
  }

  /**
   * Gets the durableSubscription.
   * 
   * @return the durableSubscription
   */
  public boolean getDurableSubscription() {
    return durableSubscription;
  }

  /**
   * Sets the durableSubscription.
   * 
   * @param newValue the new durableSubscription.
   */
  public void setDurableSubscription(boolean newValue) {
    // Both values are boxed here, so the equality shortcut in firePropertyChange applies: setting
    // true over true records nothing, while a real flip adds "durableSubscription" to
    // changedProperties.
    Boolean oldValue = durableSubscription;
    durableSubscription = newValue;
    firePropertyChange(PROPERTY_DURABLE_SUBSCRIPTION, oldValue, durableSubscription);
  }

  /**
   * Gets the versionId.
   * 
   * @return the versionId
   */
  public TWUUID getVersionId() {
    return versionId;
  }

  /**
   * Sets the versionId.
   * 
   * @param newValue the new versionId.
   */
  public void setVersionId(TWUUID newValue) {
    TWUUID oldValue = versionId;
    versionId = newValue;
    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
  }

  /**
   * Creates and keeps an empty list on the first call, so callers can iterate or add without a
   * null check. The list returned is the live one, so editing it directly fires no added or
   * removed events.
   */
  public List<ParameterMapping> getParameterMappings() {
    if (parameterMappings == null) {
      parameterMappings = CollectionsFactory.newArrayList();
    }
    return parameterMappings;
  }

  /**
   * Returns null, not an empty list, when nothing has been removed since the last sync.
   */
  public List<ParameterMapping> getRemovedParameterMappings() {
    return removed_parameterMappings;
  }

  /**
   * Builds a new child bound to this event, appends it, sets its parent, gives it this object's
   * current versioning context, then fires the added event; this overload never consults the
   * removal list.
   */
  public ParameterMapping addParameterMapping() {
    ParameterMapping result = new ParameterMapping((BPDEventPO) this);
    if (parameterMappings == null) {
      parameterMappings = CollectionsFactory.newArrayList();
    }
    parameterMappings.add(result);
    result.setParent((BPDEventPO) this);
    result.setVersioningContext(((BPDEventPO) this).getVersioningContext());
    fireObjectAdded(result);
    return result;
  }

  /**
   * Trace: a mapping removed with removeParameterMapping and added back before syncWithServer is
   * taken off the removal list and given state 3. One added back after the sync still has state 2,
   * so it and its subtree are reset to 1.
   */
  public ParameterMapping addParameterMapping(ParameterMapping result) {
    if (parameterMappings == null) {
      parameterMappings = CollectionsFactory.newArrayList();
    }
    // Look for element in "to be removed" list
    if (removed_parameterMappings != null && removed_parameterMappings.remove(result)) {
      result.setRecordState(3);
    }
    // This check runs after the removal-list check; state 3 set just above is not 2, so both
    // branches never apply in one call.
    if (result.getRecordState() == 2) {
      result.setRecordStateRecursively(1);
    }
    parameterMappings.add(result);
    result.setParent((BPDEventPO) this);
    fireObjectAdded(result);
    return result;
  }

  /**
   * Takes the mapping out and fires the removed event without recording it in the removal list, so
   * syncWithServer will not mark it. Nothing happens, and no event fires, if the list was never
   * created.
   */
  public void unlistParameterMapping(ParameterMapping obj) {
    if (parameterMappings != null) {
      parameterMappings.remove(obj);
      fireObjectRemoved(obj);
    }
  }

  /**
   * The object is appended to the removal list and the removed event fires whether or not remove
   * found it in the live list.
   */
  public void removeParameterMapping(ParameterMapping obj) {
    if (parameterMappings != null) {
      parameterMappings.remove(obj);
      if (removed_parameterMappings == null) {
        removed_parameterMappings = new ArrayList<ParameterMapping>();
      }
      removed_parameterMappings.add(obj);
      fireObjectRemoved(obj);
    }
  }

  // ++++ Export/Import ++++

  /**
   * Export method for BpdEvent.
   * 
   * @param element the JDOM Element which serves as the BpdEvent
   * @param exportImportContext the current context
   * 
   * @throws ExportImportException
   */
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      // Each field becomes one child element named by its TAG_ constant, in this order; mappings
      // are not written by this method.
      element.addContent(ExportImportUtil.exportToElement(TAG_BPD_EVENT_ID, getBpdEventId()));
      // The reference is written under the tag "ucaId", which overlay reads back into ucaRef; the
      // ucaId field itself is not exported.
      element.addContent(ExportImportUtil.exportToElement(TAG_UCA_ID, getUcaRef()));
      element.addContent(ExportImportUtil.exportToElement(TAG_BPD_ID, getBpdId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_BPD_FLOW_OBJECT_ID, getBpdFlowObjectId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_BPD_OBJECT_ID, getBpdObjectId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_EVENT_TYPE, getEventType()));
      element.addContent(ExportImportUtil.exportToElement(TAG_CORRELATION_PARAMETER_ID, getCorrelationParameterId()));
      element.addContent(ExportImportUtil.exportToElement(TAG_DURABLE_SUBSCRIPTION, getDurableSubscription()));
      element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
    }
    catch (Exception e) {
      // Any failure in the block, checked or unchecked, reaches the caller as an
      // ExportImportException.
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Overlay method for BpdEvent.
   * 
   * @param element the JDOM Element which serves as the BpdEvent
   * @param exportImportContext the current context
   * 
   * @throws ExportImportException
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    // bpdEventId, ucaId and versionId are not read here, so they keep their current values. Every
    // other field goes through its setter and therefore through firePropertyChange.
    try {
      setUcaRef(ExportImportUtil.getReference(POType.UCA, ExportImportUtil.getChildElement(element, TAG_UCA_ID)));
      setBpdId(ExportImportUtil.getID(POType.BPD, ExportImportUtil.getChildElement(element, TAG_BPD_ID)));
      setBpdFlowObjectId(ExportImportUtil.getString(element, TAG_BPD_FLOW_OBJECT_ID));
      setBpdObjectId(ExportImportUtil.getString(element, TAG_BPD_OBJECT_ID));
      setEventType(ExportImportUtil.getInteger(element, TAG_EVENT_TYPE));
      setCorrelationParameterId(ExportImportUtil.getID(POType.ProcessParameter, element, TAG_CORRELATION_PARAMETER_ID));
      setDurableSubscription(ExportImportUtil.getBoolean(element, TAG_DURABLE_SUBSCRIPTION));

      // Overlay Collection "parameterMappings"
      for (Element currentElement : (List<Element>) element.getChildren(TAG_PARAMETER_MAPPING)) {
        // Each parameterMapping element creates a new child through addParameterMapping(), which
        // also passes on the versioning context, and the child then fills itself from that
        // element. Mappings already present stay, so the list grows by one entry per element.
        ParameterMapping current = addParameterMapping();
        current.overlay(currentElement, exportImportContext);
      }
    }
    catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  // ++++ Base methods overriden and mixed-in ++++

  public String toString() {
    StringBuilder buf = new StringBuilder();
    // Each entry has the form name(modified) = value, for example "bpdEventId(false) = null" on a
    // fresh object; the superclass text follows at the end.
    buf.append("bpdEventId(" + isPropertyModified("bpdEventId") + ") = " + bpdEventId);
    buf.append(", ucaRef(" + isPropertyModified("ucaRef") + ") = " + ucaRef);
    buf.append(", ucaId(" + isPropertyModified("ucaId") + ") = " + ucaId);
    buf.append(", bpdId(" + isPropertyModified("bpdId") + ") = " + bpdId);
    buf.append(", bpdFlowObjectId(" + isPropertyModified("bpdFlowObjectId") + ") = " + bpdFlowObjectId);
    buf.append(", bpdObjectId(" + isPropertyModified("bpdObjectId") + ") = " + bpdObjectId);
    buf.append(", eventType(" + isPropertyModified("eventType") + ") = " + eventType);
    buf.append(", correlationParameterId(" + isPropertyModified("correlationParameterId") + ") = " + correlationParameterId);
    buf.append(", durableSubscription(" + isPropertyModified("durableSubscription") + ") = " + durableSubscription);
    buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + versionId);
    // Misc stuff
    buf.append(", " + super.toString());
    return buf.toString();
  }

  /**
   * Uses the PROPERTY_ names rather than the TAG_ names, so ucaRef and ucaId get separate
   * elements. Unlike export, it nests one parameterMapping element per child, filled by that
   * child's own toXML, before the superclass output.
   */
  public void toXML(Element root) {
    root.addContent(createElementWithContent(PROPERTY_BPD_EVENT_ID, bpdEventId));
    root.addContent(createElementWithContent(PROPERTY_UCA_REF, ucaRef));
    root.addContent(createElementWithContent(PROPERTY_UCA_ID, ucaId));
    root.addContent(createElementWithContent(PROPERTY_BPD_ID, bpdId));
    root.addContent(createElementWithContent(PROPERTY_BPD_FLOW_OBJECT_ID, bpdFlowObjectId));
    root.addContent(createElementWithContent(PROPERTY_BPD_OBJECT_ID, bpdObjectId));
    root.addContent(createElementWithContent(PROPERTY_EVENT_TYPE, eventType));
    root.addContent(createElementWithContent(PROPERTY_CORRELATION_PARAMETER_ID, correlationParameterId));
    root.addContent(createElementWithContent(PROPERTY_DURABLE_SUBSCRIPTION, durableSubscription));
    root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
    for (ParameterMapping current : getParameterMappings()) {
      Element newElement = new Element(TAG_PARAMETER_MAPPING);
      root.addContent(newElement);
      current.toXML(newElement);
    }
    // Misc stuff
    super.toXML(root);
  }

  public AbstractPO clonePO() throws AlraNoException {
    // Every scalar is copied through its setter except bpdEventId and versionSummaryId, which are
    // not copied.
    BPDEventPO cloning = new BPDEventPO();
    cloning.setVersioningContext(getVersioningContext());
    // Clone Properties
    cloning.setUcaRef(ucaRef);
    cloning.setUcaId(ucaId);
    cloning.setBpdId(bpdId);
    cloning.setBpdFlowObjectId(bpdFlowObjectId);
    cloning.setBpdObjectId(bpdObjectId);
    cloning.setEventType(eventType);
    cloning.setCorrelationParameterId(correlationParameterId);
    cloning.setDurableSubscription(durableSubscription);
    cloning.setVersionId(versionId);
    // Clone Composition Collection(s)
    cloning.parameterMappings = CollectionsFactory.newArrayList();
    for (ParameterMapping current : getParameterMappings()) {
      ParameterMapping currentCloning = (ParameterMapping) current.clonePO();
      currentCloning.setParent(cloning);
      cloning.parameterMappings.add(currentCloning);
    }
    // The clone ends with record state 1, the same state addParameterMapping restores for a
    // returning child.
    cloning.setRecordState(1);
    return cloning;
  }
}
