/*
 * Holds the persistent state of a report: a set of scalar properties plus six child lists
 * (datasources, pages, charts, variables, TG links and Epv links). It walks that tree for
 * validation, versioning, dependency lookup, save preparation, server sync, XML export and import,
 * and deep copying. Every property setter goes through firePropertyChange, which records changed
 * property names in a set that isPropertyModified and toString read and
 * clearLocalModificationState resets. Each child list is created lazily by its getter. A child
 * dropped through a remove method waits in a matching removed_ list until syncWithServer gives it
 * record state 2 and discards that list.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportEpvLink;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.ReportTGLink;
import com.alvilin.client.persistence.ReportVariable;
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
 * Abstract base whose concrete type is Report, which is why methods here cast this to Report when
 * handing a parent to children. The add methods link each child back to this object as its parent.
 * Most operations that cover the whole tree call the superclass first and then visit the six lists
 * in one fixed order: datasources, pages, charts, variables, TG links, Epv links.
 */
public abstract class ReportAutoGen extends AbstractLibraryPO<POType.Report> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
	/**
	 * The generic ID accessor reads the same field as getReportId.
	 */
	public ID<POType.Report> getId()
	{
		return getReportId();
	}

	/**
	 * Goes through setReportId, so changing the id also marks reportId as modified.
	 */
	public void setId(ID<POType.Report> newValue)
	{
		setReportId(newValue);
	}

	/**
	 * Collects errors instead of throwing. The superclass adds its errors first, then every child
	 * in every list appends to the same collection. The caller therefore gets one combined list,
	 * grouped in the fixed child order.
	 */
	public void validate(Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
		if (getReportDatasources() != null)
			for (Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
			{
				TWModelObject child = (TWModelObject)iterator.next();
				child.validate(validationErrors);
			}

		if (getReportPages() != null)
			for (Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
			{
				TWModelObject child = (TWModelObject)iterator.next();
				child.validate(validationErrors);
			}

		if (getReportCharts() != null)
			for (Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
			{
				TWModelObject child = (TWModelObject)iterator.next();
				child.validate(validationErrors);
			}

		if (getReportVariables() != null)
			for (Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
			{
				TWModelObject child = (TWModelObject)iterator.next();
				child.validate(validationErrors);
			}

		if (getReportTGLinks() != null)
			for (Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
			{
				TWModelObject child = (TWModelObject)iterator.next();
				child.validate(validationErrors);
			}

		if (getReportEpvLinks() != null)
			for (Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
			{
				TWModelObject child = (TWModelObject)iterator.next();
				child.validate(validationErrors);
			}

	}

	/**
	 * Stores the context on this object through the superclass, then pushes it down to each child
	 * already in the lists. Children created later by the no-argument add methods read it back
	 * from getVersioningContext when they are created.
	 */
	public void setVersioningContext(VersioningContext context)
	{
		super.setVersioningContext(context);
		if (getReportDatasources() != null)
			for (Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
			{
				ReportDatasource child = (ReportDatasource)iterator.next();
				child.setVersioningContext(context);
			}

		if (getReportPages() != null)
			for (Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
			{
				ReportPage child = (ReportPage)iterator.next();
				child.setVersioningContext(context);
			}

		if (getReportCharts() != null)
			for (Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
			{
				ReportChart child = (ReportChart)iterator.next();
				child.setVersioningContext(context);
			}

		if (getReportVariables() != null)
			for (Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
			{
				ReportVariable child = (ReportVariable)iterator.next();
				child.setVersioningContext(context);
			}

		if (getReportTGLinks() != null)
			for (Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
			{
				ReportTGLink child = (ReportTGLink)iterator.next();
				child.setVersioningContext(context);
			}

		if (getReportEpvLinks() != null)
			for (Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
			{
				ReportEpvLink child = (ReportEpvLink)iterator.next();
				child.setVersioningContext(context);
			}

	}

	/**
	 * Starts a dependency walk rooted at this report. The report id is passed down as the source
	 * id and the location path starts empty, so the report's own participant reference is reported
	 * at the location "participantRef".
	 */
	public List<PODependency> getExternalDependencies()
	{
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(reportId, "", ret);
		return ret;
	}

	/**
	 * Final, so every subclass reports the Report type.
	 */
	public final POType getPOType()
	{
		return POType.Report;
	}

	/**
	 * Plain accessor with no change event: unlike the other properties, versionSummaryId is not
	 * tracked in changedProperties and is not listed by getPropertyNames.
	 */
	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * Builds a slash-separated path for each child by appending its kind and external id to the
	 * incoming location, then lets the child add its own dependencies under that path. For
	 * example, a page whose external id string is P, reached from the empty root location,
	 * searches under "reportPage:P/". The report's own participant reference is checked last, at
	 * the unchanged location followed by "participantRef".
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
	{
		if (getReportDatasources() != null)
			for (Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
			{
				ReportDatasource child = (ReportDatasource)iterator.next();
				// The trailing slash lets the child append its own segments directly, giving
				// nested paths such as "reportPage:P/participantRef" when a child adds at that
				// level.
				String newlocation = location + "reportDatasource:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}

		if (getReportPages() != null)
			for (Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
			{
				ReportPage child = (ReportPage)iterator.next();
				String newlocation = location + "reportPage:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}

		if (getReportCharts() != null)
			for (Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
			{
				ReportChart child = (ReportChart)iterator.next();
				String newlocation = location + "reportChart:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}

		if (getReportVariables() != null)
			for (Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
			{
				ReportVariable child = (ReportVariable)iterator.next();
				String newlocation = location + "reportVariable:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}

		if (getReportTGLinks() != null)
			for (Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
			{
				ReportTGLink child = (ReportTGLink)iterator.next();
				String newlocation = location + "reportTGLink:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}

		if (getReportEpvLinks() != null)
			for (Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
			{
				ReportEpvLink child = (ReportEpvLink)iterator.next();
				String newlocation = location + "reportEpvLink:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}

		// A null reference means no participant, so no dependency is recorded for it.
		if (participantRef != null)
		{
			com.alvilin.client.persistence.common.PODependency dependency = new PODependency(sourceId, location + "participantRef", participantRef);
			dependencies.add(dependency);
		}
	}

	/**
	 * Applies a map from old to new references to every child and to the participant reference,
	 * and returns true if anything changed anywhere in the tree. The |= operator does not
	 * short-circuit, so every child is still visited after one has reported a change.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		boolean rc = false;
		if (getReportDatasources() != null)
			for (Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
			{
				ReportDatasource child = (ReportDatasource)iterator.next();
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}

		if (getReportPages() != null)
			for (Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
			{
				ReportPage child = (ReportPage)iterator.next();
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}

		if (getReportCharts() != null)
			for (Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
			{
				ReportChart child = (ReportChart)iterator.next();
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}

		if (getReportVariables() != null)
			for (Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
			{
				ReportVariable child = (ReportVariable)iterator.next();
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}

		if (getReportTGLinks() != null)
			for (Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
			{
				ReportTGLink child = (ReportTGLink)iterator.next();
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}

		if (getReportEpvLinks() != null)
			for (Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
			{
				ReportEpvLink child = (ReportEpvLink)iterator.next();
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}

		if (participantRef != null)
		{
			Reference key = participantRef;
			// Only an exact key match triggers replacement. The new reference is cast to the
			// participant type before it is stored, and the setter marks participantRef as
			// modified.
			if (dependencyUpdates.containsKey(key))
			{
				setParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}
		return rc;
	}

	/**
	 * The validator is named as a string, so this client class has no compile-time link to it.
	 */
	protected String getServerSideValidatorClassName()
	{
		return "com.alvilin.server.core.validator.ReportServerSideValidator";
	}

	/**
	 * Returns one cached validator per property, built on first request and bound to this object
	 * and the property name. Names with no case here, such as participantRef, securityGroup and
	 * versionId, go to the superclass. The validator fields are transient, so a deserialized
	 * object starts without them and rebuilds them here on demand.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if (propertyName.equals(PROPERTY_REPORT_ID))
		{
			if (reportIdValidator == null)
			{
				reportIdValidator = new BigDecimalPropertyValidator();
				reportIdValidator.setPropertyName(propertyName);
				reportIdValidator.setModelObject(this);
			}
			return reportIdValidator;
		}
		if (propertyName.equals(PROPERTY_DEFAULT_START_PAGE_ID))
		{
			if (defaultStartPageIdValidator == null)
			{
				defaultStartPageIdValidator = new BigDecimalPropertyValidator();
				defaultStartPageIdValidator.setPropertyName(propertyName);
				defaultStartPageIdValidator.setModelObject(this);
			}
			return defaultStartPageIdValidator;
		}
		if (propertyName.equals(PROPERTY_NAME))
		{
			if (nameValidator == null)
			{
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				// Length limits differ per text field: 64 for the name, 4000 for the description
				// and 128 for the guid.
				nameValidator.setLength(64);
			}
			return nameValidator;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION))
		{
			if (descriptionValidator == null)
			{
				descriptionValidator = new StringPropertyValidator();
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
				guidValidator = new StringPropertyValidator();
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
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			if (lastModifiedByUserIdValidator == null)
			{
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}
		else
		{
			// The else belongs only to the last test, but every earlier branch returns, so any
			// unmatched name ends up here.
			return super.getPropertyValidator(propertyName);
		}
	}

	/**
	 * Adds this level's ten property names to the collection the superclass returns and hands back
	 * that same collection. The superclass result must therefore accept additions.
	 */
	public Collection<String> getPropertyNames()
	{
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_REPORT_ID);
		result.add(PROPERTY_DEFAULT_START_PAGE_ID);
		result.add(PROPERTY_PARTICIPANT_REF);
		result.add(PROPERTY_SECURITY_GROUP);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**
	 * Plain field reads by name with no change tracking. Names not matched here are resolved by
	 * the superclass, which also decides what an unknown name yields.
	 */
	public Object getPropertyValue(String propertyName)
	{
		if (propertyName.equals(PROPERTY_REPORT_ID))
		{
			return reportId;
		}
		if (propertyName.equals(PROPERTY_DEFAULT_START_PAGE_ID))
		{
			return defaultStartPageId;
		}
		if (propertyName.equals(PROPERTY_PARTICIPANT_REF))
		{
			return participantRef;
		}
		if (propertyName.equals(PROPERTY_SECURITY_GROUP))
		{
			return securityGroup;
		}
		if (propertyName.equals(PROPERTY_NAME))
		{
			return name;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION))
		{
			return description;
		}
		if (propertyName.equals(PROPERTY_GUID))
		{
			return guid;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			return versionId;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			return lastModified;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			return lastModifiedByUserId;
		}
		else
		{
			return super.getPropertyValue(propertyName);
		}
	}

	/**
	 * Routes each known name through its typed setter so the change is recorded, and returns true
	 * to signal that the name was handled. The value is cast to the field's type, so passing, for
	 * example, a String for reportId fails with a ClassCastException before the field changes.
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue)
	{
		if (propertyName.equals(PROPERTY_REPORT_ID))
		{
			setReportId((ID)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_DEFAULT_START_PAGE_ID))
		{
			setDefaultStartPageId((ID)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_PARTICIPANT_REF))
		{
			setParticipantRef((Reference)propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_SECURITY_GROUP))
		{
			setSecurityGroup((String)propertyValue);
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
			setLastModifiedByUserId((ID)propertyValue);
			return true;
		}
		else
		{
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

	/**
	 * True if this object or any child in any list reports local changes. It checks this object
	 * first, then the lists in their usual order, and returns at the first hit. The list getters
	 * create empty lists on demand, so these loops can iterate without null checks.
	 */
	public boolean isLocallyModified()
	{
		if (super.isLocallyModified())
		{
			return true;
		}
		else
		{
			for(Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
			{
				ReportDatasource current = (ReportDatasource)iterator.next();
				if (((AbstractPO)current).isLocallyModified())
					return true;
			}

			for(Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
			{
				ReportPage current = (ReportPage)iterator.next();
				if (((AbstractPO)current).isLocallyModified())
					return true;
			}

			for(Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
			{
				ReportChart current = (ReportChart)iterator.next();
				if (((AbstractPO)current).isLocallyModified())
					return true;
			}

			for(Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
			{
				ReportVariable current = (ReportVariable)iterator.next();
				if (((AbstractPO)current).isLocallyModified())
					return true;
			}

			for(Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
			{
				ReportTGLink current = (ReportTGLink)iterator.next();
				if (((AbstractPO)current).isLocallyModified())
					return true;
			}

			for(Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
			{
				ReportEpvLink current = (ReportEpvLink)iterator.next();
				if (((AbstractPO)current).isLocallyModified())
					return true;
			}

			return false;
		}
	}

	/**
	 * The superclass prepares this object before each child in each list is prepared, in the fixed
	 * list order.
	 */
	public void prepareSave()
	{
		super.prepareSave();
		for(Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
		{
			ReportDatasource current = (ReportDatasource)iterator.next();
			((AbstractPO)current).prepareSave();
		}

		for(Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
		{
			ReportPage current = (ReportPage)iterator.next();
			((AbstractPO)current).prepareSave();
		}

		for(Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
		{
			ReportChart current = (ReportChart)iterator.next();
			((AbstractPO)current).prepareSave();
		}

		for(Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
		{
			ReportVariable current = (ReportVariable)iterator.next();
			((AbstractPO)current).prepareSave();
		}

		for(Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
		{
			ReportTGLink current = (ReportTGLink)iterator.next();
			((AbstractPO)current).prepareSave();
		}

		for(Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
		{
			ReportEpvLink current = (ReportEpvLink)iterator.next();
			((AbstractPO)current).prepareSave();
		}

	}

	/**
	 * Clears the modification state of the whole tree. A new empty changedProperties set is then
	 * started, so isPropertyModified returns false for every property until the next setter call.
	 */
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		for(Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
		{
			ReportDatasource current = (ReportDatasource)iterator.next();
			((AbstractPO)current).clearLocalModificationState();
		}

		for(Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
		{
			ReportPage current = (ReportPage)iterator.next();
			((AbstractPO)current).clearLocalModificationState();
		}

		for(Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
		{
			ReportChart current = (ReportChart)iterator.next();
			((AbstractPO)current).clearLocalModificationState();
		}

		for(Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
		{
			ReportVariable current = (ReportVariable)iterator.next();
			((AbstractPO)current).clearLocalModificationState();
		}

		for(Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
		{
			ReportTGLink current = (ReportTGLink)iterator.next();
			((AbstractPO)current).clearLocalModificationState();
		}

		for(Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
		{
			ReportEpvLink current = (ReportEpvLink)iterator.next();
			((AbstractPO)current).clearLocalModificationState();
		}

		changedProperties = CollectionsFactory.newHashSet();
	}

	/**
	 * Records a property as changed unless both values are non-null and equal. Setting "a" over
	 * "a" is skipped, but setting null over null, or any value over null, still marks the
	 * property, because the equality test only runs when both sides are non-null. The superclass
	 * is notified first in every case.
	 */
	protected void firePropertyChange(String propName, Object oldValue, Object newValue)
	{
		super.firePropertyChange(propName, oldValue, newValue);
		if (oldValue != null && newValue != null && oldValue.equals(newValue))
		{
			return;
		}
		else
		{
			setPropertyModified(propName, true);
			return;
		}
	}

	/**
	 * The set is created on first use, so isPropertyModified must also cope with a null set.
	 * Passing false removes the name, which has no effect if it was never marked.
	 */
	protected void setPropertyModified(String property, boolean modified)
	{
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

	/**
	 * Returns false for every property while no change has been recorded, because the set may not
	 * exist yet.
	 */
	public boolean isPropertyModified(String property)
	{
		return changedProperties != null && changedProperties.contains(property);
	}

	/**
	 * Applies the state to this object through the superclass, then to every child in every list,
	 * and each child recurses in turn.
	 */
	public void setRecordStateRecursively(int newState)
	{
		super.setRecordStateRecursively(newState);
		if (getReportDatasources() != null)
			for (Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
			{
				AbstractPO po = (ReportDatasource)iterator.next();
				po.setRecordStateRecursively(newState);
			}

		if (getReportPages() != null)
			for (Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
			{
				AbstractPO po = (ReportPage)iterator.next();
				po.setRecordStateRecursively(newState);
			}

		if (getReportCharts() != null)
			for (Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
			{
				AbstractPO po = (ReportChart)iterator.next();
				po.setRecordStateRecursively(newState);
			}

		if (getReportVariables() != null)
			for (Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
			{
				AbstractPO po = (ReportVariable)iterator.next();
				po.setRecordStateRecursively(newState);
			}

		if (getReportTGLinks() != null)
			for (Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
			{
				AbstractPO po = (ReportTGLink)iterator.next();
				po.setRecordStateRecursively(newState);
			}

		if (getReportEpvLinks() != null)
			for (Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
			{
				AbstractPO po = (ReportEpvLink)iterator.next();
				po.setRecordStateRecursively(newState);
			}

	}

	/**
	 * For each child kind, first syncs the live children with the server updates, then gives every
	 * child in that kind's removed list record state 2 and drops the list. Removals are therefore
	 * remembered only until the next sync, and a child re-added after a sync is no longer found in
	 * a removed list.
	 */
	public void syncWithServer(Map updates)
	{
		super.syncWithServer(updates);
		for(Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
		{
			ReportDatasource current = (ReportDatasource)iterator.next();
			((AbstractPO)current).syncWithServer(updates);
		}

		if (removed_reportDatasources != null)
		{
			for(Iterator iterator = removed_reportDatasources.iterator(); iterator.hasNext();)
			{
				ReportDatasource current = (ReportDatasource)iterator.next();
				((AbstractPO)current).setRecordState(2);
			}

			// Setting the list to null instead of emptying it makes getRemovedReportDatasources
			// return null until the next removal.
			removed_reportDatasources = null;
		}
		for(Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
		{
			ReportPage current = (ReportPage)iterator.next();
			((AbstractPO)current).syncWithServer(updates);
		}

		if (removed_reportPages != null)
		{
			for(Iterator iterator = removed_reportPages.iterator(); iterator.hasNext();)
			{
				ReportPage current = (ReportPage)iterator.next();
				((AbstractPO)current).setRecordState(2);
			}

			// Same reset for pages; each kind's removed list is handled right after that kind's
			// live children.
			removed_reportPages = null;
		}
		for(Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
		{
			ReportChart current = (ReportChart)iterator.next();
			((AbstractPO)current).syncWithServer(updates);
		}

		if (removed_reportCharts != null)
		{
			for(Iterator iterator = removed_reportCharts.iterator(); iterator.hasNext();)
			{
				ReportChart current = (ReportChart)iterator.next();
				((AbstractPO)current).setRecordState(2);
			}

			// Same reset for charts.
			removed_reportCharts = null;
		}
		for(Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
		{
			ReportVariable current = (ReportVariable)iterator.next();
			((AbstractPO)current).syncWithServer(updates);
		}

		if (removed_reportVariables != null)
		{
			for(Iterator iterator = removed_reportVariables.iterator(); iterator.hasNext();)
			{
				ReportVariable current = (ReportVariable)iterator.next();
				((AbstractPO)current).setRecordState(2);
			}

			// Same reset for variables.
			removed_reportVariables = null;
		}
		for(Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
		{
			ReportTGLink current = (ReportTGLink)iterator.next();
			((AbstractPO)current).syncWithServer(updates);
		}

		if (removed_reportTGLinks != null)
		{
			for(Iterator iterator = removed_reportTGLinks.iterator(); iterator.hasNext();)
			{
				ReportTGLink current = (ReportTGLink)iterator.next();
				((AbstractPO)current).setRecordState(2);
			}

			// Same reset for TG links.
			removed_reportTGLinks = null;
		}
		for(Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
		{
			ReportEpvLink current = (ReportEpvLink)iterator.next();
			((AbstractPO)current).syncWithServer(updates);
		}

		if (removed_reportEpvLinks != null)
		{
			for(Iterator iterator = removed_reportEpvLinks.iterator(); iterator.hasNext();)
			{
				ReportEpvLink current = (ReportEpvLink)iterator.next();
				((AbstractPO)current).setRecordState(2);
			}

			// Same reset for Epv links, the last kind in the fixed order.
			removed_reportEpvLinks = null;
		}
	}

	public ID<POType.Report> getReportId()
	{
		return reportId;
	}

	/**
	 * Like every setter here, it stores the new value before firing the change, so code reached
	 * from firePropertyChange already sees the updated field. The name passed matches
	 * PROPERTY_REPORT_ID, which keeps the tracked name equal to the looked-up name.
	 */
	public void setReportId(ID<POType.Report> newValue)
	{
		ID oldValue = reportId;
		reportId = newValue;
		firePropertyChange("reportId", oldValue, newValue);
	}

	public ID<POType.ReportPage> getDefaultStartPageId()
	{
		return defaultStartPageId;
	}

	public void setDefaultStartPageId(ID<POType.ReportPage> newValue)
	{
		ID oldValue = defaultStartPageId;
		defaultStartPageId = newValue;
		firePropertyChange("defaultStartPageId", oldValue, newValue);
	}

	public Reference<POType.Participant> getParticipantRef()
	{
		return participantRef;
	}

	/**
	 * Also reached from updateExternalDependencies when a reference is remapped, so a remap marks
	 * participantRef as modified.
	 */
	public void setParticipantRef(Reference<POType.Participant> newValue)
	{
		Reference oldValue = participantRef;
		participantRef = newValue;
		firePropertyChange("participantRef", oldValue, newValue);
	}

	public String getSecurityGroup()
	{
		return securityGroup;
	}

	public void setSecurityGroup(String newValue)
	{
		String oldValue = securityGroup;
		securityGroup = newValue;
		firePropertyChange("securityGroup", oldValue, newValue);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Passes the name to the superclass setter first, then updates this class's own name field and
	 * records the change.
	 */
	public void setName(String newValue)
	{
		super.setName(newValue);
		String oldValue = name;
		name = newValue;
		firePropertyChange("name", oldValue, newValue);
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String newValue)
	{
		String oldValue = description;
		description = newValue;
		firePropertyChange("description", oldValue, newValue);
	}

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String newValue)
	{
		String oldValue = guid;
		guid = newValue;
		firePropertyChange("guid", oldValue, newValue);
	}

	public TWUUID getVersionId()
	{
		return versionId;
	}

	public void setVersionId(TWUUID newValue)
	{
		TWUUID oldValue = versionId;
		versionId = newValue;
		firePropertyChange("versionId", oldValue, newValue);
	}

	public Timestamp getLastModified()
	{
		return lastModified;
	}

	public void setLastModified(Timestamp newValue)
	{
		Timestamp oldValue = lastModified;
		lastModified = newValue;
		firePropertyChange("lastModified", oldValue, newValue);
	}

	public ID<POType.User> getLastModifiedByUserId()
	{
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue)
	{
		ID oldValue = lastModifiedByUserId;
		lastModifiedByUserId = newValue;
		firePropertyChange("lastModifiedByUserId", oldValue, newValue);
	}

	/**
	 * Creates the list on first access, so callers always get a live list that this object holds.
	 * Adding to that list directly skips parent linking and the add event that addReportDatasource
	 * performs.
	 */
	public List<ReportDatasource> getReportDatasources()
	{
		if (reportDatasources == null)
		{
			reportDatasources = CollectionsFactory.newArrayList();
		}
		return reportDatasources;
	}

	/**
	 * Null until the first removeReportDatasource call, and null again after each syncWithServer.
	 */
	public List<ReportDatasource> getRemovedReportDatasources()
	{
		return removed_reportDatasources;
	}

	/**
	 * Builds a new child, makes this report its parent, gives it this report's versioning context
	 * and announces it; the child is appended at the end of the list.
	 */
	public ReportDatasource addReportDatasource()
	{
		ReportDatasource result = new ReportDatasource((Report)this);
		if (reportDatasources == null)
		{
			reportDatasources = CollectionsFactory.newArrayList();
		}
		reportDatasources.add(result);
		result.setParent((Report)this);
		result.setVersioningContext(((Report)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Adopts an existing child. If it is waiting in the removed list, it is taken out and given
	 * record state 3. If it is in record state 2 at the next check, its whole subtree is set to
	 * state 1. For example, a datasource removed and re-added before any sync ends in state 3,
	 * while one removed, synced (state 2) and then re-added ends in state 1 along with its
	 * children.
	 */
	public ReportDatasource addReportDatasource(ReportDatasource result)
	{
		if (reportDatasources == null)
		{
			reportDatasources = CollectionsFactory.newArrayList();
		}
		if (removed_reportDatasources != null && removed_reportDatasources.remove(result))
		{
			result.setRecordState(3);
		}
		// This test runs after the previous step, so a child just set to state 3 is not reset
		// here.
		if (result.getRecordState() == 2)
		{
			result.setRecordStateRecursively(1);
		}
		reportDatasources.add(result);
		result.setParent((Report)this);
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Takes the child out of the list and announces the removal without recording it in the
	 * removed list, so a later sync does not give it state 2.
	 */
	public void unlistReportDatasource(ReportDatasource obj)
	{
		if (reportDatasources != null)
		{
			reportDatasources.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Unlike unlisting, keeps the removed child so that syncWithServer can later set its record
	 * state to 2. Removing the same child twice adds it to the removed list twice. Nothing
	 * happens, not even the event, while the live list has never been created.
	 */
	public void removeReportDatasource(ReportDatasource obj)
	{
		if (reportDatasources != null)
		{
			reportDatasources.remove(obj);
			if (removed_reportDatasources == null)
				removed_reportDatasources = new ArrayList();
			removed_reportDatasources.add(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Lazy creation as for datasources: never returns null.
	 */
	public List<ReportPage> getReportPages()
	{
		if (reportPages == null)
		{
			reportPages = CollectionsFactory.newArrayList();
		}
		return reportPages;
	}

	public List<ReportPage> getRemovedReportPages()
	{
		return removed_reportPages;
	}

	/**
	 * Same steps as the datasource version: the new page gets this report as parent and its
	 * versioning context, and is appended last.
	 */
	public ReportPage addReportPage()
	{
		ReportPage result = new ReportPage((Report)this);
		if (reportPages == null)
		{
			reportPages = CollectionsFactory.newArrayList();
		}
		reportPages.add(result);
		result.setParent((Report)this);
		result.setVersioningContext(((Report)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Same state handling as for datasources: a page taken back from removed_reportPages gets
	 * state 3, and one still in state 2 is reset to state 1 together with its subtree.
	 */
	public ReportPage addReportPage(ReportPage result)
	{
		if (reportPages == null)
		{
			reportPages = CollectionsFactory.newArrayList();
		}
		if (removed_reportPages != null && removed_reportPages.remove(result))
		{
			result.setRecordState(3);
		}
		if (result.getRecordState() == 2)
		{
			result.setRecordStateRecursively(1);
		}
		reportPages.add(result);
		result.setParent((Report)this);
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Drops the page without recording it for the next sync.
	 */
	public void unlistReportPage(ReportPage obj)
	{
		if (reportPages != null)
		{
			reportPages.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Records the page in removed_reportPages so that syncWithServer can give it state 2.
	 */
	public void removeReportPage(ReportPage obj)
	{
		if (reportPages != null)
		{
			reportPages.remove(obj);
			if (removed_reportPages == null)
				removed_reportPages = new ArrayList();
			removed_reportPages.add(obj);
			fireObjectRemoved(obj);
		}
	}

	public List<ReportChart> getReportCharts()
	{
		if (reportCharts == null)
		{
			reportCharts = CollectionsFactory.newArrayList();
		}
		return reportCharts;
	}

	public List<ReportChart> getRemovedReportCharts()
	{
		return removed_reportCharts;
	}

	/**
	 * New charts follow the same creation steps as the other kinds.
	 */
	public ReportChart addReportChart()
	{
		ReportChart result = new ReportChart((Report)this);
		if (reportCharts == null)
		{
			reportCharts = CollectionsFactory.newArrayList();
		}
		reportCharts.add(result);
		result.setParent((Report)this);
		result.setVersioningContext(((Report)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Re-adding a chart that was removed but not yet synced gives it state 3; a chart in state 2
	 * is reset to state 1 recursively.
	 */
	public ReportChart addReportChart(ReportChart result)
	{
		if (reportCharts == null)
		{
			reportCharts = CollectionsFactory.newArrayList();
		}
		if (removed_reportCharts != null && removed_reportCharts.remove(result))
		{
			result.setRecordState(3);
		}
		if (result.getRecordState() == 2)
		{
			result.setRecordStateRecursively(1);
		}
		reportCharts.add(result);
		result.setParent((Report)this);
		fireObjectAdded(result);
		return result;
	}

	public void unlistReportChart(ReportChart obj)
	{
		if (reportCharts != null)
		{
			reportCharts.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Keeps the chart in removed_reportCharts until the next sync.
	 */
	public void removeReportChart(ReportChart obj)
	{
		if (reportCharts != null)
		{
			reportCharts.remove(obj);
			if (removed_reportCharts == null)
				removed_reportCharts = new ArrayList();
			removed_reportCharts.add(obj);
			fireObjectRemoved(obj);
		}
	}

	public List<ReportVariable> getReportVariables()
	{
		if (reportVariables == null)
		{
			reportVariables = CollectionsFactory.newArrayList();
		}
		return reportVariables;
	}

	public List<ReportVariable> getRemovedReportVariables()
	{
		return removed_reportVariables;
	}

	/**
	 * New variables get parent, versioning context and the add event in that order.
	 */
	public ReportVariable addReportVariable()
	{
		ReportVariable result = new ReportVariable((Report)this);
		if (reportVariables == null)
		{
			reportVariables = CollectionsFactory.newArrayList();
		}
		reportVariables.add(result);
		result.setParent((Report)this);
		result.setVersioningContext(((Report)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Same restore rules: state 3 when taken back from the removed list, otherwise a recursive
	 * reset to state 1 from state 2.
	 */
	public ReportVariable addReportVariable(ReportVariable result)
	{
		if (reportVariables == null)
		{
			reportVariables = CollectionsFactory.newArrayList();
		}
		if (removed_reportVariables != null && removed_reportVariables.remove(result))
		{
			result.setRecordState(3);
		}
		if (result.getRecordState() == 2)
		{
			result.setRecordStateRecursively(1);
		}
		reportVariables.add(result);
		result.setParent((Report)this);
		fireObjectAdded(result);
		return result;
	}

	public void unlistReportVariable(ReportVariable obj)
	{
		if (reportVariables != null)
		{
			reportVariables.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Keeps the variable in removed_reportVariables until the next sync.
	 */
	public void removeReportVariable(ReportVariable obj)
	{
		if (reportVariables != null)
		{
			reportVariables.remove(obj);
			if (removed_reportVariables == null)
				removed_reportVariables = new ArrayList();
			removed_reportVariables.add(obj);
			fireObjectRemoved(obj);
		}
	}

	public List<ReportTGLink> getReportTGLinks()
	{
		if (reportTGLinks == null)
		{
			reportTGLinks = CollectionsFactory.newArrayList();
		}
		return reportTGLinks;
	}

	public List<ReportTGLink> getRemovedReportTGLinks()
	{
		return removed_reportTGLinks;
	}

	/**
	 * New TG links follow the same creation steps as the other kinds.
	 */
	public ReportTGLink addReportTGLink()
	{
		ReportTGLink result = new ReportTGLink((Report)this);
		if (reportTGLinks == null)
		{
			reportTGLinks = CollectionsFactory.newArrayList();
		}
		reportTGLinks.add(result);
		result.setParent((Report)this);
		result.setVersioningContext(((Report)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Same restore rules as the other kinds, applied to removed_reportTGLinks.
	 */
	public ReportTGLink addReportTGLink(ReportTGLink result)
	{
		if (reportTGLinks == null)
		{
			reportTGLinks = CollectionsFactory.newArrayList();
		}
		if (removed_reportTGLinks != null && removed_reportTGLinks.remove(result))
		{
			result.setRecordState(3);
		}
		if (result.getRecordState() == 2)
		{
			result.setRecordStateRecursively(1);
		}
		reportTGLinks.add(result);
		result.setParent((Report)this);
		fireObjectAdded(result);
		return result;
	}

	public void unlistReportTGLink(ReportTGLink obj)
	{
		if (reportTGLinks != null)
		{
			reportTGLinks.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Keeps the link in removed_reportTGLinks until the next sync.
	 */
	public void removeReportTGLink(ReportTGLink obj)
	{
		if (reportTGLinks != null)
		{
			reportTGLinks.remove(obj);
			if (removed_reportTGLinks == null)
				removed_reportTGLinks = new ArrayList();
			removed_reportTGLinks.add(obj);
			fireObjectRemoved(obj);
		}
	}

	public List<ReportEpvLink> getReportEpvLinks()
	{
		if (reportEpvLinks == null)
		{
			reportEpvLinks = CollectionsFactory.newArrayList();
		}
		return reportEpvLinks;
	}

	public List<ReportEpvLink> getRemovedReportEpvLinks()
	{
		return removed_reportEpvLinks;
	}

	/**
	 * New Epv links follow the same creation steps as the other kinds.
	 */
	public ReportEpvLink addReportEpvLink()
	{
		ReportEpvLink result = new ReportEpvLink((Report)this);
		if (reportEpvLinks == null)
		{
			reportEpvLinks = CollectionsFactory.newArrayList();
		}
		reportEpvLinks.add(result);
		result.setParent((Report)this);
		result.setVersioningContext(((Report)this).getVersioningContext());
		fireObjectAdded(result);
		return result;
	}

	/**
	 * Same restore rules as the other kinds, applied to removed_reportEpvLinks.
	 */
	public ReportEpvLink addReportEpvLink(ReportEpvLink result)
	{
		if (reportEpvLinks == null)
		{
			reportEpvLinks = CollectionsFactory.newArrayList();
		}
		if (removed_reportEpvLinks != null && removed_reportEpvLinks.remove(result))
		{
			result.setRecordState(3);
		}
		if (result.getRecordState() == 2)
		{
			result.setRecordStateRecursively(1);
		}
		reportEpvLinks.add(result);
		result.setParent((Report)this);
		fireObjectAdded(result);
		return result;
	}

	public void unlistReportEpvLink(ReportEpvLink obj)
	{
		if (reportEpvLinks != null)
		{
			reportEpvLinks.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Keeps the link in removed_reportEpvLinks until the next sync.
	 */
	public void removeReportEpvLink(ReportEpvLink obj)
	{
		if (reportEpvLinks != null)
		{
			reportEpvLinks.remove(obj);
			if (removed_reportEpvLinks == null)
				removed_reportEpvLinks = new ArrayList();
			removed_reportEpvLinks.add(obj);
			fireObjectRemoved(obj);
		}
	}

	/**
	 * Writes the properties as child elements of the given element, then exports each child into a
	 * new element named by its TAG constant and appends it. Children are written in list order.
	 * Any exception, checked or not, is wrapped by asExportImportException, so callers only need
	 * to handle ExportImportException.
	 */
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_ID, getReportId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_DEFAULT_START_PAGE_ID, getDefaultStartPageId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_PARTICIPANT_REF, getParticipantRef()));
			element.addContent(ExportImportUtil.exportToElement(TAG_SECURITY_GROUP, getSecurityGroup()));
			// The name goes into an attribute on the element instead of a child element.
			element.setAttribute(ATTR_NAME, getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
			for(Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
			{
				ReportDatasource current = (ReportDatasource)iterator.next();
				Element newElement = new Element(TAG_REPORT_DATASOURCE);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

			for(Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
			{
				ReportPage current = (ReportPage)iterator.next();
				Element newElement = new Element(TAG_REPORT_PAGE);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

			for(Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
			{
				ReportChart current = (ReportChart)iterator.next();
				Element newElement = new Element(TAG_REPORT_CHART);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

			for(Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
			{
				ReportVariable current = (ReportVariable)iterator.next();
				Element newElement = new Element(TAG_REPORT_VARIABLE);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

			for(Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
			{
				ReportTGLink current = (ReportTGLink)iterator.next();
				Element newElement = new Element(TAG_REPORT_TG_LINK);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}

			for(Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
			{
				ReportEpvLink current = (ReportEpvLink)iterator.next();
				Element newElement = new Element(TAG_REPORT_EPV_LINK);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
		}
		catch (Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Reads properties from the element and adds one new child per matching child element. The
	 * method does not clear the lists, so overlaying onto a populated report appends to them. The
	 * report id and version id are not read here. Failures are wrapped the same way as in export.
	 */
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			setDefaultStartPageId(ExportImportUtil.getID((POType)POType.ReportPage, element, TAG_DEFAULT_START_PAGE_ID));
			setParticipantRef(ExportImportUtil.getReference((POType)POType.Participant, element, TAG_PARTICIPANT_REF));
			setSecurityGroup(ExportImportUtil.getString(element, TAG_SECURITY_GROUP));
			setName(ExportImportUtil.getString(element, TAG_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			setGuid(ExportImportUtil.getString(element, TAG_GUID));
			// Each child element becomes a new child through the no-argument add method, so it
			// already has its parent and versioning context when its own overlay runs.
			for(Iterator iterator = element.getChildren(TAG_REPORT_DATASOURCE).iterator(); iterator.hasNext();)
			{
				Element currentElement = (Element)iterator.next();
				ReportDatasource current = addReportDatasource();
				current.overlay(currentElement, exportImportContext);
			}

			for(Iterator iterator = element.getChildren(TAG_REPORT_PAGE).iterator(); iterator.hasNext();)
			{
				Element currentElement = (Element)iterator.next();
				ReportPage current = addReportPage();
				current.overlay(currentElement, exportImportContext);
			}

			for(Iterator iterator = element.getChildren(TAG_REPORT_CHART).iterator(); iterator.hasNext();)
			{
				Element currentElement = (Element)iterator.next();
				ReportChart current = addReportChart();
				current.overlay(currentElement, exportImportContext);
			}

			for(Iterator iterator = element.getChildren(TAG_REPORT_VARIABLE).iterator(); iterator.hasNext();)
			{
				Element currentElement = (Element)iterator.next();
				ReportVariable current = addReportVariable();
				current.overlay(currentElement, exportImportContext);
			}

			for(Iterator iterator = element.getChildren(TAG_REPORT_TG_LINK).iterator(); iterator.hasNext();)
			{
				Element currentElement = (Element)iterator.next();
				ReportTGLink current = addReportTGLink();
				current.overlay(currentElement, exportImportContext);
			}

			for(Iterator iterator = element.getChildren(TAG_REPORT_EPV_LINK).iterator(); iterator.hasNext();)
			{
				Element currentElement = (Element)iterator.next();
				ReportEpvLink current = addReportEpvLink();
				current.overlay(currentElement, exportImportContext);
			}
		}
		catch (Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Lists each property with its modified flag, for example name(true) = Sales when the name has
	 * been set since the last clear, then appends the superclass text.
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("reportId(" + isPropertyModified(PROPERTY_REPORT_ID) + ") = " + reportId);
		buf.append(", defaultStartPageId(" + isPropertyModified(PROPERTY_DEFAULT_START_PAGE_ID) + ") = " + defaultStartPageId);
		buf.append(", participantRef(" + isPropertyModified(PROPERTY_PARTICIPANT_REF) + ") = " + participantRef);
		buf.append(", securityGroup(" + isPropertyModified(PROPERTY_SECURITY_GROUP) + ") = " + securityGroup);
		buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	/**
	 * Unlike export, writes every property, including the two last-modified fields, using the
	 * PROPERTY_ names and lower-case child tags. Each child element is attached to root before the
	 * child fills it, and the superclass adds its content last, after all children.
	 */
	public void toXML(Element root)
	{
		root.addContent(createElementWithContent(PROPERTY_REPORT_ID, reportId));
		root.addContent(createElementWithContent(PROPERTY_DEFAULT_START_PAGE_ID, defaultStartPageId));
		root.addContent(createElementWithContent(PROPERTY_PARTICIPANT_REF, participantRef));
		root.addContent(createElementWithContent(PROPERTY_SECURITY_GROUP, securityGroup));
		root.addContent(createElementWithContent(PROPERTY_NAME, name));
		root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
		root.addContent(createElementWithContent(PROPERTY_GUID, guid));
		root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		for(Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
		{
			ReportDatasource current = (ReportDatasource)iterator.next();
			Element newElement = new Element("reportDatasource");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		for(Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
		{
			ReportPage current = (ReportPage)iterator.next();
			Element newElement = new Element("reportPage");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		for(Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
		{
			ReportChart current = (ReportChart)iterator.next();
			Element newElement = new Element("reportChart");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		for(Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
		{
			ReportVariable current = (ReportVariable)iterator.next();
			Element newElement = new Element("reportVariable");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		for(Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
		{
			ReportTGLink current = (ReportTGLink)iterator.next();
			Element newElement = new Element("reportTGLink");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		for(Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
		{
			ReportEpvLink current = (ReportEpvLink)iterator.next();
			Element newElement = new Element("reportEpvLink");
			root.addContent(newElement);
			current.toXML(newElement);
		}

		super.toXML(root);
	}

	/**
	 * Makes a deep copy that shares no child objects with this report. The report id is not
	 * copied, the copy gets a new GUID, and the copy ends in record state 1.
	 */
	public AbstractPO clonePO() throws AlraNoException
	{
		// The copy starts with its own generated GUID and otherwise empty fields. Given the rule
		// in firePropertyChange, each setter call below marks that property as modified on the
		// copy, even when the value is null.
		Report cloning = new Report();
		cloning.setVersioningContext(getVersioningContext());
		cloning.setDefaultStartPageId(defaultStartPageId);
		cloning.setParticipantRef(participantRef);
		cloning.setSecurityGroup(securityGroup);
		cloning.setName(name);
		cloning.setDescription(description);
		// the copy gets its own GUID
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		// New lists are assigned directly, so the copy never shares a list instance with this
		// report.
		cloning.reportDatasources = CollectionsFactory.newArrayList();
		for(Iterator iterator = getReportDatasources().iterator(); iterator.hasNext();)
		{
			ReportDatasource current = (ReportDatasource)iterator.next();
			// Each child is copied by its own clonePO, so how deep the copy goes below this level
			// depends on the child types.
			ReportDatasource currentCloning = (ReportDatasource)current.clonePO();
			// Assigning the field directly skips setParent and fireObjectAdded for the copied
			// child.
			currentCloning.parent = cloning;
			cloning.reportDatasources.add(currentCloning);
		}

		cloning.reportPages = CollectionsFactory.newArrayList();
		for(Iterator iterator = getReportPages().iterator(); iterator.hasNext();)
		{
			ReportPage current = (ReportPage)iterator.next();
			ReportPage currentCloning = (ReportPage)current.clonePO();
			currentCloning.parent = cloning;
			cloning.reportPages.add(currentCloning);
		}

		cloning.reportCharts = CollectionsFactory.newArrayList();
		for(Iterator iterator = getReportCharts().iterator(); iterator.hasNext();)
		{
			ReportChart current = (ReportChart)iterator.next();
			ReportChart currentCloning = (ReportChart)current.clonePO();
			currentCloning.parent = cloning;
			cloning.reportCharts.add(currentCloning);
		}

		cloning.reportVariables = CollectionsFactory.newArrayList();
		for(Iterator iterator = getReportVariables().iterator(); iterator.hasNext();)
		{
			ReportVariable current = (ReportVariable)iterator.next();
			ReportVariable currentCloning = (ReportVariable)current.clonePO();
			currentCloning.parent = cloning;
			cloning.reportVariables.add(currentCloning);
		}

		cloning.reportTGLinks = CollectionsFactory.newArrayList();
		for(Iterator iterator = getReportTGLinks().iterator(); iterator.hasNext();)
		{
			ReportTGLink current = (ReportTGLink)iterator.next();
			ReportTGLink currentCloning = (ReportTGLink)current.clonePO();
			currentCloning.parent = cloning;
			cloning.reportTGLinks.add(currentCloning);
		}

		cloning.reportEpvLinks = CollectionsFactory.newArrayList();
		for(Iterator iterator = getReportEpvLinks().iterator(); iterator.hasNext();)
		{
			ReportEpvLink current = (ReportEpvLink)iterator.next();
			ReportEpvLink currentCloning = (ReportEpvLink)current.clonePO();
			currentCloning.parent = cloning;
			cloning.reportEpvLinks.add(currentCloning);
		}

		// Set after all children are attached; the children's record states come from their own
		// clonePO.
		cloning.setRecordState(1);
		return cloning;
	}

	/**
	 * Property names used by the generic accessors, getPropertyValidator and change tracking. The
	 * setters pass the same literal strings, so renaming only one of these constants would split
	 * the tracked name from the name that is looked up.
	 */
	public static final String PROPERTY_REPORT_ID = "reportId";
	public static final String PROPERTY_DEFAULT_START_PAGE_ID = "defaultStartPageId";
	public static final String PROPERTY_PARTICIPANT_REF = "participantRef";
	public static final String PROPERTY_SECURITY_GROUP = "securityGroup";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	/**
	 * Element and attribute names for export and overlay. The child tags are capitalized, unlike
	 * the lower-case child tags that toXML writes.
	 */
	public static final String TAG_REPORT_ID = "reportId";
	public static final String TAG_DEFAULT_START_PAGE_ID = "defaultStartPageId";
	public static final String TAG_PARTICIPANT_REF = "participantRef";
	public static final String TAG_SECURITY_GROUP = "securityGroup";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String TAG_REPORT_DATASOURCE = "ReportDatasource";
	public static final String TAG_REPORT_PAGE = "ReportPage";
	public static final String TAG_REPORT_CHART = "ReportChart";
	public static final String TAG_REPORT_VARIABLE = "ReportVariable";
	public static final String TAG_REPORT_TG_LINK = "ReportTGLink";
	public static final String TAG_REPORT_EPV_LINK = "ReportEpvLink";
	protected ID<POType.Report> reportId;
	/**
	 * Validator fields are transient and created lazily by getPropertyValidator.
	 */
	protected transient BigDecimalPropertyValidator reportIdValidator;
	protected ID<POType.ReportPage> defaultStartPageId;
	protected transient BigDecimalPropertyValidator defaultStartPageIdValidator;
	protected Reference<POType.Participant> participantRef;
	protected String securityGroup;
	protected String name;
	protected transient StringPropertyValidator nameValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	/**
	 * Each new instance gets a generated GUID at construction, and it keeps that GUID until
	 * setGuid replaces it, for example during overlay or clonePO.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	/**
	 * Package-private and set without going through change tracking, so updates to it are neither
	 * announced nor marked modified.
	 */
	TWUUID versionSummaryId;
	/**
	 * Each live list is paired with a removed_ list that stays null until the first remove call
	 * and is reset to null by syncWithServer.
	 */
	protected List<ReportDatasource> reportDatasources;
	protected List<ReportDatasource> removed_reportDatasources;
	protected List<ReportPage> reportPages;
	protected List<ReportPage> removed_reportPages;
	protected List<ReportChart> reportCharts;
	protected List<ReportChart> removed_reportCharts;
	protected List<ReportVariable> reportVariables;
	protected List<ReportVariable> removed_reportVariables;
	protected List<ReportTGLink> reportTGLinks;
	protected List<ReportTGLink> removed_reportTGLinks;
	protected List<ReportEpvLink> reportEpvLinks;
	protected List<ReportEpvLink> removed_reportEpvLinks;
	/**
	 * Names of properties changed since the last clear; null until the first change, and replaced
	 * by a new set on clear.
	 */
	protected Set<String> changedProperties;

}
