package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;

import java.util.List;

/**
 * Ordered set of distributions with one selected entry, tracked by id rather than by reference.
 */
public interface BPDDataDistributionList extends BPDToXML {

	/**
	 * Returns
	 * <code>BPDDataDistribution</code>. */
	public BPDDataDistribution addDataDistribution();

	/**
	 * Adds
	 * <code>distribution</code> to this <code>BPDDataDistributionList</code>. */
	public void addDataDistribution(BPDDataDistribution distribution);

	/**
	 * Removes
	 * <code>distribution</code> from this <code>BPDDataDistributionList</code>. */
	public void removeDataDistribution(BPDDataDistribution distribution);

	/**
	 * Returns the selected
	 * <code>BPDDataDistribution</code>. */
	public BPDDataDistribution getSelectedDataDistribution();

	/**
	 * Returns the
	 * <code>BPDDataDistributionList.distributions</code>. */
	public List getDistributions();

	/**
	 * Returns the
	 * <code>BPDDataDistributionList.selectedDistributionId</code>. */
	public BpmnObjectId getSelectedDistributionId();

	/**
	 * Sets the
	 * <code>BPDDataDistributionList.selectedDistributionId</code> attribute of this <code>BPDDataDistributionList</code> to
	 * <code>selectedDistributionId</code>. */
	public void setSelectedDistributionId(BpmnObjectId selectedDistributionId);
}
