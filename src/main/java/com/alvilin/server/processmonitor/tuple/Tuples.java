/*
 * Static helpers for filtering and sorting tuple collections. select keeps the elements a
 * Predicate accepts, in source order and up to an optional limit, and sort orders a list in place
 * with a TupleComparator.
 */
package com.alvilin.server.processmonitor.tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Tuples
{
	public Tuples()
	{
	}


	/**************************************************************************************
	 * predicate with (-1 for no limit)
	 */
	public static <T extends Tuplable,P extends Predicate<T>> List<T> select( Collection<T> source,
                                                                                  P predicate,
                                                                                  int limit )
	{
		// Capacity is sized for the most matches possible. The limit must be -1 or at least 0,
		// because a smaller value makes the capacity negative and the ArrayList constructor throws
		// IllegalArgumentException.
		List <T>result = new ArrayList<T>( limit == -1 ? source.size() : Math.min( limit, source.size() ) ) ;

		// A limit of -1 tests every element; a limit of 0 skips both branches and returns an empty
		// list.
		if ( limit == -1 )
		{
			for( T t : source )
			{
				if ( predicate.execute( t ) )
					result.add( t ) ;
			}
		}
		else if ( limit > 0 )
		{
			int count = 0 ;
			for ( T t : source )
			{
				// Stops once limit matches are found: with limit 2 and matches at positions 0 and
				// 3, the loop breaks before position 4 is tested.
				if ( count >= limit )
					break ;
				else if ( predicate.execute( t ) )
				{
					result.add( t ) ;
					count++ ;
				}
			}
		}

		return result ;
	}


	/*************************************************************************************
	 * sort utility
	 */
	public static <T extends Tuplable> List<T> sort( List<T> source,
                                                         TupleComparator comparator )
	{
		// Sorts the caller's own list and returns that same list, so the source must be
		// modifiable.
		Collections.sort( source, comparator ) ;
		return source ;
	}

}
