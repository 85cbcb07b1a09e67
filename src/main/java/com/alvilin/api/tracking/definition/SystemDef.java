/*
 * Names a system and holds its tracking groups and timing intervals as two separate ordered lists;
 * intervals sit beside the groups rather than inside them, so the two are reached through
 * different accessors.
 */
package com.alvilin.api.tracking.definition;

/**
 * The tracking groups and timing intervals of one system.
 */
public class SystemDef implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * Both lists are final, insertion-ordered and accept duplicates and nulls.
     */
    private final java.util.List<Group> groupList = new java.util.ArrayList<Group>();
    private final java.util.List<Interval> intervalList = new java.util.ArrayList<Interval>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void addGroup(Group item)
    {
        groupList.add(item);
    }

    public Group[] getGroup()
    {
        // A new array per call; the Group objects in it are the same ones held here.
        return groupList.toArray(new Group[groupList.size()]);
    }

    public Group getGroup(int index)
    {
        return groupList.get(index);
    }

    public int getGroupCount()
    {
        return groupList.size();
    }

    public void setGroup(Group[] items)
    {
        // Clear then add: with a null array the old groups are gone before Arrays.asList throws.
        groupList.clear();
        groupList.addAll(java.util.Arrays.asList(items));
    }

    public void addInterval(Interval item)
    {
        intervalList.add(item);
    }

    public Interval[] getInterval()
    {
        return intervalList.toArray(new Interval[intervalList.size()]);
    }

    public Interval getInterval(int index)
    {
        return intervalList.get(index);
    }

    public int getIntervalCount()
    {
        return intervalList.size();
    }

    public void setInterval(Interval[] items)
    {
        intervalList.clear();
        // Same order as setGroup, so a null array leaves no intervals behind.
        intervalList.addAll(java.util.Arrays.asList(items));
    }

}
