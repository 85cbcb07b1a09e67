/*
 * Defines the persistent state of a scoreboard: its title, layout and participant references,
 * display options, name, description, GUID, version and last-modified data, plus an owned list of
 * ScoreboardReportLink children. Each setter records the old value and calls firePropertyChange,
 * which adds the property name to changedProperties; clearLocalModificationState empties that set
 * again after a save. Most lifecycle calls (validate, setVersioningContext, prepareSave,
 * isLocallyModified, clearLocalModificationState, setRecordStateRecursively, syncWithServer) run
 * the base class first and then forward to every child. Children taken out with
 * removeScoreboardReportLink are kept in a removed list until syncWithServer gives them record
 * state 2. The same state can be written to and read from JDOM elements, listed as dependencies,
 * rewired through a reference map, and deep-cloned.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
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
 * The concrete subclass must be Scoreboard, because the child-adding methods cast this to
 * Scoreboard and clonePO creates a new Scoreboard.
 */
public abstract class ScoreboardAutoGen extends AbstractLibraryPO<POType.Scoreboard> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

   // Property names
   public static final String PROPERTY_SCBD_ID = "scoreboardId";
   /**
    * These names are the keys used by getPropertyValue, setPropertyValue, getPropertyValidator and
    * changedProperties. Each value matches its field name.
    */
   public static final String PROPERTY_TITLE = "title";
   public static final String PROPERTY_LAYOUT_REF = "layoutRef";
   public static final String PROPERTY_PARTICIPANT_REF = "participantRef";
   public static final String PROPERTY_CSS_OVERRIDE = "cssOverride";
   public static final String PROPERTY_ENABLED = "enabled";
   public static final String PROPERTY_REPORT_TITLE = "reportTitle";
   public static final String PROPERTY_ALERT_TITLE = "alertTitle";
   public static final String PROPERTY_NAME = "name";
   public static final String PROPERTY_DESCRIPTION = "description";
   public static final String PROPERTY_GUID = "guid";
   public static final String PROPERTY_VERSION_ID = "versionId";
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

   // XML tags
   public static final String TAG_SCBD_ID = "scoreboardId";
   /**
    * The tag values repeat the property names. ATTR_NAME is used when export writes the name as an
    * attribute, and TAG_NAME when toXML writes it as a child element.
    */
   public static final String TAG_TITLE = "title";
   public static final String TAG_LAYOUT_REF = "layoutRef";
   public static final String TAG_PARTICIPANT_REF = "participantRef";
   public static final String TAG_CSS_OVERRIDE = "cssOverride";
   public static final String TAG_ENABLED = "enabled";
   public static final String TAG_REPORT_TITLE = "reportTitle";
   public static final String TAG_ALERT_TITLE = "alertTitle";
   public static final String ATTR_NAME = "name";
   public static final String TAG_NAME = "name";
   public static final String TAG_DESCRIPTION = "description";
   public static final String TAG_GUID = "guid";
   public static final String TAG_VERSION_ID = "versionId";
   public static final String TAG_LAST_MODIFIED = "lastModified";
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   // -------------------------------------
   // Object state and behaviour
   // -------------------------------------

   protected ID<POType.Scoreboard> scoreboardId;
   /**
    * The validator fields are transient and are created only when getPropertyValidator first asks
    * for them. After Java deserialization they are null and get rebuilt on the next request.
    */
   protected transient BigDecimalPropertyValidator scoreboardIdValidator;
   protected String title;
   protected transient StringPropertyValidator titleValidator;
   /**
    * layoutRef and participantRef are the only direct references that internalFindDependencies
    * reports and updateExternalDependencies rewrites. Neither has a validator in this class.
    */
   protected Reference<POType.Layout> layoutRef;
   protected Reference<POType.Participant> participantRef;
   protected String cssOverride;
   protected transient StringPropertyValidator cssOverrideValidator;
   /**
    * As a primitive, enabled starts out false. It is boxed to Boolean in getPropertyValue and in
    * setEnabled's change event.
    */
   protected boolean enabled;
   protected transient BooleanPropertyValidator enabledValidator;
   protected String reportTitle;
   protected transient StringPropertyValidator reportTitleValidator;
   protected String alertTitle;
   protected transient StringPropertyValidator alertTitleValidator;
   protected String name;
   protected transient StringPropertyValidator nameValidator;
   protected String description;
   protected transient StringPropertyValidator descriptionValidator;
   protected String guid;
   protected transient StringPropertyValidator guidValidator;
   /**
    * versionId is written by export, but overlay does not read it back. clonePO copies it
    * unchanged.
    */
   protected TWUUID versionId;

   /**
    * lastModified and lastModifiedByUserId appear in toXML and are copied by clonePO, but export
    * leaves them out.
    */
   protected Timestamp lastModified;
   protected transient DatePropertyValidator lastModifiedValidator;

   protected ID<POType.User> lastModifiedByUserId;
   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

   /**
    * This field is package-private. It is not in getPropertyNames, fires no change event, and is
    * neither exported nor cloned; only its final accessors touch it.
    */
   TWUUID versionSummaryId;

   /**
    * This field represents contained collections, i.e
    * objects owned by the given object.
    */
   protected List<ScoreboardReportLink> ScoreboardReportLinks;
   /**
    * Stays null until the first removeScoreboardReportLink call. Re-adding a removed child through
    * addScoreboardReportLink(result) takes it back out, and syncWithServer clears the whole list
    * after marking its entries.
    */
   protected List<ScoreboardReportLink> removed_ScoreboardReportLinks;

   // All properties changed since the last save.
   protected Set<String> changedProperties;

   // Default constructor
   public ScoreboardAutoGen() {
      super();
      // Every new instance gets a GUID before any setter runs. clonePO then replaces the GUID on
      // the copy with a freshly generated one.
      guid = GUID.generateGUID();
   }

   // -------------------------------------
   // Public methods
   // -------------------------------------

   public ID<POType.Scoreboard> getId() {
      // The generic id is just scoreboardId, so setId fires a change under the "scoreboardId"
      // property name.
      return getScoreboardId();
   }

   public void setId(ID<POType.Scoreboard> id) {
      setScoreboardId(id);
   }

   public void validate(Collection<ValidationError> result) {
      // The base class checks this object first; then each child appends its own errors to the
      // same collection. Nothing is thrown, and an object with no children adds only the base
      // errors.
      super.validate(result);
      // now validate child contained objects
      if (getScoreboardReportLinks() != null) {
         for (Iterator iterator = getScoreboardReportLinks().iterator(); iterator.hasNext();) {
            ScoreboardReportLink child = (ScoreboardReportLink) iterator.next();
            child.validate(result);
         }
      }
   }

   public void setVersioningContext(VersioningContext versioningContext) {
      // The same context instance is passed down to every current child. Children created later by
      // addScoreboardReportLink() read it back through getVersioningContext.
      super.setVersioningContext(versioningContext);
      if (getScoreboardReportLinks() != null) {
         for (ScoreboardReportLink child : getScoreboardReportLinks()) {
            child.setVersioningContext(versioningContext);
         }
      }
   }

   /**
    * Returns the dependencies referenced by this object and its contained children.
    */
   public List<PODependency> getExternalDependencies() {
      List<PODependency> ret = CollectionsFactory.newArrayList();
      // The scoreboard's own id is the source of every dependency, and the empty location means
      // the paths start at this object. Entries from children come before this object's direct
      // references.
      internalFindDependencies(scoreboardId, "", ret);
      return ret;
   }

   @Override
   public final POType getPOType() {
      return POType.Scoreboard;
   }

   public final TWUUID getVersionSummaryId() {
      return versionSummaryId;
   }

   public final void setVersionSummaryId(TWUUID versionSummaryId) {
      this.versionSummaryId = versionSummaryId;
   }

   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
      // look for dependencies among child collections
      if (getScoreboardReportLinks() != null) {
         for (ScoreboardReportLink child : getScoreboardReportLinks()) {
            // For a child whose external id is X and a starting location of "", the child reports
            // its paths under the prefix "ScoreboardReportLink:X/". Nesting adds one such segment
            // per level.
            String newlocation = location + "ScoreboardReportLink:" + ID.toExternalString(child.getId()) + "/";
            child.internalFindDependencies(sourceId, newlocation, l);
         }
      }

      // then the direct references
      if (layoutRef != null) {
         // The location names the property, so at top level the entry for the layout reference has
         // the location "layoutRef".
         PODependency dependency = new PODependency(sourceId, location + PROPERTY_LAYOUT_REF, layoutRef);
         l.add(dependency);
      }
      if (participantRef != null) {
         PODependency dependency = new PODependency(sourceId, location + PROPERTY_PARTICIPANT_REF, participantRef);
         l.add(dependency);
      }
   }

   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
      Reference key;
      // rc becomes true if any child or direct reference was replaced.
      boolean rc = false;

      // First go through child items ..
      if (getScoreboardReportLinks() != null) {
         for (ScoreboardReportLink child : getScoreboardReportLinks()) {
            // The non-short-circuit |= makes sure every child is visited, even after an earlier
            // child has already returned true.
            rc |= child.updateExternalDependencies(dependencyUpdates);
         }
      }
      // Update direct references
      if (layoutRef != null) {
         key = layoutRef;
         // The lookup depends on Reference's equals and hashCode, since the current reference
         // object is used as the map key.
         if (dependencyUpdates.containsKey(key)) {
            // The replacement goes through the setter, so layoutRef is marked modified and a
            // change event fires. The map value must be castable to a Layout reference.
            setLayoutRef(POType.Layout.cast(dependencyUpdates.get(key)));
            rc = true;
         }
      }
      if (participantRef != null) {
         key = participantRef;
         if (dependencyUpdates.containsKey(key)) {
            setParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
            rc = true;
         }
      }

      return rc;
   }

   protected String getServerSideValidatorClassName() {
      return "com.alvilin.server.core.validator.ScoreboardServerSideValidator";
   }

   // -------------------------------------
   // Property Methods
   // -------------------------------------

   public TWPropertyValidator getPropertyValidator(String propertyName) {
      // Each validator is created and configured once, then cached in its transient field.
      // propertyName must be non-null, because equals is called on it.
      if (propertyName.equals(PROPERTY_SCBD_ID)) {
         if (scoreboardIdValidator == null) {
            scoreboardIdValidator = new BigDecimalPropertyValidator();
            scoreboardIdValidator.setPropertyName(propertyName);
            scoreboardIdValidator.setModelObject(this);
         }
         return scoreboardIdValidator;
      } else if (propertyName.equals(PROPERTY_TITLE)) {
         if (titleValidator == null) {
            titleValidator = new StringPropertyValidator();
            titleValidator.setPropertyName(propertyName);
            titleValidator.setModelObject(this);
            // Titles are limited to 255 characters, the same limit used for cssOverride,
            // reportTitle and alertTitle below.
            titleValidator.setLength(255);
         }
         return titleValidator;
      } else if (propertyName.equals(PROPERTY_CSS_OVERRIDE)) {
         if (cssOverrideValidator == null) {
            cssOverrideValidator = new StringPropertyValidator();
            cssOverrideValidator.setPropertyName(propertyName);
            cssOverrideValidator.setModelObject(this);
            cssOverrideValidator.setLength(255);
         }
         return cssOverrideValidator;
      } else if (propertyName.equals(PROPERTY_ENABLED)) {
         if (enabledValidator == null) {
            enabledValidator = new BooleanPropertyValidator();
            enabledValidator.setPropertyName(propertyName);
            enabledValidator.setModelObject(this);
         }
         return enabledValidator;
      } else if (propertyName.equals(PROPERTY_REPORT_TITLE)) {
         if (reportTitleValidator == null) {
            reportTitleValidator = new StringPropertyValidator();
            reportTitleValidator.setPropertyName(propertyName);
            reportTitleValidator.setModelObject(this);
            reportTitleValidator.setLength(255);
         }
         return reportTitleValidator;
      } else if (propertyName.equals(PROPERTY_ALERT_TITLE)) {
         if (alertTitleValidator == null) {
            alertTitleValidator = new StringPropertyValidator();
            alertTitleValidator.setPropertyName(propertyName);
            alertTitleValidator.setModelObject(this);
            alertTitleValidator.setLength(255);
         }
         return alertTitleValidator;
      } else if (propertyName.equals(PROPERTY_NAME)) {
         if (nameValidator == null) {
            nameValidator = new StringPropertyValidator();
            nameValidator.setPropertyName(propertyName);
            nameValidator.setModelObject(this);
            // Names have a tighter limit of 64 characters.
            nameValidator.setLength(64);
         }
         return nameValidator;
      } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         if (descriptionValidator == null) {
            descriptionValidator = new StringPropertyValidator();
            descriptionValidator.setPropertyName(propertyName);
            descriptionValidator.setModelObject(this);
            // Descriptions allow up to 4000 characters; the GUID allows 128.
            descriptionValidator.setLength(4000);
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
      } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
         if (lastModifiedValidator == null) {
            lastModifiedValidator = new DatePropertyValidator();
            lastModifiedValidator.setPropertyName(propertyName);
            lastModifiedValidator.setModelObject(this);
         }
         return lastModifiedValidator;
      } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
         if (lastModifiedByUserIdValidator == null) {
            lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
            lastModifiedByUserIdValidator.setPropertyName(propertyName);
            lastModifiedByUserIdValidator.setModelObject(this);
         }
         return lastModifiedByUserIdValidator;
      } else {
         // Properties without a validator here, such as layoutRef, participantRef and versionId,
         // are left to the base class.
         return super.getPropertyValidator(propertyName);
      }
   }

   public Collection<String> getPropertyNames() {
      // The base collection is extended in place, so the base class must hand back a mutable
      // collection. This class's 14 names follow the base entries.
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_SCBD_ID);
      result.add(PROPERTY_TITLE);
      result.add(PROPERTY_LAYOUT_REF);
      result.add(PROPERTY_PARTICIPANT_REF);
      result.add(PROPERTY_CSS_OVERRIDE);
      result.add(PROPERTY_ENABLED);
      result.add(PROPERTY_REPORT_TITLE);
      result.add(PROPERTY_ALERT_TITLE);
      result.add(PROPERTY_NAME);
      result.add(PROPERTY_DESCRIPTION);
      result.add(PROPERTY_GUID);
      result.add(PROPERTY_VERSION_ID);
      result.add(PROPERTY_LAST_MODIFIED);
      result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
      return result;
   }

   public Object getPropertyValue(String propertyName) {
      if (propertyName.equals(PROPERTY_SCBD_ID)) {
         return scoreboardId;
      } else if (propertyName.equals(PROPERTY_TITLE)) {
         return title;
      } else if (propertyName.equals(PROPERTY_LAYOUT_REF)) {
         return layoutRef;
      } else if (propertyName.equals(PROPERTY_PARTICIPANT_REF)) {
         return participantRef;
      } else if (propertyName.equals(PROPERTY_CSS_OVERRIDE)) {
         return cssOverride;
      } else if (propertyName.equals(PROPERTY_ENABLED)) {
         // The primitive is boxed so callers always receive a Boolean.
         return (enabled ? (Boolean.TRUE) : (Boolean.FALSE));
      } else if (propertyName.equals(PROPERTY_REPORT_TITLE)) {
         return reportTitle;
      } else if (propertyName.equals(PROPERTY_ALERT_TITLE)) {
         return alertTitle;
      } else if (propertyName.equals(PROPERTY_NAME)) {
         return name;
      } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
         return description;
      } else if (propertyName.equals(PROPERTY_GUID)) {
         return guid;
      } else if (propertyName.equals(PROPERTY_VERSION_ID)) {
         return versionId;
      } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
         return lastModified;
      } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
         return lastModifiedByUserId;
      } else {
         // Names not handled here are passed to the base class, which decides the return value.
         return super.getPropertyValue(propertyName);
      }
   }

   public boolean setPropertyValue(String propertyName, Object propertyValue) {
      if (propertyName.equals(PROPERTY_SCBD_ID)) {
         // These are unchecked generic casts. A wrong object type fails with ClassCastException
         // here, but a wrong type parameter is not detected at runtime.
         setScoreboardId((ID<POType.Scoreboard>) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_TITLE)) {
         setTitle((String) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_LAYOUT_REF)) {
         setLayoutRef((Reference<POType.Layout>) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_PARTICIPANT_REF)) {
         setParticipantRef((Reference<POType.Participant>) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_CSS_OVERRIDE)) {
         setCssOverride((String) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_ENABLED)) {
         // The value for enabled must be a non-null Boolean; null fails when it is unboxed.
         setEnabled(((Boolean) propertyValue).booleanValue());
         return true;
      } else if (propertyName.equals(PROPERTY_REPORT_TITLE)) {
         setReportTitle((String) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_ALERT_TITLE)) {
         setAlertTitle((String) propertyValue);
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
      } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
         setLastModified((Timestamp) propertyValue);
         return true;
      } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
         setLastModifiedByUserId((ID<POType.User>) propertyValue);
         return true;
      } else {
         return super.setPropertyValue(propertyName, propertyValue);
      }
   }

   public boolean isLocallyModified() {
      // Returns true as soon as the base state or any one child reports a local change; the
      // remaining children are not checked.
      if (super.isLocallyModified()) {
         return true;
      }
      // check owned objects
      for (ScoreboardReportLink current : getScoreboardReportLinks()) {
         if (current.isLocallyModified()) {
            return true;
         }
      }
      return false;
   }

   public void prepareSave() {
      // The base class is prepared before the children.
      super.prepareSave();
      // now do owned objects
      for (ScoreboardReportLink current : getScoreboardReportLinks()) {
         current.prepareSave();
      }
   }

   public void clearLocalModificationState() {
      super.clearLocalModificationState();
      // now do all contained collections
      for (ScoreboardReportLink current : getScoreboardReportLinks()) {
         current.clearLocalModificationState();
      }
      // The change set is replaced only after all children have cleared theirs. Afterwards
      // isPropertyModified returns false for every property until the next change.
      changedProperties = CollectionsFactory.newHashSet();
   }

   protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
      super.firePropertyChange(propName, oldValue, newValue);
      // A property is marked whenever either value is null or the values differ. For example,
      // setTitle("A") when title is already "A" marks nothing, but setting null over null still
      // marks it. Nothing here ever unmarks a property.
      if (oldValue == null || newValue == null || !oldValue.equals(newValue)) {
         setPropertyModified(propName, true);
      }
   }

   protected void setPropertyModified(String property, boolean modified) {
      // The set is created on first use, so a property can be marked before
      // clearLocalModificationState has ever run.
      if (changedProperties == null) {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified) {
         changedProperties.add(property);
      } else {
         changedProperties.remove(property);
      }
   }

   public boolean isPropertyModified(String property) {
      // Returns false while changedProperties is still null.
      return changedProperties != null && changedProperties.contains(property);
   }

   public void setRecordStateRecursively(int recordState) {
      // The state passed to the base class is copied down the whole child tree.
      super.setRecordStateRecursively(recordState);
      // propagate to contained collections
      if (getScoreboardReportLinks() != null) {
         for (Iterator iterator = getScoreboardReportLinks().iterator(); iterator.hasNext();) {
            // Each child recurses into its own children.
            AbstractPO po = (ScoreboardReportLink) iterator.next();
            po.setRecordStateRecursively(recordState);
         }
      }
   }

   public void syncWithServer(Map updates) {
      // The base class syncs first, then each current child gets the same update map.
      super.syncWithServer(updates);
      // propagate to contained collections
      for (ScoreboardReportLink current : getScoreboardReportLinks()) {
         current.syncWithServer(updates);
      }

      // clear records as needed
      if (removed_ScoreboardReportLinks != null) {
         // Children recorded by removeScoreboardReportLink are given record state 2.
         for (ScoreboardReportLink current : removed_ScoreboardReportLinks) {
            current.setRecordState(2);
         }
         // The list is dropped so the same removed children are not processed again on the next
         // sync.
         removed_ScoreboardReportLinks = null;
      }
   }

   public ID<POType.Scoreboard> getScoreboardId() {
      return scoreboardId;
   }

   public void setScoreboardId(ID<POType.Scoreboard> newValue) {
      ID<POType.Scoreboard> oldValue = scoreboardId;
      scoreboardId = newValue;
      // The old value is captured before the assignment so the change event can compare old and
      // new. Every setter below follows this pattern.
      firePropertyChange(PROPERTY_SCBD_ID, oldValue, newValue);
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String newValue) {
      String oldValue = title;
      title = newValue;
      firePropertyChange(PROPERTY_TITLE, oldValue, newValue);
   }

   public Reference<POType.Layout> getLayoutRef() {
      return layoutRef;
   }

   public void setLayoutRef(Reference<POType.Layout> newValue) {
      Reference<POType.Layout> oldValue = layoutRef;
      layoutRef = newValue;
      firePropertyChange(PROPERTY_LAYOUT_REF, oldValue, newValue);
   }

   public Reference<POType.Participant> getParticipantRef() {
      return participantRef;
   }

   public void setParticipantRef(Reference<POType.Participant> newValue) {
      Reference<POType.Participant> oldValue = participantRef;
      participantRef = newValue;
      firePropertyChange(PROPERTY_PARTICIPANT_REF, oldValue, newValue);
   }

   public String getCssOverride() {
      return cssOverride;
   }

   public void setCssOverride(String newValue) {
      String oldValue = cssOverride;
      cssOverride = newValue;
      firePropertyChange(PROPERTY_CSS_OVERRIDE, oldValue, newValue);
   }

   public boolean getEnabled() {
      return enabled;
   }

   public void setEnabled(boolean newValue) {
      // The old value is boxed before the assignment. Boolean.equals then compares by value, so
      // setting the same value marks nothing.
      Boolean oldValue = enabled;
      enabled = newValue;
      firePropertyChange(PROPERTY_ENABLED, oldValue, enabled);
   }

   public String getReportTitle() {
      return reportTitle;
   }

   public void setReportTitle(String newValue) {
      String oldValue = reportTitle;
      reportTitle = newValue;
      firePropertyChange(PROPERTY_REPORT_TITLE, oldValue, newValue);
   }

   public String getAlertTitle() {
      return alertTitle;
   }

   public void setAlertTitle(String newValue) {
      String oldValue = alertTitle;
      alertTitle = newValue;
      firePropertyChange(PROPERTY_ALERT_TITLE, oldValue, newValue);
   }

   public String getName() {
      return name;
   }

   public void setName(String newValue) {
      // The base setter runs first, then this class's own name field is updated and its change is
      // fired.
      super.setName(newValue);
      String oldValue = name;
      name = newValue;
      firePropertyChange(PROPERTY_NAME, oldValue, newValue);
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String newValue) {
      String oldValue = description;
      description = newValue;
      firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
   }

   public String getGuid() {
      return guid;
   }

   public void setGuid(String newValue) {
      String oldValue = guid;
      guid = newValue;
      firePropertyChange(PROPERTY_GUID, oldValue, newValue);
   }

   public TWUUID getVersionId() {
      return versionId;
   }

   public void setVersionId(TWUUID newValue) {
      TWUUID oldValue = versionId;
      versionId = newValue;
      firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
   }

   public Timestamp getLastModified() {
      return lastModified;
   }

   public void setLastModified(Timestamp newValue) {
      Timestamp oldValue = lastModified;
      lastModified = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
   }

   public ID<POType.User> getLastModifiedByUserId() {
      return lastModifiedByUserId;
   }

   public void setLastModifiedByUserId(ID<POType.User> newValue) {
      ID<POType.User> oldValue = lastModifiedByUserId;
      lastModifiedByUserId = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
   }

   public List<ScoreboardReportLink> getScoreboardReportLinks() {
      if (ScoreboardReportLinks == null) {
         // Callers get the live list, created empty on first access, so they never receive null.
         // Changing it directly skips the added and removed events.
         ScoreboardReportLinks = CollectionsFactory.newArrayList();
      }
      return ScoreboardReportLinks;
   }

   public List<ScoreboardReportLink> getRemovedScoreboardReportLinks() {
      // Returns null if nothing has been removed since the last syncWithServer.
      return removed_ScoreboardReportLinks;
   }

   public ScoreboardReportLink addScoreboardReportLink() {
      // The new child is created with this object as its owner. The cast to Scoreboard fails if
      // the concrete class is anything else.
      ScoreboardReportLink result = new ScoreboardReportLink((Scoreboard) this);

      if (ScoreboardReportLinks == null) {
         ScoreboardReportLinks = CollectionsFactory.newArrayList();
      }
      ScoreboardReportLinks.add(result);
      result.setParent((Scoreboard) this);
      // The child takes over this object's current versioning context before the added event
      // fires.
      result.setVersioningContext(((Scoreboard) this).getVersioningContext());
      fireObjectAdded(result);

      return result;
   }

   public ScoreboardReportLink addScoreboardReportLink(ScoreboardReportLink result) {
      if (ScoreboardReportLinks == null) {
         ScoreboardReportLinks = CollectionsFactory.newArrayList();
      }
      // A child brought back from the removed list is given record state 3.
      if (removed_ScoreboardReportLinks != null && removed_ScoreboardReportLinks.remove(result)) {
         result.setRecordState(3);
      }
      // A child in record state 2 is switched, together with its descendants, to record state 1.
      // Unlike the no-argument overload, this method leaves the child's versioning context as it
      // is.
      if (result.getRecordState() == 2) {
         result.setRecordStateRecursively(1);
      }
      ScoreboardReportLinks.add(result);
      result.setParent((Scoreboard) this);
      fireObjectAdded(result);
      return result;
   }

   public void unlistScoreboardReportLink(ScoreboardReportLink obj) {
      if (ScoreboardReportLinks != null) {
         // Only detaches the child from the list. It is not added to the removed list, so
         // syncWithServer will not mark it. The removed event fires even if obj was not in the
         // list.
         ScoreboardReportLinks.remove(obj);
         fireObjectRemoved(obj);
      }
   }

   public void removeScoreboardReportLink(ScoreboardReportLink obj) {
      if (ScoreboardReportLinks != null) {
         // The child is recorded in the removed list even if it was not present in the active
         // list. syncWithServer later gives it record state 2.
         ScoreboardReportLinks.remove(obj);
         if (removed_ScoreboardReportLinks == null) {
            removed_ScoreboardReportLinks = new ArrayList<ScoreboardReportLink>();
         }
         removed_ScoreboardReportLinks.add(obj);
         fireObjectRemoved(obj);
      }
   }

   /**
    * The element name export writes and overlay reads for each child. toXML uses a different
    * element name for children.
    */
   public static final String TAG_SCBD_RPT_LINK = "scoreBoardReportLink";

   // -------------------------------------
   // Import/export
   // -------------------------------------

   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
      try {
         // scoreboardId is exported, but overlay does not read it back, so an imported object
         // keeps whatever id it already had.
         element.addContent(ExportImportUtil.exportToElement(TAG_SCBD_ID, getScoreboardId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_TITLE, getTitle()));
         element.addContent(ExportImportUtil.exportToElement(TAG_LAYOUT_REF, getLayoutRef()));
         element.addContent(ExportImportUtil.exportToElement(TAG_PARTICIPANT_REF, getParticipantRef()));
         element.addContent(ExportImportUtil.exportToElement(TAG_CSS_OVERRIDE, getCssOverride()));
         element.addContent(ExportImportUtil.exportToElement(TAG_ENABLED, getEnabled()));
         element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_TITLE, getReportTitle()));
         element.addContent(ExportImportUtil.exportToElement(TAG_ALERT_TITLE, getAlertTitle()));
         // The name is written as an attribute on the enclosing element rather than as a child
         // element.
         element.setAttribute(ATTR_NAME, getName());
         element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
         element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

         // Write out all collections
         for (ScoreboardReportLink current : getScoreboardReportLinks()) {
            // Each child gets its own element, filled by the child's export and then appended
            // after the scalar properties.
            Element newElement = new Element(TAG_SCBD_RPT_LINK);
            current.export(newElement, exportImportContext);
            element.addContent(newElement);
         }
      }
      catch (Exception e) {
         // Any failure, including runtime exceptions from the helpers, is wrapped into an
         // ExportImportException.
         throw ExportImportException.asExportImportException(e);
      }
   }

   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
      try {
         // Each value goes through its setter, so overlaid properties that differ from the current
         // values are marked modified and fire change events.
         setTitle(ExportImportUtil.getString(element, TAG_TITLE));
         // The layout reference is read from the located child element, while the participant
         // reference uses the helper form that takes the parent element and the tag name.
         setLayoutRef(ExportImportUtil.getReference(POType.Layout, ExportImportUtil.getChildElement(element, TAG_LAYOUT_REF)));
         setParticipantRef(ExportImportUtil.getReference(POType.Participant, element, TAG_PARTICIPANT_REF));
         setCssOverride(ExportImportUtil.getString(element, TAG_CSS_OVERRIDE));
         setEnabled(ExportImportUtil.getBoolean(element, TAG_ENABLED));
         setReportTitle(ExportImportUtil.getString(element, TAG_REPORT_TITLE));
         setAlertTitle(ExportImportUtil.getString(element, TAG_ALERT_TITLE));
         setName(ExportImportUtil.getString(element, ATTR_NAME));
         setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
         // The GUID read from the element replaces the one generated at construction.
         setGuid(ExportImportUtil.getString(element, TAG_GUID));

         // overlay contained collection for this object
         for (Element currentElement : (List<Element>) element.getChildren(TAG_SCBD_RPT_LINK)) {
            // Each child element creates a new child through addScoreboardReportLink(), so this
            // object's versioning context is set before the child is overlaid. Children already
            // present are kept, and the imported ones are appended after them.
            ScoreboardReportLink current = addScoreboardReportLink();
            current.overlay(currentElement, exportImportContext);
         }
      }
      catch (Exception e) {
         // Errors from this object or any child are converted the same way as in export.
         throw ExportImportException.asExportImportException(e);
      }
   }

   // -------------------------------------
   // XML serialization support
   // -------------------------------------

   public String toString() {
      StringBuilder buf = new StringBuilder();
      // Each entry shows the property name, whether it is modified, and its value. For example, a
      // changed title gives "title(true) = Weekly"; an unchanged one gives "title(false) =
      // Weekly".
      buf.append(PROPERTY_SCBD_ID + "(" + (isPropertyModified(PROPERTY_SCBD_ID)) + ") = " + scoreboardId);
      buf.append(", " + PROPERTY_TITLE + "(" + (isPropertyModified(PROPERTY_TITLE)) + ") = " + title);
      buf.append(", " + PROPERTY_LAYOUT_REF + "(" + (isPropertyModified(PROPERTY_LAYOUT_REF)) + ") = " + layoutRef);
      buf.append(", " + PROPERTY_PARTICIPANT_REF + "(" + (isPropertyModified(PROPERTY_PARTICIPANT_REF)) + ") = " + participantRef);
      buf.append(", " + PROPERTY_CSS_OVERRIDE + "(" + (isPropertyModified(PROPERTY_CSS_OVERRIDE)) + ") = " + cssOverride);
      buf.append(", " + PROPERTY_ENABLED + "(" + (isPropertyModified(PROPERTY_ENABLED)) + ") = " + enabled);
      buf.append(", " + PROPERTY_REPORT_TITLE + "(" + (isPropertyModified(PROPERTY_REPORT_TITLE)) + ") = " + reportTitle);
      buf.append(", " + PROPERTY_ALERT_TITLE + "(" + (isPropertyModified(PROPERTY_ALERT_TITLE)) + ") = " + alertTitle);
      buf.append(", " + PROPERTY_NAME + "(" + (isPropertyModified(PROPERTY_NAME)) + ") = " + name);
      buf.append(", " + PROPERTY_DESCRIPTION + "(" + (isPropertyModified(PROPERTY_DESCRIPTION)) + ") = " + description);
      buf.append(", " + PROPERTY_GUID + "(" + (isPropertyModified(PROPERTY_GUID)) + ") = " + guid);
      buf.append(", " + PROPERTY_VERSION_ID + "(" + (isPropertyModified(PROPERTY_VERSION_ID)) + ") = " + versionId);
      buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + (isPropertyModified(PROPERTY_LAST_MODIFIED)) + ") = " + lastModified);
      buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + (isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID)) + ") = " + lastModifiedByUserId);
      // The base class's description comes after this class's properties.
      buf.append(", " + super.toString());
      return buf.toString();
   }

   public void toXML(Element root) {
      // transform my own properties
      root.addContent(createElementWithContent(TAG_SCBD_ID, scoreboardId));
      root.addContent(createElementWithContent(TAG_TITLE, title));
      root.addContent(createElementWithContent(TAG_LAYOUT_REF, layoutRef));
      root.addContent(createElementWithContent(TAG_PARTICIPANT_REF, participantRef));
      root.addContent(createElementWithContent(TAG_CSS_OVERRIDE, cssOverride));
      root.addContent(createElementWithContent(TAG_ENABLED, enabled));
      root.addContent(createElementWithContent(TAG_REPORT_TITLE, reportTitle));
      root.addContent(createElementWithContent(TAG_ALERT_TITLE, alertTitle));
      root.addContent(createElementWithContent(TAG_NAME, name));
      root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
      root.addContent(createElementWithContent(TAG_GUID, guid));
      root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
      root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
      root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

      // transform any contained collections
      for (ScoreboardReportLink current : getScoreboardReportLinks()) {
         // Each child element is attached to root before the child fills it in.
         Element newElement = new Element("ScoreboardReportLink");
         root.addContent(newElement);
         current.toXML(newElement);
      }

      // The base class's elements are appended last, after the children.
      super.toXML(root);
   }

   // -------------------------------------
   // Clone support
   // -------------------------------------

   public AbstractPO clonePO() throws AlraNoException {
      Scoreboard cloning = new Scoreboard();
      // The versioning context is set first, before the setters below fire any change events on
      // the copy.
      cloning.setVersioningContext(getVersioningContext());
      // clone owned properties
      cloning.setTitle(this.title);
      cloning.setLayoutRef(this.layoutRef);
      cloning.setParticipantRef(this.participantRef);
      cloning.setCssOverride(this.cssOverride);
      cloning.setEnabled(this.enabled);
      cloning.setReportTitle(this.reportTitle);
      cloning.setAlertTitle(this.alertTitle);
      cloning.setName(this.name);
      cloning.setDescription(this.description);
      // The copy gets a new GUID; scoreboardId is not copied, so the clone has no id until one is
      // assigned.
      cloning.setGuid(GUID.generateGUID());
      cloning.setVersionId(this.versionId);
      cloning.setLastModified(this.lastModified);
      cloning.setLastModifiedByUserId(this.lastModifiedByUserId);

      // clone child objects
      cloning.ScoreboardReportLinks = CollectionsFactory.newArrayList();
      for (ScoreboardReportLink current : getScoreboardReportLinks()) {
         ScoreboardReportLink currentCloning = (ScoreboardReportLink) current.clonePO();
         // The parent field is assigned directly rather than through setParent.
         currentCloning.parent = cloning;
         cloning.ScoreboardReportLinks.add(currentCloning);
      }

      // The clone is put into record state 1 only after all of its children have been attached.
      cloning.setRecordState(1);
      return (cloning);
   }

}
