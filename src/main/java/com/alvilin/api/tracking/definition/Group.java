/*
 * Holds a group's name and description plus two independent ordered lists, fields and points, each
 * with add, indexed get, count, array copy and bulk replace accessors; nothing here checks a
 * point's field references against this group's fields.
 */
package com.alvilin.api.tracking.definition;

/**
 * A tracking group: the tracked fields and the tracking points that record them.
 */
public class Group extends ExternallyIdentifiedType
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * Both lists keep insertion order and accept duplicates and nulls.
     */
    private final java.util.List<Field> fieldList = new java.util.ArrayList<Field>();
    private final java.util.List<Point> pointList = new java.util.ArrayList<Point>();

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

    public void addField(Field item)
    {
        fieldList.add(item);
    }

    public Field[] getField()
    {
        // Returns a fresh array, so editing its slots does not change the list, though the Field
        // objects are shared.
        return fieldList.toArray(new Field[fieldList.size()]);
    }

    public Field getField(int index)
    {
        return fieldList.get(index);
    }

    public int getFieldCount()
    {
        return fieldList.size();
    }

    public void setField(Field[] items)
    {
        // Replaces the whole list; with a null array the list is already cleared when
        // NullPointerException is thrown.
        fieldList.clear();
        fieldList.addAll(java.util.Arrays.asList(items));
    }

    public void addPoint(Point item)
    {
        pointList.add(item);
    }

    public Point[] getPoint()
    {
        return pointList.toArray(new Point[pointList.size()]);
    }

    public Point getPoint(int index)
    {
        return pointList.get(index);
    }

    public int getPointCount()
    {
        return pointList.size();
    }

    public void setPoint(Point[] items)
    {
        pointList.clear();
        pointList.addAll(java.util.Arrays.asList(items));
    }

}
