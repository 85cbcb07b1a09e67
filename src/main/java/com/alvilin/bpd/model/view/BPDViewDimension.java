/*
 * Lets pools, notes, milestones and diagrams expose their size as a BPDViewSize.
 */
package com.alvilin.bpd.model.view;

public interface BPDViewDimension
{
    public BPDViewSize getDimension();
}
