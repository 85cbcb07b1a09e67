/*
 * Models a persistent link between one Report and a tracking group reference, holding the link id,
 * the owning report id, a guid, a version id and last-modified data. Every typed setter routes
 * through firePropertyChange, which adds the property name to changedProperties unless old and new
 * values are both non-null and equal; clearLocalModificationState starts a fresh empty set.
 * Properties can also be read, written and validated by name through the PROPERTY_ constants, with
 * validators built lazily and cached. The tracking group reference is reported as this object's
 * dependency and can be swapped through updateExternalDependencies. export writes five tagged
 * values, overlay reads back the link id, tracking reference and guid, and toXML writes all seven.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportTGLink;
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
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract base whose concrete form is ReportTGLink, which clonePO instantiates and remove casts
 * this to when talking to the parent.
 */
public abstract class ReportTGLinkAutoGen
  extends AbstractPO<POType.ReportTGLink>
  implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{

	/**
	 * These names are the keys shared by getPropertyValue, setPropertyValue, getPropertyValidator
	 * and the changedProperties set, so renaming one changes the key in every one of those paths.
	 */
	public static final String PROPERTY_REPORT_TG_LINK_ID = "reportTGLinkId";
	public static final String PROPERTY_REPORT_ID = "reportId";
	public static final String PROPERTY_TRACKING_GROUP_REF = "trackingGroupRef";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * Each tag string equals its matching property name; they name the child elements read and
	 * written by export, overlay and toXML.
	 */
	public static final String TAG_REPORT_TG_LINK_ID = "reportTGLinkId";
	public static final String TAG_REPORT_ID = "reportId";
	public static final String TAG_TRACKING_GROUP_REF = "trackingGroupRef";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

  protected ID<POType.ReportTGLink> reportTGLinkId;
  /**
   * Validator fields are transient and stay null until getPropertyValidator first asks for them,
   * so a deserialized object rebuilds them on demand.
   */
  protected transient BigDecimalPropertyValidator reportTGLinkIdValidator;
  protected ID<POType.Report> reportId;
  protected transient BigDecimalPropertyValidator reportIdValidator;
  protected Reference<POType.TrackingGroup> trackingGroupRef;
  /**
   * Each new instance starts with a freshly generated guid; overlay and clonePO may replace it.
   */
  protected String guid = GUID.generateGUID();
  protected transient StringPropertyValidator guidValidator;
  protected TWUUID versionId;
  protected Timestamp lastModified;
  protected transient DatePropertyValidator lastModifiedValidator;
  protected ID<POType.User> lastModifiedByUserId;
  protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
  /**
   * Unlike the other state, versionSummaryId is package-private, has no property name, fires no
   * change event and is not written by export or toXML.
   */
  TWUUID versionSummaryId;
  /**
   * Null until the first setPropertyModified or clearLocalModificationState; isPropertyModified
   * treats null as nothing changed.
   */
  protected Set<String> changedProperties;
  protected Report parent;

  public ReportTGLinkAutoGen(){
    super();
  }

  /**
   * setParent goes through setReportId, so even with a null parent the reportId property is
   * recorded as modified (old null and new null do not count as equal in firePropertyChange).
   */
  public ReportTGLinkAutoGen(Report parent) {
    this();
    setParent(parent);
    
  }

  public Report getParent() {
    return parent;
  }

  /**
   * Keeps reportId in step with the parent object; a null parent clears reportId.
   */
  public void setParent(Report parent) {
    this.parent = parent;
    setReportId( parent==null ? null : parent.getId() );
  }

  /**
   * Prefers the live parent's id and falls back to the stored reportId only when no parent object
   * is attached.
   */
  public ID<POType.Report> getParentId() {
    return parent==null ? getReportId() : parent.getId();
  }


  /**
   * The generic id of this object is the reportTGLinkId property, so setId also fires a change for
   * that property.
   */
  public ID<POType.ReportTGLink> getId() {
		return getReportTGLinkId();
	}

  public void setId(ID<POType.ReportTGLink> newValue) {
  	setReportTGLinkId(newValue);
  }

  public void validate(Collection<ValidationError> validationErrors) {
  	super.validate( validationErrors );
}
  public void setVersioningContext(VersioningContext context) {
    super.setVersioningContext(context);
  }

  /**
   * Final and constant, so subclasses cannot report a different type.
   */
  public final POType getPOType() {
    return POType.ReportTGLink;
  }

	/**
	 * Plain accessors with no change tracking, unlike the property setters below.
	 */
	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}



  /**
   * Adds at most one dependency; the location is a prefix, so location "links/" gives the path
   * "links/trackingGroupRef". A null reference adds nothing.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
  	PODependency dependency;
  	if (this.trackingGroupRef != null) {
  		dependency = new PODependency(sourceId, location + "trackingGroupRef", this.trackingGroupRef);
  		dependencies.add(dependency);
  	}

  }

  /**
   * dependencyUpdates maps old references to new ones; when the current reference is a key it is
   * replaced through the setter, which also marks it modified. Returns true only when that
   * replacement happened.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
  	boolean updated = false;
  	Reference key;
		if (trackingGroupRef != null) {
			key = trackingGroupRef;
			if (dependencyUpdates.containsKey(key)) {
				setTrackingGroupRef(POType.TrackingGroup.cast(dependencyUpdates.get(key)));
				updated = true;
			}
		}


  	return updated;
  }
	/**
	 * Returns the same cached validator for repeated calls on one property; trackingGroupRef,
	 * versionId and unknown names fall through to the superclass. The guid validator is given a
	 * length of 128.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		if (propertyName.equals(PROPERTY_REPORT_TG_LINK_ID)) {
			if (reportTGLinkIdValidator == null) {
				reportTGLinkIdValidator = new BigDecimalPropertyValidator();
				reportTGLinkIdValidator.setPropertyName(propertyName);
				reportTGLinkIdValidator.setModelObject(this);
			}
			return reportTGLinkIdValidator;
		}
		if (propertyName.equals(PROPERTY_REPORT_ID)) {
			if (reportIdValidator == null) {
				reportIdValidator = new BigDecimalPropertyValidator();
				reportIdValidator.setPropertyName(propertyName);
				reportIdValidator.setModelObject(this);
			}
			return reportIdValidator;
		}

		if (propertyName.equals(PROPERTY_GUID)) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			if (lastModifiedValidator == null) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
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
	 * Appends this class's seven names to the collection returned by the superclass, so the result
	 * depends on that collection accepting additions.
	 */
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_REPORT_TG_LINK_ID);
		result.add(PROPERTY_REPORT_ID);
		result.add(PROPERTY_TRACKING_GROUP_REF);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}


	/**
	 * Returns raw field values without going through getters; names not listed here are looked up
	 * by the superclass.
	 */
	public Object getPropertyValue(String propertyName) {
		if (propertyName.equals(PROPERTY_REPORT_TG_LINK_ID)) {
			return reportTGLinkId;
		}
		if (propertyName.equals(PROPERTY_REPORT_ID)) {
			return reportId;
		}
		if (propertyName.equals(PROPERTY_TRACKING_GROUP_REF)) {
			return trackingGroupRef;
		}
		if (propertyName.equals(PROPERTY_GUID)) {
			return guid;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID)) {
			return versionId;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			return lastModified;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			return lastModifiedByUserId;
		}
		return super.getPropertyValue(propertyName);
	}

  /**
   * Casts are unchecked, so a value of the wrong type for a known name fails with
   * ClassCastException; known names return true after calling the typed setter, so change tracking
   * applies.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if (propertyName.equals(PROPERTY_REPORT_TG_LINK_ID)) {
			setReportTGLinkId( (ID<POType.ReportTGLink>)propertyValue );
			return true;
		}
		if (propertyName.equals(PROPERTY_REPORT_ID)) {
			setReportId( (ID<POType.Report>)propertyValue );
			return true;
		}
		if (propertyName.equals(PROPERTY_TRACKING_GROUP_REF)) {
			setTrackingGroupRef( (Reference<POType.TrackingGroup>)propertyValue );
			return true;
		}
		if (propertyName.equals(PROPERTY_GUID)) {
			setGuid( (String)propertyValue );
			return true;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID)) {
			setVersionId( (TWUUID)propertyValue );
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			setLastModified( (Timestamp)propertyValue );
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId( (ID<POType.User>)propertyValue );
			return true;
		}
    return super.setPropertyValue( propertyName, propertyValue );
  }

	/**
	 * This method clears the properties that would be set by getters and setters in this PO.
	 */
	public void clearLocalModificationState() {
		// Assigns a new empty set instead of clearing the old one, so any earlier reference to the
		// old set keeps its contents.
		super.clearLocalModificationState();
		changedProperties = CollectionsFactory.newHashSet();
	}



	/**
	 * If overriding, be sure to call super implementation last so that changedProperties
	 * are not set prematurely
	 */
	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// The superclass is notified first, then the property is marked. For example null to null
		// or "a" to null counts as modified, while "a" to an equal "a" does not; this path only
		// ever adds names, never removes them.
		super.firePropertyChange(propName, oldValue, newValue);
		boolean isModified = true;
		if (oldValue != null && newValue != null) {
			if (oldValue.equals(newValue)) {
				isModified = false;
			}
		}
		if (isModified) {
			setPropertyModified(propName, true);
		}
	}
	/**
	 * Keeps track of which properties have been changed since the PO was created or
	 * the last time its modification state was cleared.
	 * @param property One of the constants defined by this class
	 * @param modified If true, the property was changed; if false, the property has not been changed or a change was reverted.
	 */
	protected void setPropertyModified(String property, boolean modified) {
		// Creates the set lazily so marking works even before clearLocalModificationState has run.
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
	 * Determines whether the specified property has been changed since the PO was created or
	 * the last time its modification state was cleared.
	 * @param property One of the constants defined by this class
	 * @return true if the property has been changed; false otherwise
	 */
	public boolean isPropertyModified(String property) {
		if (changedProperties != null) {
			return changedProperties.contains(property);
		}
		return false;
	}


	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}

	/**
	 * Requires a non-null parent. A record in state 1 is only unlisted from the parent; any other
	 * state is first set to 2 and then handed to the parent's removal method.
	 */
	public void remove() {
		if (getRecordState() == 1) {
			parent.unlistReportTGLink((ReportTGLink)this);
		} else {
			setRecordState(2);
			parent.removeReportTGLink((ReportTGLink)this);
		}
	}

  /**
   * After the superclass applies server updates, reportId is refreshed from the parent and record
   * state reset to 0; with no parent both steps are skipped.
   */
  public void syncWithServer(Map updates) {
    super.syncWithServer(updates);

		if ( parent != null )
		{
		    setReportId( parent.getId() );
		    setRecordState( 0 );
		}
  }

	public ID<POType.ReportTGLink> getReportTGLinkId() {
		return reportTGLinkId;
	}
	/**
	 * Each setter below follows one order: capture the old value, assign, then fire the change, so
	 * listeners and change tracking see the stored new value.
	 */
	public void setReportTGLinkId(ID<POType.ReportTGLink> newValue) {
		ID<POType.ReportTGLink> oldValue = reportTGLinkId;
		reportTGLinkId = newValue;
		firePropertyChange(PROPERTY_REPORT_TG_LINK_ID, oldValue, newValue);
	}
	public ID<POType.Report> getReportId() {
		return reportId;
	}
	public void setReportId(ID<POType.Report> newValue) {
		ID<POType.Report> oldValue = reportId;
		reportId = newValue;
		firePropertyChange(PROPERTY_REPORT_ID, oldValue, newValue);
	}
	public Reference<POType.TrackingGroup> getTrackingGroupRef() {
		return trackingGroupRef;
	}
	public void setTrackingGroupRef(Reference<POType.TrackingGroup> newValue) {
		Reference<POType.TrackingGroup> oldValue = trackingGroupRef;
		trackingGroupRef = newValue;
		firePropertyChange(PROPERTY_TRACKING_GROUP_REF, oldValue, newValue);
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

    // exp/imp
  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
     try {
       element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_TG_LINK_ID, getReportTGLinkId()));
       element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_ID, getReportId()));
       element.addContent(ExportImportUtil.exportToElement(TAG_TRACKING_GROUP_REF, getTrackingGroupRef()));
       element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
       element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
    } catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  };

  // exp/imp
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    // A missing link id tag leaves the current id unchanged, while the tracking reference is
    // always overwritten from the element. reportId and versionId are not read here.
    try {
       ID<POType.ReportTGLink> subPOId = ExportImportUtil.getID(POType.ReportTGLink, element,TAG_REPORT_TG_LINK_ID);
       if (subPOId != null) {
           setReportTGLinkId(subPOId);
       }
       setTrackingGroupRef(ExportImportUtil.getReference(POType.TrackingGroup, ExportImportUtil.getChildElement(element, TAG_TRACKING_GROUP_REF)));
      // A missing guid tag yields a brand-new guid rather than keeping the current one.
      if (element.getChild(TAG_GUID)==null) setGuid(GUID.generateGUID()); // no guid in the element, so generate a new one
      else setGuid(ExportImportUtil.getString(element, TAG_GUID));
    } catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  };

	/**
	 * Each entry shows the modified flag in parentheses, for example "guid(true) = ...", followed
	 * by the superclass text.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("reportTGLinkId(" + isPropertyModified(PROPERTY_REPORT_TG_LINK_ID) + ") = " + reportTGLinkId);
		buf.append(", reportId(" + isPropertyModified(PROPERTY_REPORT_ID) + ") = " + reportId);
		buf.append(", trackingGroupRef(" + isPropertyModified(PROPERTY_TRACKING_GROUP_REF) + ") = " + trackingGroupRef);
		buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

  /**
   * Unlike export, writes all seven properties, then lets the superclass append its own elements.
   */
  public void toXML(org.jdom.Element root) {
    root.addContent(createElementWithContent(TAG_REPORT_TG_LINK_ID, reportTGLinkId));
    root.addContent(createElementWithContent(TAG_REPORT_ID, reportId));
    root.addContent(createElementWithContent(TAG_TRACKING_GROUP_REF, trackingGroupRef));
    root.addContent(createElementWithContent(TAG_GUID, guid));
    root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
    root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
    super.toXML(root);
  }


  /**
   * The copy has no parent, so its reportId is null, and no link id is copied. It gets a new guid
   * and record state 1; because every setter fires changes, the copied properties are marked
   * modified on the clone.
   */
  public com.alvilin.client.persistence.common.AbstractPO clonePO() throws com.alvilin.core.AlraNoException {
    ReportTGLink cloning = new ReportTGLink(null);
    cloning.setVersioningContext(getVersioningContext());
    cloning.setTrackingGroupRef(trackingGroupRef);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(versionId);
    cloning.setLastModified(lastModified);
    cloning.setLastModifiedByUserId(lastModifiedByUserId);
    cloning.setRecordState(1);
    return cloning;
  }


	/**
	 * Static function object that maps a link to its parent report id via getParentId, so it works
	 * whether or not a parent object is attached.
	 */
	public static final UnaryFunction<ReportTGLinkAutoGen,ID<POType.Report>,RuntimeException> getParentIdFunction = new UnaryFunction<ReportTGLinkAutoGen,ID<POType.Report>,RuntimeException>() {
		public ID<POType.Report> execute(ReportTGLinkAutoGen po) {
			return po.getParentId();
		}
  };


}
