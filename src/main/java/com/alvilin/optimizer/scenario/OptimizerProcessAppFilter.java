/*
 * Shared state for process app filters: a project id and an optional versioning context. Each is
 * changed through a setter that fires a property change with the old and new values.
 * getPropertyValue and getPropertyNames expose both under the names projectId and
 * versioningContext, alongside the inherited properties. toXML writes the project id and, only
 * when present, the versioning context in external string form. Subclasses read these back using
 * the protected tag names.
 */
package com.alvilin.optimizer.scenario;

import com.gartaro.langutil.EqualityUtils;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;

import org.jdom.Element;

/**
 * Base class for {@link HistoricalProcessAppFilter}.
 */
public class OptimizerProcessAppFilter extends TWModelObjectImpl
{
    private static final long serialVersionUID = -4828360842457047773L;

    private static final String PROPERTY_PROJECT_ID = "projectId";
    private static final String PROPERTY_VERSIONING_CONTEXT = "versioningContext";

    /**
     * Subclasses read with these same tag names that toXML writes, so changing one breaks XML
     * already written.
     */
    protected static final String TAG_PROJECT_ID = "projectId";
    protected static final String TAG_VERSIONING_CONTEXT = "versioningContext";

    private ID<POType.Project> projectId;
    private VersioningContext versioningContext;

    public boolean equals(final Object obj)
    {
        if (obj instanceof OptimizerProcessAppFilter) {
            final OptimizerProcessAppFilter other = (OptimizerProcessAppFilter) obj;

            // Example: two filters with equal project ids and both contexts null are equal.
            // Because of instanceof, a subclass instance can equal a base instance.
            return getProjectId().equals(other.getProjectId())
                && EqualityUtils.objectsEqual(getVersioningContext(), other.getVersioningContext());
        }
        return false;
    }

    public ID<POType.Project> getProjectId()
    {
        return projectId;
    }

    public void setProjectId(final ID<POType.Project> value)
    {
        final ID<POType.Project> oldValue = projectId;

        projectId = value;
        // The event carries the previous id, which is null the first time an id is set on a new
        // filter.
        firePropertyChange(PROPERTY_PROJECT_ID, oldValue, value);
    }

    public VersioningContext getVersioningContext()
    {
        return versioningContext;
    }

    public void setVersioningContext(final VersioningContext value)
    {
        final VersioningContext oldValue = versioningContext;

        versioningContext = value;
        firePropertyChange(PROPERTY_VERSIONING_CONTEXT, oldValue, value);
    }

    @Override
    public Object getPropertyValue(final String propertyName)
    {
        if (PROPERTY_PROJECT_ID.equals(propertyName)) {
            return getProjectId();
        } else if (PROPERTY_VERSIONING_CONTEXT.equals(propertyName)) {
            return getVersioningContext();
        } else {
            return super.getPropertyValue(propertyName);
        }
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        final Collection<String> rc = super.getPropertyNames();
        rc.add(PROPERTY_PROJECT_ID);
        rc.add(PROPERTY_VERSIONING_CONTEXT);
        return rc;
    }

    public void toXML(Element parent)
    {
        parent.addContent(ExportImportUtil.exportToElement(TAG_PROJECT_ID, projectId));
        if (versioningContext != null) {
            // The context is written as its external string, so that
            // VersioningContext.fromExternalString can rebuild it when reading.
            parent.addContent(ExportImportUtil.exportToElement(TAG_VERSIONING_CONTEXT, VersioningContext.toExternalString(versioningContext)));
        }
    }

}
