/*
 * Holds one coach button's persisted state: an id, the owning coach's id, a sequence number, an
 * end-state id, four display flags, label, hint, text, metadata, an expression, a GUID, a version
 * id and last-modified data. Every setter goes through firePropertyChange, which records changed
 * property names in changedProperties until clearLocalModificationState resets the set. Generic
 * callers use the string-keyed trio getPropertyNames, getPropertyValue and setPropertyValue, and
 * get lazily built validators from getPropertyValidator. The parent Coach link keeps coachId in
 * step and receives the button on remove(). export/overlay and toXML turn the state into JDOM
 * child elements, and clonePO builds an unattached copy with a new GUID.
 */
package com.alvilin.component.coach.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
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
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract base of CoachButton; remove() and clonePO cast or construct CoachButton, so the
 * concrete type must be that subclass. The PROPERTY_ names key the generic property accessors and
 * the change set, while the TAG_ names are the XML child element names; each pair currently holds
 * the same text.
 */
public abstract class CoachButtonAutoGen extends AbstractPO<POType.Component.CoachButton> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
   public static final String PROPERTY_COACH_BUTTON_ID = "coachButtonId";
   public static final String PROPERTY_COACH_ID = "coachId";
   public static final String PROPERTY_SEQ = "seq";
   public static final String PROPERTY_END_STATE_ID = "endStateId";
   public static final String PROPERTY_IS_SPECIAL = "isSpecial";
   public static final String PROPERTY_IS_DISPLAYED = "isDisplayed";
   public static final String PROPERTY_BUTTON_LABEL = "buttonLabel";
   public static final String PROPERTY_BUTTON_HINT = "buttonHint";
   public static final String PROPERTY_BUTTON_TEXT = "buttonText";
   public static final String PROPERTY_IS_CHECK_BOX_VISIBLE = "isCheckBoxVisible";
   public static final String PROPERTY_IS_UNCHECK_ALLOWED = "isUncheckAllowed";
   public static final String PROPERTY_META_DATA = "metaData";
   public static final String PROPERTY_BUTTON_EXPRESSION = "buttonExpression";
   public static final String PROPERTY_GUID = "guid";
   public static final String PROPERTY_VERSION_ID = "versionId";
   public static final String PROPERTY_LAST_MODIFIED = "lastModified";
   public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   public static final String TAG_COACH_BUTTON_ID = "coachButtonId";
   public static final String TAG_COACH_ID = "coachId";
   public static final String TAG_SEQ = "seq";
   public static final String TAG_END_STATE_ID = "endStateId";
   public static final String TAG_IS_SPECIAL = "isSpecial";
   public static final String TAG_IS_DISPLAYED = "isDisplayed";
   public static final String TAG_BUTTON_LABEL = "buttonLabel";
   public static final String TAG_BUTTON_HINT = "buttonHint";
   public static final String TAG_BUTTON_TEXT = "buttonText";
   public static final String TAG_IS_CHECK_BOX_VISIBLE = "isCheckBoxVisible";
   public static final String TAG_IS_UNCHECK_ALLOWED = "isUncheckAllowed";
   public static final String TAG_META_DATA = "metaData";
   public static final String TAG_BUTTON_EXPRESSION = "buttonExpression";
   public static final String TAG_GUID = "guid";
   public static final String TAG_VERSION_ID = "versionId";
   public static final String TAG_LAST_MODIFIED = "lastModified";
   public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
   /**
    * Own id, read and written through getId/setId as well as its own accessors. overlay only
    * replaces it when the element carries one.
    */
   protected ID<POType.Component.CoachButton> coachButtonId;

   /**
    * Validator fields are transient and built on first request in getPropertyValidator, so after
    * deserialization they are null and are simply rebuilt.
    */
   protected transient BigDecimalPropertyValidator coachButtonIdValidator;
   /**
    * Owning coach's id, kept in step with parent by setParent and syncWithServer. overlay never
    * reads it from XML.
    */
   protected ID<POType.Component.Coach> coachId;

   protected transient BigDecimalPropertyValidator coachIdValidator;
   /**
    * Sequence as a BigDecimal; the change check uses equals, so 1.0 and 1.00 count as different
    * values.
    */
   protected BigDecimal seq;

   protected transient BigDecimalPropertyValidator seqValidator;
   protected String endStateId;

   protected transient StringPropertyValidator endStateIdValidator;
   protected boolean isSpecial;

   protected transient BooleanPropertyValidator isSpecialValidator;
   protected boolean isDisplayed;

   protected transient BooleanPropertyValidator isDisplayedValidator;
   protected String buttonLabel;

   protected transient StringPropertyValidator buttonLabelValidator;
   protected String buttonHint;

   protected transient StringPropertyValidator buttonHintValidator;
   protected String buttonText;

   protected transient StringPropertyValidator buttonTextValidator;
   protected boolean isCheckBoxVisible;

   protected transient BooleanPropertyValidator isCheckBoxVisibleValidator;
   protected boolean isUncheckAllowed;

   protected transient BooleanPropertyValidator isUncheckAllowedValidator;
   protected String metaData;

   protected transient StringPropertyValidator metaDataValidator;
   protected String buttonExpression;

   protected transient StringPropertyValidator buttonExpressionValidator;
   /**
    * A fresh GUID is assigned at construction by the field initializer, not the setter, so it is
    * not marked as modified. overlay and clonePO replace it.
    */
   protected String guid = GUID.generateGUID();

   protected transient StringPropertyValidator guidValidator;
   /**
    * No validator is created for versionId; getPropertyValidator passes that name on to the
    * superclass.
    */
   protected TWUUID versionId;
   protected Timestamp lastModified;

   protected transient DatePropertyValidator lastModifiedValidator;
   protected ID<POType.User> lastModifiedByUserId;

   protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
   /**
    * Package-private and outside the property machinery: it is absent from getPropertyNames, has
    * no change tracking, and neither export, toXML nor clonePO carries it.
    */
   TWUUID versionSummaryId;
   /**
    * Names of properties changed since the last clearLocalModificationState. It may be null until
    * the first change, and isPropertyModified treats null as empty.
    */
   protected Set<String> changedProperties;

   /**
    * Live owning coach; it may be null, and getParentId then falls back to the stored coachId.
    */
   protected Coach parent;
