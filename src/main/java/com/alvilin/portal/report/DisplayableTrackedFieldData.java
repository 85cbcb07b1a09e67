/*
 * Describes a field that a process diagram offers to reports, and gathers those fields from a
 * diagram. getTrackedFieldData first lists the auto-tracked fields of the diagram's default pool.
 * It then scans the flow objects for event tracking actions and loads each referenced tracking
 * group through TrackingGroupFactory in the given versioning context. It appends one entry per
 * tracked variable of each group. The euid stored in each entry is the key BusinessDataConstraint
 * uses to find the field when building and restoring search constraints. Equality and hashing
 * ignore the type code and group type.
 */
package com.alvilin.portal.report;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackingEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BpmnEvent;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDTrackedFieldImpl;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DisplayableTrackedFieldData
{

    /**
     * Kind codes kept in type; the gathering methods here set only TYPE_VARIABLE and
     * TYPE_AUTO_VARIABLE.
     */
    public static final int TYPE_VARIABLE = 1;
    public static final int TYPE_AUTO_VARIABLE = 2;
    public static final int TYPE_TIMING_INTERVAL = 3;
    public static final int TYPE_AUTO_TIMING_INTERVAL = 4;

    private int type;
    private String groupName;
    private String fieldName;
    private String fieldType;
    private String fieldEuid;
    /**
     * Set only by the six-argument constructor; the five-argument constructor leaves it null.
     */
    private String groupType;

    public DisplayableTrackedFieldData(
        int type,
        String groupName,
        String fieldName,
        String fieldType,
        String fieldEuid)
    {
        this(type, groupName, null, fieldName, fieldType, fieldEuid);
    }

    public DisplayableTrackedFieldData(
        int type,
        String groupName,
        String groupType,
        String fieldName,
        String fieldType,
        String fieldEuid)
    {
        this.type = type;
        this.groupName = groupName;
        this.groupType = groupType;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldEuid = fieldEuid;
    }

    public int getType()
    {
        return type;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public String getGroupType()
    {
        return groupType;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getFieldType()
    {
        return fieldType;
    }

    public String getFieldEuid()
    {
        return fieldEuid;
    }

    public static List<DisplayableTrackedFieldData> getTrackedFieldData(
            VersioningContext versioningContext,
            BPDBusinessProcessDiagramImpl bpd) throws AlraNoException
    {
        // getAutoTrackedFieldData returns a fresh ArrayList, so group variables are appended to it
        // and auto-tracked fields always come first in the result.
        List<DisplayableTrackedFieldData> trackedFieldData = getAutoTrackedFieldData(bpd);

        List<TrackingGroup> trackingGroups = getTrackingGroups(versioningContext, bpd);
        for (TrackingGroup trackingGroup : trackingGroups)
        {
            for (TrackedVariable trackedVariable : trackingGroup.getTrackedVariables())
            {
                // Group variables keep their group's name and the variable's type text unchanged,
                // unlike auto fields, whose numeric type goes through translateType.
                trackedFieldData.add(new DisplayableTrackedFieldData(
                    TYPE_VARIABLE,
                    trackingGroup.getName(),
                    trackedVariable.getName(),
                    trackedVariable.getType(),
                    trackedVariable.getExternalUniqueId()));
            }
        }
        return trackedFieldData;
    }

    public static List<DisplayableTrackedFieldData> getAutoTrackedFieldData(BPDBusinessProcessDiagramImpl bpd)
    {
        List<DisplayableTrackedFieldData> trackedFieldData = new ArrayList<DisplayableTrackedFieldData>(100);

        // Auto-tracked fields get a null group, so getDisplayName shows them without a prefix;
        // their euid is the object id of their BPMN id.
        for (BPDTrackedFieldImpl autoTrackedField : (List<BPDTrackedFieldImpl>) bpd.getDefaultPool().getTrackedFields())
        {
            trackedFieldData.add(new DisplayableTrackedFieldData(
                TYPE_AUTO_VARIABLE,
                null,
                autoTrackedField.getName(),
                translateType(autoTrackedField.getType()),
                autoTrackedField.getBpmnId().getObjectId()));
        }
        return trackedFieldData;
    }

    private static List<TrackingGroup> getTrackingGroups(
        VersioningContext versioningContext,
        BPDBusinessProcessDiagramImpl bpd) throws AlraNoException
    {
        List allFlowObjects = bpd.getAllFlowObjects();
        // Collecting ids into a set means a group referenced by several events is loaded and
        // listed only once.
        Set<Reference<POType.TrackingGroup>> trackingGroupIds = CollectionsFactory.newHashSet();
        for (Object allFlowObject : allFlowObjects)
        {
            // Every flow object is cast to BPDFlowObjectImpl, so the diagram must hold only that
            // type.
            BPDFlowComponentModel component = ((BPDFlowObjectImpl) allFlowObject).getComponent();
            if (component instanceof BpmnEvent)
            {
                for (Object o : ((BpmnEvent) component).getEventActions())
                {
                    BPDEventAction eventAction = (BPDEventAction) o;
                    // action type 100 is a tracking action
                    if (eventAction.getActionType() != null &&
                        eventAction.getActionType().intValue() == 100)
                    {
                        // A tracking action's implementation is cast to
                        // BPDTrackingEventActionImpl; actions without a group id are skipped.
                        BPDTrackingEventActionImpl impl = (BPDTrackingEventActionImpl) eventAction.getImplementation();
                        if (impl.getTrackingGroupId() != null)
                            trackingGroupIds.add(impl.getTrackingGroupId());
                    }
                }
            }
        }

        // Returns early with an empty list, so a diagram without tracking actions triggers no
        // factory lookup.
        if (trackingGroupIds.isEmpty())
            return new ArrayList<TrackingGroup>(0);

        List<TrackingGroup> trackingGroups = new ArrayList<TrackingGroup>(trackingGroupIds.size());

        TrackingGroupFactory tgFactory = TrackingGroupFactory.getInstance();
        for (Reference<POType.TrackingGroup> trackingGroupId : trackingGroupIds)
        {
            TrackingGroup trackingGroup = tgFactory.findByPrimaryKey(versioningContext, trackingGroupId);
            // Ids the factory cannot resolve in this versioning context are dropped without
            // notice, so the result can be shorter than the id set.
            if (trackingGroup != null)
            {
                trackingGroups.add(trackingGroup);
            }
        }

        return trackingGroups;
    }

    private static String translateType(Integer type)
    {
        // Labels are padded to eight characters, the length of "datetime"; for example NUMBER_TYPE
        // gives "number  ". Any type other than the two checked is treated as a string.
        if (BPDTrackedField.DATETIME_TYPE.equals(type))
            return "datetime";
        if (BPDTrackedField.NUMBER_TYPE.equals(type))
            return "number  ";
        else
            return "string  ";
    }

    /**
     * @see #hashCode()
     */
    public boolean equals(Object o)
    {
        // Entries are equal when euid, field name, field type and group name all match, with null
        // matching null; type and groupType are ignored, consistent with hashCode.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DisplayableTrackedFieldData data = (DisplayableTrackedFieldData) o;

        if (fieldEuid != null ? !fieldEuid.equals(data.fieldEuid) : data.fieldEuid != null)
            return false;
        if (fieldName != null ? !fieldName.equals(data.fieldName) : data.fieldName != null)
            return false;
        if (fieldType != null ? !fieldType.equals(data.fieldType) : data.fieldType != null)
            return false;
        if (groupName != null ? !groupName.equals(data.groupName) : data.groupName != null)
            return false;

        return true;
    }

    /**
     * @see #equals(Object)
     */
    public int hashCode()
    {
        int result;
        // Combines the same four fields as equals with multiplier 29, so equal entries always hash
        // alike.
        result = (groupName != null ? groupName.hashCode() : 0);
        result = 29 * result + (fieldName != null ? fieldName.hashCode() : 0);
        result = 29 * result + (fieldType != null ? fieldType.hashCode() : 0);
        result = 29 * result + (fieldEuid != null ? fieldEuid.hashCode() : 0);
        return result;
    }
}
