package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnIdentifiable;
import com.alvilin.data.analysis.Distribution;

/**
 * A distribution with its own BPMN identity so a list can track which one is selected by id.
 */
public interface BPDDataDistribution extends BPDToXML, BpmnIdentifiable {

	/**
	 * Returns the
	 * <code>BPDDataDistribution.distribution</code>. */
	public Distribution getDistribution();

	/**
	 * Sets the
	 * <code>BPDDataDistribution.distribution</code> attribute of this <code>BPDDataDistribution</code> to <code>distribution</code>. */
	public void setDistribution(Distribution distribution);
}
