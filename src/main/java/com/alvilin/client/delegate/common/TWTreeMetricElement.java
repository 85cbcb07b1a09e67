/*
 * Extends the common tree element with a unit code and per-item-type metric settings. The
 * constructor sets neither, so callers fill them in afterwards through the setters.
 */
package com.alvilin.client.delegate.common;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.Metric;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.data.metric.MetricItemTypeConfiguration;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

public class TWTreeMetricElement extends TWTreeElement<POType.Metric>
{
    private static final long serialVersionUID = 1L;
    /**
     * Stays at zero until setUnit is called.
     */
    private int unit;
    /**
     * Keyed by item type code and created fresh for each instance; an item type has at most one
     * configuration.
     */
    private Map<Integer,MetricItemTypeConfiguration> itemTypeConfigurations = CollectionsFactory.newHashMap();

    public TWTreeMetricElement(VersioningContext context, ID<Metric> elementId, TWUUID uuid, TWUUID versionSummaryId,
                               String name, String description, String guid, Set<ValidationError> validationErrors,
                               Timestamp lastModified, ID<User> lastModifiedBy)
    {
        super(context, elementId, uuid, versionSummaryId, name, description, guid, validationErrors, lastModified, lastModifiedBy);
    }

    public int getUnit()
    {
        return unit;
    }

    public void setUnit(int unit)
    {
        this.unit = unit;
    }

    /**
     * Returns null for an item type that was never configured.
     */
    public MetricItemTypeConfiguration getItemTypeConfiguration(int itemType)
    {
        return itemTypeConfigurations.get(itemType);
    }

    /**
     * Replaces any configuration already stored for the same item type, so calling it twice for
     * type 3 keeps only the second settings.
     */
    public void setItemTypeConfiguration(int itemType, MetricItemTypeConfiguration settings)
    {
        itemTypeConfigurations.put(itemType, settings);
    }
}
