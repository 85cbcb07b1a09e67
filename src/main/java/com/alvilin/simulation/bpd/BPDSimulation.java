/*
 * Extends the discrete-event Simulation with lookups of sorted metrics and SLA-to-metric mappings
 * for a versioning context, plus setters that take override maps for metrics and SLAs.
 */
package com.alvilin.simulation.bpd;

import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.simulation.Simulation;

import java.util.Map;

/**
 * A simulation of the BPD model engine.
 *
 */
public interface BPDSimulation extends Simulation {

    /**
     * @return the sorted metrics for the given versioning context and dependency path.
     */
    MetricRuntime.SortedMetrics getSortedMetrics(VersioningContext vc, DependencyPath path);

    /**
     * Keys are metric IDs; each value is the Metric supplied for that ID.
     */
    void setMetricOverrides(Map<ID<POType.Metric>, Metric> metricOverrides);

    MetricRuntime.SLAMetricMapping getSLAMetricMapping(VersioningContext vc);

    /**
     * Keys are SLA IDs; each value wraps the versioned SLA object for that ID.
     */
    void setSLAOverrides(Map<ID<POType.SLA>, VersionedPOWrapper<POType.SLA, SLA>> slaOverrides);
}