/**
 * Wraps getParentId as a function object so callers can pass it where a UnaryFunction is expected;
 * it throws nothing checked.
 */
public static final UnaryFunction<CoachButtonAutoGen, ID<POType.Component.Coach>, RuntimeException> getParentIdFunction = new UnaryFunction<CoachButtonAutoGen, ID<POType.Component.Coach>, RuntimeException>()
   {
      public ID<POType.Component.Coach> execute(CoachButtonAutoGen po)
      {
         return po.getParentId();
      }
   };
   public CoachButtonAutoGen()
   {
   }

   /**
    * Because setParent fires a coachId change from null, a button built with a parent starts with
    * coachId already marked as modified.
    */
   public CoachButtonAutoGen(Coach parent)
   {
      this();
      setParent(parent);
   }

   public Coach getParent()
   {
      return parent;
   }

   /**
    * Also rewrites coachId: a null parent clears it, otherwise it takes parent.getId() as it is at
    * this moment, so a later id change on the parent is only picked up by getParentId or
    * syncWithServer.
    */
   public void setParent(Coach parent)
   {
      this.parent = parent;
      setCoachId(null == parent ? null : parent.getId());
   }

   /**
    * Prefers the live parent's current id over the stored coachId, so the answer stays right when
    * the parent's id is assigned after this button was attached.
    */
   public ID<POType.Component.Coach> getParentId()
   {
      return (null == parent ? getCoachId() : parent.getId());
   }

   /**
    * The generic id is the coachButtonId; setId goes through its setter, so the change is tracked.
    */
   public ID<POType.Component.CoachButton> getId()
   {
      return getCoachButtonId();
   }

   public void setId(ID<POType.Component.CoachButton> newValue)
   {
      setCoachButtonId(newValue);
   }

   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
   }

   public void setVersioningContext(VersioningContext context)
   {
      super.setVersioningContext(context);
   }

   public final POType getPOType()
   {
      return POType.Component.CoachButton;
   }

   public final TWUUID getVersionSummaryId()
   {
      return versionSummaryId;
   }

   public final void setVersionSummaryId(TWUUID versionSummaryId)
   {
      this.versionSummaryId = versionSummaryId;
   }

   /**
    * Reports no dependencies; the list passed in is left untouched.
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
   {
   }

   /**
    * Returns false without looking at the update map.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      return false;
   }

   /**
    * Compares literal names that match the PROPERTY_ constants and builds each validator once,
    * tagged with the name and this object, then caches it in its transient field. String
    * validators get length limits: 128 for endStateId and guid, 64 for buttonLabel and
    * buttonExpression, 255 for buttonHint and 4000 for buttonText. metaData gets a string
    * validator with no length set. Unmatched names, versionId among them, go to the superclass. A
    * null propertyName fails on the first equals call.
    */
   public TWPropertyValidator getPropertyValidator(String propertyName)
   {
      if (propertyName.equals("coachButtonId"))
      {
         if (this.coachButtonIdValidator == null)
         {
            this.coachButtonIdValidator = new BigDecimalPropertyValidator();
            this.coachButtonIdValidator.setPropertyName(propertyName);
            this.coachButtonIdValidator.setModelObject(this);
         }
         return this.coachButtonIdValidator;
      }
      if (propertyName.equals("coachId"))
      {
         if (this.coachIdValidator == null)
         {
            this.coachIdValidator = new BigDecimalPropertyValidator();
            this.coachIdValidator.setPropertyName(propertyName);
            this.coachIdValidator.setModelObject(this);
         }
         return this.coachIdValidator;
      }
      if (propertyName.equals("seq"))
      {
         if (this.seqValidator == null)
         {
            this.seqValidator = new BigDecimalPropertyValidator();
            this.seqValidator.setPropertyName(propertyName);
            this.seqValidator.setModelObject(this);
         }
         return this.seqValidator;
      }
      if (propertyName.equals("endStateId"))
      {
         if (this.endStateIdValidator == null)
         {
            this.endStateIdValidator = new StringPropertyValidator();
            this.endStateIdValidator.setPropertyName(propertyName);
            this.endStateIdValidator.setModelObject(this);
            this.endStateIdValidator.setLength(128);
         }
         return this.endStateIdValidator;
      }
      if (propertyName.equals("isSpecial"))
      {
         if (this.isSpecialValidator == null)
         {
            this.isSpecialValidator = new BooleanPropertyValidator();
            this.isSpecialValidator.setPropertyName(propertyName);
            this.isSpecialValidator.setModelObject(this);
         }
         return this.isSpecialValidator;
      }
      if (propertyName.equals("isDisplayed"))
      {
         if (this.isDisplayedValidator == null)
         {
            this.isDisplayedValidator = new BooleanPropertyValidator();
            this.isDisplayedValidator.setPropertyName(propertyName);
            this.isDisplayedValidator.setModelObject(this);
         }
         return this.isDisplayedValidator;
      }
      if (propertyName.equals("buttonLabel"))
      {
         if (this.buttonLabelValidator == null)
         {
            this.buttonLabelValidator = new StringPropertyValidator();
            this.buttonLabelValidator.setPropertyName(propertyName);
            this.buttonLabelValidator.setModelObject(this);
            this.buttonLabelValidator.setLength(64);
         }
         return this.buttonLabelValidator;
      }
      if (propertyName.equals("buttonHint"))
      {
         if (this.buttonHintValidator == null)
         {
            this.buttonHintValidator = new StringPropertyValidator();
            this.buttonHintValidator.setPropertyName(propertyName);
            this.buttonHintValidator.setModelObject(this);
            this.buttonHintValidator.setLength(255);
         }
         return this.buttonHintValidator;
      }
      if (propertyName.equals("buttonText"))
      {
         if (this.buttonTextValidator == null)
         {
            this.buttonTextValidator = new StringPropertyValidator();
            this.buttonTextValidator.setPropertyName(propertyName);
            this.buttonTextValidator.setModelObject(this);
            this.buttonTextValidator.setLength(4000);
         }
         return this.buttonTextValidator;
      }
      if (propertyName.equals("isCheckBoxVisible"))
      {
         if (this.isCheckBoxVisibleValidator == null)
         {
            this.isCheckBoxVisibleValidator = new BooleanPropertyValidator();
            this.isCheckBoxVisibleValidator.setPropertyName(propertyName);
            this.isCheckBoxVisibleValidator.setModelObject(this);
         }
         return this.isCheckBoxVisibleValidator;
      }
      if (propertyName.equals("isUncheckAllowed"))
      {
         if (this.isUncheckAllowedValidator == null)
         {
            this.isUncheckAllowedValidator = new BooleanPropertyValidator();
            this.isUncheckAllowedValidator.setPropertyName(propertyName);
            this.isUncheckAllowedValidator.setModelObject(this);
         }
         return this.isUncheckAllowedValidator;
      }
      if (propertyName.equals("metaData"))
      {
         if (this.metaDataValidator == null)
         {
            this.metaDataValidator = new StringPropertyValidator();
            this.metaDataValidator.setPropertyName(propertyName);
            this.metaDataValidator.setModelObject(this);
         }
         return this.metaDataValidator;
      }
      if (propertyName.equals("buttonExpression"))
      {
         if (this.buttonExpressionValidator == null)
         {
            this.buttonExpressionValidator = new StringPropertyValidator();
            this.buttonExpressionValidator.setPropertyName(propertyName);
            this.buttonExpressionValidator.setModelObject(this);
            this.buttonExpressionValidator.setLength(64);
         }
         return this.buttonExpressionValidator;
      }
      if (propertyName.equals("guid"))
      {
         if (this.guidValidator == null)
         {
            this.guidValidator = new StringPropertyValidator();
            this.guidValidator.setPropertyName(propertyName);
            this.guidValidator.setModelObject(this);
            this.guidValidator.setLength(128);
         }
         return this.guidValidator;
      }
      if (propertyName.equals("lastModified"))
      {
         if (this.lastModifiedValidator == null)
         {
            this.lastModifiedValidator = new DatePropertyValidator();
            this.lastModifiedValidator.setPropertyName(propertyName);
            this.lastModifiedValidator.setModelObject(this);
         }
         return this.lastModifiedValidator;
      }
      if (propertyName.equals("lastModifiedByUserId"))
      {
         if (this.lastModifiedByUserIdValidator == null)
         {
            this.lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
            this.lastModifiedByUserIdValidator.setPropertyName(propertyName);
            this.lastModifiedByUserIdValidator.setModelObject(this);
         }
         return this.lastModifiedByUserIdValidator;
      }
      return super.getPropertyValidator(propertyName);
   }

   /**
    * Adds the 17 names of this type to whatever collection the superclass returns, in field order,
    * and relies on that collection accepting additions.
    */
   public Collection<String> getPropertyNames()
   {
      Collection<String> result = super.getPropertyNames();
      result.add(PROPERTY_COACH_BUTTON_ID);
      result.add(PROPERTY_COACH_ID);
      result.add(PROPERTY_SEQ);
      result.add(PROPERTY_END_STATE_ID);
      result.add(PROPERTY_IS_SPECIAL);
      result.add(PROPERTY_IS_DISPLAYED);
      result.add(PROPERTY_BUTTON_LABEL);
      result.add(PROPERTY_BUTTON_HINT);
      result.add(PROPERTY_BUTTON_TEXT);
      result.add(PROPERTY_IS_CHECK_BOX_VISIBLE);
      result.add(PROPERTY_IS_UNCHECK_ALLOWED);
      result.add(PROPERTY_META_DATA);
      result.add(PROPERTY_BUTTON_EXPRESSION);
      result.add(PROPERTY_GUID);
      result.add(PROPERTY_VERSION_ID);
      result.add(PROPERTY_LAST_MODIFIED);
      result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
      return result;
   }

   /**
    * Boolean fields come back boxed as Boolean.TRUE or Boolean.FALSE, and every other field is
    * returned as stored, null included. Names not matched here are answered by the superclass.
    */
   public Object getPropertyValue(String propertyName)
   {
      if (propertyName.equals(PROPERTY_COACH_BUTTON_ID))
         return this.coachButtonId;
      if (propertyName.equals(PROPERTY_COACH_ID))
         return this.coachId;
      if (propertyName.equals(PROPERTY_SEQ))
         return this.seq;
      if (propertyName.equals(PROPERTY_END_STATE_ID))
         return this.endStateId;
      if (propertyName.equals(PROPERTY_IS_SPECIAL))
         return this.isSpecial ? Boolean.TRUE : Boolean.FALSE;
      if (propertyName.equals(PROPERTY_IS_DISPLAYED))
         return this.isDisplayed ? Boolean.TRUE : Boolean.FALSE;
      if (propertyName.equals(PROPERTY_BUTTON_LABEL))
         return this.buttonLabel;
      if (propertyName.equals(PROPERTY_BUTTON_HINT))
         return this.buttonHint;
      if (propertyName.equals(PROPERTY_BUTTON_TEXT))
         return this.buttonText;
      if (propertyName.equals(PROPERTY_IS_CHECK_BOX_VISIBLE))
         return this.isCheckBoxVisible ? Boolean.TRUE : Boolean.FALSE;
      if (propertyName.equals(PROPERTY_IS_UNCHECK_ALLOWED))
         return this.isUncheckAllowed ? Boolean.TRUE : Boolean.FALSE;
      if (propertyName.equals(PROPERTY_META_DATA))
         return this.metaData;
      if (propertyName.equals(PROPERTY_BUTTON_EXPRESSION))
         return this.buttonExpression;
      if (propertyName.equals(PROPERTY_GUID))
         return this.guid;
      if (propertyName.equals(PROPERTY_VERSION_ID))
         return this.versionId;
      if (propertyName.equals(PROPERTY_LAST_MODIFIED))
         return this.lastModified;
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
         return this.lastModifiedByUserId;
      return super.getPropertyValue(propertyName);
   }

   /**
    * Returns true once a name matched here and its setter ran, which means the change is tracked
    * like any direct set. The value is cast to the field's type, so a wrong type throws
    * ClassCastException. For the four boolean properties a null value fails when unboxed into the
    * boolean setter. Unknown names go to the superclass.
    */
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      if (propertyName.equals(PROPERTY_COACH_BUTTON_ID))
      {
         setCoachButtonId((ID<POType.Component.CoachButton>) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_COACH_ID))
      {
         setCoachId((ID<POType.Component.Coach>) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_SEQ))
      {
         setSeq((BigDecimal) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_END_STATE_ID))
      {
         setEndStateId((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_IS_SPECIAL))
      {
         setIsSpecial((Boolean) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_IS_DISPLAYED))
      {
         setIsDisplayed((Boolean) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_BUTTON_LABEL))
      {
         setButtonLabel((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_BUTTON_HINT))
      {
         setButtonHint((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_BUTTON_TEXT))
      {
         setButtonText((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_IS_CHECK_BOX_VISIBLE))
      {
         setIsCheckBoxVisible((Boolean) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_IS_UNCHECK_ALLOWED))
      {
         setIsUncheckAllowed((Boolean) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_META_DATA))
      {
         setMetaData((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_BUTTON_EXPRESSION))
      {
         setButtonExpression((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_GUID))
      {
         setGuid((String) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_VERSION_ID))
      {
         setVersionId((TWUUID) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED))
      {
         setLastModified((Timestamp) propertyValue);
         return true;
      }
      if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
      {
         setLastModifiedByUserId((ID<POType.User>) propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   /**
    * Replaces the change set with a new empty one, so every isPropertyModified call returns false
    * until the next change.
    */
   public void clearLocalModificationState()
   {
      super.clearLocalModificationState();
      changedProperties = CollectionsFactory.newHashSet();
   }

   /**
    * The superclass is told about every call, but a property is only marked when the values differ
    * or either side is null. For example, setSeq(new BigDecimal("5")) when seq is already 5 marks
    * nothing, while setting endStateId from null to null still marks it.
    */
   protected void firePropertyChange(String propName, Object oldValue, Object newValue)
   {
      super.firePropertyChange(propName, oldValue, newValue);
      if (oldValue != null && newValue != null && oldValue.equals(newValue))
         return; // Do nothing if the values are equal.
      setPropertyModified(propName, true);
   }

   /**
    * Creates the set on first use; false removes the name, so a property can be unmarked without
    * clearing the others.
    */
   protected void setPropertyModified(String property, boolean modified)
   {
      if (changedProperties == null)
      {
         changedProperties = CollectionsFactory.newHashSet();
      }
      if (modified)
         changedProperties.add(property);
      else
         changedProperties.remove(property);
   }

   public boolean isPropertyModified(String property)
   {
      return changedProperties != null && changedProperties.contains(property);
   }

   public void setRecordStateRecursively(int newState)
   {
      super.setRecordStateRecursively(newState);
   }

   /**
    * Both branches hand this button to the parent, so a parent must be set. In record state 1, the
    * state clonePO gives a fresh copy, the parent only unlists it. Otherwise the state becomes 2
    * before the parent's removeCoachButton runs.
    */
   public void remove()
   {
      if (getRecordState() == 1)
      {
         parent.unlistCoachButton((CoachButton)this);
      }
      else
      {
         setRecordState(2);
         parent.removeCoachButton((CoachButton)this);
      }
   }

  /**
   * After the superclass applies the server updates, coachId is refreshed from the attached
   * parent, whose id may have been set in the same sync, and the record state goes to 0. With no
   * parent, neither step happens.
   */
  public void syncWithServer(Map updates)
  {
     super.syncWithServer(updates);
     if (parent != null)
     {
        setCoachId(parent.getId());
        setRecordState(0);
     }
  }

   public ID<POType.Component.CoachButton> getCoachButtonId()
   {
      return this.coachButtonId;
   }

   /**
    * The old value is read before the field is overwritten so the change event carries both. The
    * same read, write, fire order repeats in every setter below.
    */
   public void setCoachButtonId(ID<POType.Component.CoachButton> newValue)
   {
      ID oldValue = this.coachButtonId;
      this.coachButtonId = newValue;
      firePropertyChange(PROPERTY_COACH_BUTTON_ID, oldValue, newValue);
   }
   public ID<POType.Component.Coach> getCoachId()
   {
      return this.coachId;
   }

   public void setCoachId(ID<POType.Component.Coach> newValue)
   {
      ID oldValue = this.coachId;
      this.coachId = newValue;
      firePropertyChange(PROPERTY_COACH_ID, oldValue, newValue);
   }
   public BigDecimal getSeq()
   {
      return this.seq;
   }

   public void setSeq(BigDecimal newValue)
   {
      BigDecimal oldValue = this.seq;
      this.seq = newValue;
      firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
   }
   public String getEndStateId()
   {
      return this.endStateId;
   }

   public void setEndStateId(String newValue)
   {
      String oldValue = this.endStateId;
      this.endStateId = newValue;
      firePropertyChange(PROPERTY_END_STATE_ID, oldValue, newValue);
   }
   public boolean getIsSpecial()
   {
      return this.isSpecial;
   }

   /**
    * Boxing the old value and passing the updated field lets firePropertyChange compare with
    * equals, so setting true when already true leaves isSpecial unmarked. The other three boolean
    * setters work the same way.
    */
   public void setIsSpecial(boolean newValue)
   {
      Boolean oldValue = this.isSpecial;
      this.isSpecial = newValue;
      firePropertyChange(PROPERTY_IS_SPECIAL, oldValue, this.isSpecial);
   }
   public boolean getIsDisplayed()
   {
      return this.isDisplayed;
   }

   public void setIsDisplayed(boolean newValue)
   {
      Boolean oldValue = this.isDisplayed;
      this.isDisplayed = newValue;
      firePropertyChange(PROPERTY_IS_DISPLAYED, oldValue, this.isDisplayed);
   }
   public String getButtonLabel()
   {
      return this.buttonLabel;
   }

   public void setButtonLabel(String newValue)
   {
      String oldValue = this.buttonLabel;
      this.buttonLabel = newValue;
      firePropertyChange(PROPERTY_BUTTON_LABEL, oldValue, newValue);
   }
   public String getButtonHint()
   {
      return this.buttonHint;
   }

   public void setButtonHint(String newValue)
   {
      String oldValue = this.buttonHint;
      this.buttonHint = newValue;
      firePropertyChange(PROPERTY_BUTTON_HINT, oldValue, newValue);
   }
   public String getButtonText()
   {
      return this.buttonText;
   }

   public void setButtonText(String newValue)
   {
      String oldValue = this.buttonText;
      this.buttonText = newValue;
      firePropertyChange(PROPERTY_BUTTON_TEXT, oldValue, newValue);
   }
   public boolean getIsCheckBoxVisible()
   {
      return this.isCheckBoxVisible;
   }

   public void setIsCheckBoxVisible(boolean newValue)
   {
      Boolean oldValue = this.isCheckBoxVisible;
      this.isCheckBoxVisible = newValue;
      firePropertyChange(PROPERTY_IS_CHECK_BOX_VISIBLE, oldValue, this.isCheckBoxVisible);
   }
   public boolean getIsUncheckAllowed()
   {
      return this.isUncheckAllowed;
   }

   public void setIsUncheckAllowed(boolean newValue)
   {
      Boolean oldValue = this.isUncheckAllowed;
      this.isUncheckAllowed = newValue;
      firePropertyChange(PROPERTY_IS_UNCHECK_ALLOWED, oldValue, this.isUncheckAllowed);
   }
   public String getMetaData()
   {
      return this.metaData;
   }

   public void setMetaData(String newValue)
   {
      String oldValue = this.metaData;
      this.metaData = newValue;
      firePropertyChange(PROPERTY_META_DATA, oldValue, newValue);
   }
   public String getButtonExpression()
   {
      return this.buttonExpression;
   }

   public void setButtonExpression(String newValue)
   {
      String oldValue = this.buttonExpression;
      this.buttonExpression = newValue;
      firePropertyChange(PROPERTY_BUTTON_EXPRESSION, oldValue, newValue);
   }
   public String getGuid()
   {
      return this.guid;
   }

   /**
    * Fires a change like the other setters; overlay and clonePO both go through it, so a replaced
    * GUID shows as modified.
    */
   public void setGuid(String newValue)
   {
      String oldValue = this.guid;
      this.guid = newValue;
      firePropertyChange(PROPERTY_GUID, oldValue, newValue);
   }
   public TWUUID getVersionId()
   {
      return this.versionId;
   }

   public void setVersionId(TWUUID newValue)
   {
      TWUUID oldValue = this.versionId;
      this.versionId = newValue;
      firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
   }
   public Timestamp getLastModified()
   {
      return this.lastModified;
   }

   public void setLastModified(Timestamp newValue)
   {
      Timestamp oldValue = this.lastModified;
      this.lastModified = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
   }
   public ID<POType.User> getLastModifiedByUserId()
   {
      return this.lastModifiedByUserId;
   }

   public void setLastModifiedByUserId(ID<POType.User> newValue)
   {
      ID oldValue = this.lastModifiedByUserId;
      this.lastModifiedByUserId = newValue;
      firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
   }
   /**
    * Appends one child element per property in field order, 15 in all, using the getters.
    * lastModified and lastModifiedByUserId are not written. Any exception, including runtime ones,
    * is rethrown as an ExportImportException.
    */
   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         element.addContent(ExportImportUtil.exportToElement(TAG_COACH_BUTTON_ID, getCoachButtonId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_COACH_ID, getCoachId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
         element.addContent(ExportImportUtil.exportToElement(TAG_END_STATE_ID, getEndStateId()));
         element.addContent(ExportImportUtil.exportToElement(TAG_IS_SPECIAL, getIsSpecial()));
         element.addContent(ExportImportUtil.exportToElement(TAG_IS_DISPLAYED, getIsDisplayed()));
         element.addContent(ExportImportUtil.exportToElement(TAG_BUTTON_LABEL, getButtonLabel()));
         element.addContent(ExportImportUtil.exportToElement(TAG_BUTTON_HINT, getButtonHint()));
         element.addContent(ExportImportUtil.exportToElement(TAG_BUTTON_TEXT, getButtonText()));
         element.addContent(ExportImportUtil.exportToElement(TAG_IS_CHECK_BOX_VISIBLE, getIsCheckBoxVisible()));
         element.addContent(ExportImportUtil.exportToElement(TAG_IS_UNCHECK_ALLOWED, getIsUncheckAllowed()));
         element.addContent(ExportImportUtil.exportToElement(TAG_META_DATA, getMetaData()));
         element.addContent(ExportImportUtil.exportToElement(TAG_BUTTON_EXPRESSION, getButtonExpression()));
         element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
         element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

         //NOTE leaving 'last modified' out of the export
      }
      catch (Exception e)
      {
         throw ExportImportException.asExportImportException(e);
      }
   }

   /**
    * Reads back the tags export wrote, except coachId, which follows the parent, and versionId.
    * Every setter fires a change, so overlaid properties are marked as modified.
    */
   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      try
      {
         // The id is taken only when the element has one, so overlaying onto an existing button
         // without an id tag keeps its current id.
         ID<POType.Component.CoachButton> subPOId = ExportImportUtil.getID(POType.Component.CoachButton, element, TAG_COACH_BUTTON_ID);
         if (subPOId != null)
         {
            setCoachButtonId(subPOId);
         }
         setSeq(ExportImportUtil.getBigDecimal(element, TAG_SEQ));
         setEndStateId(ExportImportUtil.getString(element, TAG_END_STATE_ID));
         setIsSpecial(ExportImportUtil.getBoolean(element, TAG_IS_SPECIAL));
         setIsDisplayed(ExportImportUtil.getBoolean(element, TAG_IS_DISPLAYED));
         setButtonLabel(ExportImportUtil.getString(element, TAG_BUTTON_LABEL));
         setButtonHint(ExportImportUtil.getString(element, TAG_BUTTON_HINT));
         setButtonText(ExportImportUtil.getString(element, TAG_BUTTON_TEXT));
         setIsCheckBoxVisible(ExportImportUtil.getBoolean(element, TAG_IS_CHECK_BOX_VISIBLE));
         setIsUncheckAllowed(ExportImportUtil.getBoolean(element, TAG_IS_UNCHECK_ALLOWED));
         setMetaData(ExportImportUtil.getString(element, TAG_META_DATA));
         setButtonExpression(ExportImportUtil.getString(element, TAG_BUTTON_EXPRESSION));
         // An element with no guid child gets a new GUID rather than null, so every overlaid
         // button ends up with one. A present but empty child is read as given.
         if (element.getChild(TAG_GUID) == null)
         {
            setGuid(GUID.generateGUID());
         }
         else
         {
            setGuid(ExportImportUtil.getString(element, TAG_GUID));
         }

         //NOTE leaving 'last modified' out of the import
      }
      catch (Exception e)
      {
         // Wraps every failure, such as parse errors or failed casts in the setters, into the
         // single exception type this method declares.
         throw ExportImportException.asExportImportException(e);
      }
   }

   /**
    * Lists each property as name(modified) = value, for example seq(true) = 3, using the tracked
    * change set, then appends the superclass's text.
    */
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      buf.append(PROPERTY_COACH_BUTTON_ID + "(" + this.isPropertyModified("coachButtonId") + ") = " + this.coachButtonId);
      buf.append(", " + PROPERTY_COACH_ID + "(" + this.isPropertyModified("coachId") + ") = " + this.coachId);
      buf.append(", " + PROPERTY_SEQ + "(" + this.isPropertyModified("seq") + ") = " + this.seq);
      buf.append(", " + PROPERTY_END_STATE_ID + "(" + this.isPropertyModified("endStateId") + ") = " + this.endStateId);
      buf.append(", " + PROPERTY_IS_SPECIAL + "(" + this.isPropertyModified("isSpecial") + ") = " + this.isSpecial);
      buf.append(", " + PROPERTY_IS_DISPLAYED + "(" + this.isPropertyModified("isDisplayed") + ") = " + this.isDisplayed);
      buf.append(", " + PROPERTY_BUTTON_LABEL + "(" + this.isPropertyModified("buttonLabel") + ") = " + this.buttonLabel);
      buf.append(", " + PROPERTY_BUTTON_HINT + "(" + this.isPropertyModified("buttonHint") + ") = " + this.buttonHint);
      buf.append(", " + PROPERTY_BUTTON_TEXT + "(" + this.isPropertyModified("buttonText") + ") = " + this.buttonText);
      buf.append(", " + PROPERTY_IS_CHECK_BOX_VISIBLE + "(" + this.isPropertyModified("isCheckBoxVisible") + ") = " + this.isCheckBoxVisible);
      buf.append(", " + PROPERTY_IS_UNCHECK_ALLOWED + "(" + this.isPropertyModified("isUncheckAllowed") + ") = " + this.isUncheckAllowed);
      buf.append(", " + PROPERTY_META_DATA + "(" + this.isPropertyModified("metaData") + ") = " + this.metaData);
      buf.append(", " + PROPERTY_BUTTON_EXPRESSION + "(" + this.isPropertyModified("buttonExpression") + ") = " + this.buttonExpression);
      buf.append(", " + PROPERTY_GUID + "(" + this.isPropertyModified("guid") + ") = " + this.guid);
      buf.append(", " + PROPERTY_VERSION_ID + "(" + this.isPropertyModified("versionId") + ") = " + this.versionId);
      buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + this.isPropertyModified("lastModified") + ") = " + this.lastModified);
      buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + this.isPropertyModified("lastModifiedByUserId") + ") = " + this.lastModifiedByUserId);

      buf.append(", " + super.toString());
      return buf.toString();
   }

   /**
    * Unlike export, this writes all 17 fields straight from the fields, lastModified and
    * lastModifiedByUserId included, and lets the superclass append its own elements last.
    */
   public void toXML(Element root)
   {
      root.addContent(createElementWithContent(TAG_COACH_BUTTON_ID, this.coachButtonId));
      root.addContent(createElementWithContent(TAG_COACH_ID, this.coachId));
      root.addContent(createElementWithContent(TAG_SEQ, this.seq));
      root.addContent(createElementWithContent(TAG_END_STATE_ID, this.endStateId));
      root.addContent(createElementWithContent(TAG_IS_SPECIAL, this.isSpecial));
      root.addContent(createElementWithContent(TAG_IS_DISPLAYED, this.isDisplayed));
      root.addContent(createElementWithContent(TAG_BUTTON_LABEL, this.buttonLabel));
      root.addContent(createElementWithContent(TAG_BUTTON_HINT, this.buttonHint));
      root.addContent(createElementWithContent(TAG_BUTTON_TEXT, this.buttonText));
      root.addContent(createElementWithContent(TAG_IS_CHECK_BOX_VISIBLE, this.isCheckBoxVisible));
      root.addContent(createElementWithContent(TAG_IS_UNCHECK_ALLOWED, this.isUncheckAllowed));
      root.addContent(createElementWithContent(TAG_META_DATA, this.metaData));
      root.addContent(createElementWithContent(TAG_BUTTON_EXPRESSION, this.buttonExpression));
      root.addContent(createElementWithContent(TAG_GUID, this.guid));
      root.addContent(createElementWithContent(TAG_VERSION_ID, this.versionId));
      root.addContent(createElementWithContent(TAG_LAST_MODIFIED, this.lastModified));
      root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, this.lastModifiedByUserId));
      super.toXML(root);
   }

  /**
   * The copy starts with no parent, so its coachId is null, and it gets no coachButtonId, so the
   * parent or a later save must assign both. It shares the source's versioning context, gets a new
   * GUID instead of the source's, and copies versionId and the last-modified data. It is left in
   * record state 1, the state in which remove() only unlists it from its parent. versionSummaryId
   * and the change set are not copied; the copy's own setters mark every property they set.
   */
  public AbstractPO clonePO() throws AlraNoException
  {
     CoachButton cloning = new CoachButton(null);
     cloning.setVersioningContext(this.getVersioningContext());
     cloning.setSeq(this.seq);
     cloning.setEndStateId(this.endStateId);
     cloning.setIsSpecial(this.isSpecial);
     cloning.setIsDisplayed(this.isDisplayed);
     cloning.setButtonLabel(this.buttonLabel);
     cloning.setButtonHint(this.buttonHint);
     cloning.setButtonText(this.buttonText);
     cloning.setIsCheckBoxVisible(this.isCheckBoxVisible);
     cloning.setIsUncheckAllowed(this.isUncheckAllowed);
     cloning.setMetaData(this.metaData);
     cloning.setButtonExpression(this.buttonExpression);
     cloning.setGuid(GUID.generateGUID());
     cloning.setVersionId(this.versionId);
     cloning.setLastModified(this.lastModified);
     cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
     cloning.setRecordState(1);
     return cloning;
  }
}
