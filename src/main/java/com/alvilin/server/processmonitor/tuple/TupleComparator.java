/*
 * Orders tuples by the value each one holds under a single key, for use with Collections.sort
 * through Tuples.sort. Every compare call reads the key, the direction and an optional value
 * comparator from mutable fields, so changing them between sorts changes the resulting order.
 */
package com.alvilin.server.processmonitor.tuple;

import java.util.Comparator;

public class TupleComparator implements Comparator<Tuplable>
{
	private String sortByKey ;
	private boolean sortAscending = true ;
	private Comparator comparator = null ;

	public TupleComparator()
	{
		this( null, true, null ) ;
	}

	public TupleComparator( String sortByKey )
	{
		this( sortByKey, true, null ) ;
	}

	public TupleComparator( String sortByKey, boolean sortAscending )
	{
		this( sortByKey, sortAscending, null ) ;
	}

	/**
	 * A null comparator makes compare fall back to the values' natural Comparable ordering.
	 */
	public TupleComparator( String sortByKey, boolean sortAscending, Comparator comparator )
	{
		this.sortByKey = sortByKey ;
		this.sortAscending = sortAscending ;
		this.comparator = comparator ;
	}


	public String getSortByKey()
	{
		return sortByKey;
	}

	public void setSortByKey( String sortByKey )
	{
		this.sortByKey = sortByKey;
	}


	public boolean isSortAscending()
	{
		return sortAscending;
	}

	public void setSortAscending( boolean sortAscending )
	{
		this.sortAscending = sortAscending;
	}


	public Comparator getComparator()
	{
		return comparator;
	}

	public void setComparator( Comparator comparator )
	{
		this.comparator = comparator;
	}


	/**
	 * Looks up both values under sortByKey; when a custom comparator is set it alone decides the
	 * order, including how nulls are handled.
	 */
	public int compare( Tuplable t1, Tuplable t2 )
	{
		Object v1 = t1.getValue( sortByKey ) ;
		Object v2 = t2.getValue( sortByKey ) ;

		// lets compare; null values sort before non-null ones
		int res = 0 ;
		if ( comparator != null )
		{
			res = comparator.compare( v1, v2 ) ;
		}
		else
		{
			// A non-null value that is not Comparable throws ClassCastException here, so without a
			// comparator every value under the key must implement Comparable.
			Comparable cv1 = ( Comparable )v1 ;
			Comparable cv2 = ( Comparable )v2 ;
			if ( cv1 != null && cv2 != null )
				res = cv1.compareTo( v2 ) ;
			else if ( cv1 != null && cv2 == null )
				res = 1 ;
			else if ( cv1 == null && cv2 != null )
				res = -1 ;
		}

		// Descending order negates the result, so 1 becomes -1 and nulls then come last.
		return ( sortAscending ? res : ( res * -1 ) ) ;
	}
}
