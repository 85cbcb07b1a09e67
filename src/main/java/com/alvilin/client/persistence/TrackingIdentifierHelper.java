/*
 * Static checks for names used as tracking identifiers. They cover shape and length rules, the
 * SQL-92 keyword list, and two fixed reserved-word sets: one for tracking groups and one for
 * tracked fields. The reserved sets are filled once in the static block and hold only uppercase
 * words. The lookups uppercase their input, so matching ignores case.
 */
package com.alvilin.client.persistence;

import com.alvilin.utility.db.SqlReservedWords;

import java.util.HashSet;
import java.util.Set;

public class TrackingIdentifierHelper
{
    /**
     * Result codes of isIdentifierWellFormed. Only SUCCESS means the identifier passed.
     */
    public static final int SUCCESS = 0;
    public static final int IDENTIFIER_TOO_LONG = 1;
    public static final int INVALID_IDENTIFIER_START = 2;
    public static final int INVALID_IDENTIFIER_PART = 3;

    /**
     * Filled once at class load and never changed afterwards.
     */
    private static final Set<String> trackingGroupReservedWords = new HashSet<String>();
    private static final Set<String> trackedFieldReservedWords = new HashSet<String>();
    
    static
    {
        trackingGroupReservedWords.add( "TASKS" );
        trackingGroupReservedWords.add( "TIMINGINTERVALS" );
        trackingGroupReservedWords.add( "TIMINGINTERVALVALUE" );
        trackingGroupReservedWords.add( "TRACKINGGROUPS" );
        trackingGroupReservedWords.add( "TRACKEDFIELDS" );
        trackingGroupReservedWords.add( "TRACKEDFIELDUSE" );
        trackingGroupReservedWords.add( "TRACKINGPOINTS" );
        trackingGroupReservedWords.add( "TRACKINGPOINTVALUE" );
        trackingGroupReservedWords.add( "SNAPSHOTS" );
        
        trackedFieldReservedWords.add( "TRACKING_GROUP_ID" );
        trackedFieldReservedWords.add( "TRACKING_POINT_ID" );
        trackedFieldReservedWords.add( "TRACKING_POINT_VALUE_ID" );
        trackedFieldReservedWords.add( "TASK_ID" );
        trackedFieldReservedWords.add( "FUNCTIONAL_TASK_ID" );
        trackedFieldReservedWords.add( "TIME_STAMP" );
        trackedFieldReservedWords.add( "TIME_STAMP_DAYS" );
        trackedFieldReservedWords.add( "TIME_STAMP_WEEKS" );
        trackedFieldReservedWords.add( "TIME_STAMP_MONTHS" );
        trackedFieldReservedWords.add( "TIME_STAMP_QUARTERS" );
        trackedFieldReservedWords.add( "TIME_STAMP_YEARS" );
        trackedFieldReservedWords.add( "STEP" );
        trackedFieldReservedWords.add( "NODE_ID" );
        trackedFieldReservedWords.add( "SNAPSHOT" );

        trackedFieldReservedWords.add( "ACRONYM" );
    }
    
	/**
	 * @return TrackingIdentifierHelper.SUCCESS or the applicable error constant from above
	 */
	public static int isIdentifierWellFormed( String identifier )
	{
        // Length is checked before characters, so a 31-character name reports IDENTIFIER_TOO_LONG
        // even if it also has bad characters. An empty string passes both checks and gives
        // SUCCESS. A null identifier throws NullPointerException.
        if ( identifier.length() > 30  )
            return IDENTIFIER_TOO_LONG;
        
        int xMax = identifier.length();
        for ( int x = 0; x < xMax; x++ )
        {
            // Example: "2ndStep" gives INVALID_IDENTIFIER_START at x = 0. "order-id" gives
            // INVALID_IDENTIFIER_PART at x = 5. The first bad character decides the result.
            // Character.isLetter also accepts letters outside ASCII.
            char c = identifier.charAt( x );
            
            if ( x == 0 )
            {
                // first character must be a letter or an underscore 
                if ( ! ( Character.isLetter( c ) || c == '_' ) )
                    return INVALID_IDENTIFIER_START;
            }
            else
            {
                //subsequent characters can be letters, digits, or underscores
                if ( ! ( Character.isLetterOrDigit( c ) || c == '_' ) )
                    return INVALID_IDENTIFIER_PART;
            }
        }
	    
		return SUCCESS;
	}

	/**
	 * Delegates wholly to SqlReservedWords, with no case folding or null check of its own.
	 */
	public static boolean isIdentifierSql92Keyword( String identifier )
    {
        return SqlReservedWords.isReservedWord( identifier );
    }

	public static boolean isIdentifierTrackingGroupReservedWord( String identifier )
    {
        // Null is treated as not reserved. Otherwise "tasks" and "Tasks" both match "TASKS".
        if ( identifier == null )
            return false;
        
        return trackingGroupReservedWords.contains( identifier.toUpperCase() );
    }
	public static boolean isIdentifierTrackedFieldReservedWord( String identifier )
    {
        // Null is treated as not reserved. Otherwise "step" matches "STEP".
        if ( identifier == null )
            return false;
        
        return trackedFieldReservedWords.contains( identifier.toUpperCase() );
    }
}
