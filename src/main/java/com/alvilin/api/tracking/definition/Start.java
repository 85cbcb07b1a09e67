/*
 * Holds one interval bound as a choose string and an ordered list of point references, with
 * array-style accessors over a list that is never replaced.
 */
package com.alvilin.api.tracking.definition;

/**
 * The start bound of a timing interval: how the points are chosen and the points themselves.
 */
public class Start implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String choose;
    /**
     * Insertion-ordered and open to duplicates and nulls; setPointRef refills this same list.
     */
    private final java.util.List<PointRef> pointRefList = new java.util.ArrayList<PointRef>();

    public String getChoose()
    {
        return choose;
    }

    public void setChoose(String choose)
    {
        this.choose = choose;
    }

    public void addPointRef(PointRef item)
    {
        pointRefList.add(item);
    }

    public PointRef[] getPointRef()
    {
        return pointRefList.toArray(new PointRef[pointRefList.size()]);
    }

    public PointRef getPointRef(int index)
    {
        return pointRefList.get(index);
    }

    public int getPointRefCount()
    {
        return pointRefList.size();
    }

    public void setPointRef(PointRef[] items)
    {
        pointRefList.clear();
        // A null array clears the list first, then Arrays.asList throws NullPointerException,
        // leaving it empty.
        pointRefList.addAll(java.util.Arrays.asList(items));
    }

}
