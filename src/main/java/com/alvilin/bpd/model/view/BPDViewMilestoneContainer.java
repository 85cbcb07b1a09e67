/*
 * Creates milestones by name at an index, with an optional width, and lists them as a raw List.
 */
package com.alvilin.bpd.model.view;

import java.util.List;

public interface BPDViewMilestoneContainer
{
    public static final String PROPERTY_NILESTONE_CONTAINER = "milestoneContainer";
    public BPDViewMilestone createMilestone(String name,int index);
    public BPDViewMilestone createMilestone(String name,int index,int width);
    public List getMilestones();
}
