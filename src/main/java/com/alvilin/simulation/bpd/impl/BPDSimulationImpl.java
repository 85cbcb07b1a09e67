/*
 * Provides a BPD simulation with its metrics and SLAs, loading them from versioning contexts on
 * first use and letting overrides replace stored objects. Metric sets are cached per resolved
 * context, while the SLA mapping is computed once and then reused. Overrides are looked up by
 * target id only for local references, and they must be set before the first lookup that consults
 * them.
 */
package com.alvilin.simulation.bpd.impl;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.MetricFactory;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.SLAFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.simulation.bpd.BPDSimulation;
import com.alvilin.simulation.impl.SimulationImpl;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

public class BPDSimulationImpl extends SimulationImpl implements BPDSimulation {

    private static final Logger logger = Logger.getLogger(BPDSimulationImpl.class);

    private Map<ID<POType.Metric>,Metric> metricOverrides;
    /**
     * Cache from resolved versioning context to its sorted metrics; filled lazily by
     * getSortedMetrics.
     */
    private Map<VersioningContext,MetricRuntime.SortedMetrics> sortedMetricsByContext = CollectionsFactory.newHashMap();
    private Map<ID<POType.SLA>,VersionedPOWrapper<POType.SLA,SLA>> slaOverrides;
    private MetricRuntime.SLAMetricMapping slaMetricMapping;

    public BPDSimulationImpl(Random random, TimelineContentSink timelineSink) {
        super(random, timelineSink);
    }
    
    /**
     * Resolves the dependency path against the root to find the context, then returns its cached
     * metrics or builds them once from every metric reference in that context.
     */
    public MetricRuntime.SortedMetrics getSortedMetrics(VersioningContext rootContext, DependencyPath localPathFromRoot) {
        // Recreates the cache if it is null, so lookups work even when the field has not been set.
        if (sortedMetricsByContext == null)
            sortedMetricsByContext = CollectionsFactory.newHashMap();
        VersioningContext context = Reference.resolve(rootContext, localPathFromRoot);
        MetricRuntime.SortedMetrics rc = sortedMetricsByContext.get(context);
        if (rc == null) {
            Collection<Reference<POType.Metric>> metricRefs =
                ReferenceHelper.getReferencesByType(context, POType.Metric);
            Map<Reference<POType.Metric>,Metric> metrics =
                CollectionsFactory.newHashMapToFit(metricRefs.size());
            for (Reference<POType.Metric> ref : metricRefs) {
                Metric metric = null;
                // Overrides apply only to metrics local to the root context itself; a non-empty
                // path means a dependency, whose metrics always come from storage.
                if (Reference.isLocal(ref) && localPathFromRoot.length() == 0)
                    metric = metricOverrides.get(Reference.getTargetId(ref));
                if (metric == null) {
                    try {
                        metric = MetricFactory.getInstance().findByPrimaryKey(context, ref);
                    } catch (AlraNoException e) {
                        // A metric that fails to load is logged and skipped, so the sorted set
                        // simply lacks it rather than failing the simulation.
                        logger.warn("Failed to load metric " + ref, e);
                    }
                }
                if (metric != null)
                    metrics.put(ref, metric);
            }
            rc = new MetricRuntime.SortedMetrics(metrics);
            sortedMetricsByContext.put(context, rc);
        }
        return rc;
    }

    public void setMetricOverrides(Map<ID<POType.Metric>, Metric> metricOverrides) {
        this.metricOverrides = metricOverrides;
    }

    /**
     * Built on the first call and returned on every later call, so the mapping reflects the root
     * context passed that first time.
     */
    public MetricRuntime.SLAMetricMapping getSLAMetricMapping(VersioningContext rootContext) {
        if (slaMetricMapping == null) {
            Collection<Reference<POType.SLA>> slaRefs = ReferenceHelper.getReferencesByType(rootContext, POType.SLA);
            List<VersionedPOWrapper<POType.SLA,SLA>> slas = CollectionsFactory.newArrayList(slaRefs.size());

            for (Reference<POType.SLA> ref : slaRefs) {
                VersionedPOWrapper<POType.SLA, SLA> sla = null;
                // A local SLA with an override uses the override; any other SLA, or a local one
                // without an override, is loaded from storage, and failures are logged and
                // skipped.
                if (Reference.isLocal(ref)) {
                    sla = slaOverrides.get(Reference.getTargetId(ref));
                }
                if (sla == null) {
                    try {
                        sla = SLAFactory.getInstance().findWrapperByPrimaryKey(rootContext, ref);
                    } catch (AlraNoException e) {
                        logger.error("couldn't load SLA " + ref, e);
                    }
                }
                if (sla != null)
                    slas.add(sla);
            }

            // Pairs the collected SLAs with the root context's own metrics, obtained through the
            // same cache with an empty dependency path.
            slaMetricMapping = new MetricRuntime.SLAMetricMapping(slas, getSortedMetrics(rootContext, DependencyPath.EMPTY_PATH).getMetricsMap(), 7);
        }
        return slaMetricMapping;
    }

    public void setSLAOverrides(Map<ID<POType.SLA>, VersionedPOWrapper<POType.SLA, SLA>> slaOverrides) {
        this.slaOverrides = slaOverrides;
    }

}
