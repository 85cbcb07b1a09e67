/*
 * Holds the points of one tracking group, the level between Task and Point. The point list is
 * created empty and never replaced, so a new group has zero points rather than a null list.
 */
package com.alvilin.api.tracking.data;

/**
 * The tracked values of one tracking group, as points of that group.
 */
public class Group implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String euid;
    private String snapshotId;
    private final java.util.List<Point> pointList = new java.util.ArrayList<Point>();

    public String getEuid()
    {
        return euid;
    }

    public void setEuid(String euid)
    {
        this.euid = euid;
    }

    public String getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public void addPoint(Point item)
    {
        pointList.add(item);
    }

    public Point[] getPoint()
    {
        // Returns a new array on each call; changing the array leaves the group untouched, but the
        // Point objects inside are shared.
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
        // Clears first, so a null array throws NullPointerException and leaves the group empty.
        pointList.clear();
        pointList.addAll(java.util.Arrays.asList(items));
    }

}
