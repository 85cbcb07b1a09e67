/*
 * Builds unique longs in a synchronized method: a key drawn once from the "UniqueKey" table fills
 * the upper 32 bits, and a counter fills the lower 32.
 */
package com.alvilin.server.core;

import com.alvilin.core.AlraNoException;

public class UniqueIdGenerator
{
    private static final PKGenerator gen = PKGeneratorSingleton.getInstance();
    private static long uniqueHigh = 0;
    private static int uniqueLow = 0;

    public static synchronized long newUniqueId() throws AlraNoException
    {
        if(uniqueHigh == 0)
        {
            uniqueHigh = gen.getNextPK("UniqueKey").longValue() << 32;
        }
        // For example, a key of 5 gives 5<<32, so the first ids are 21474836480 and 21474836481.
        return uniqueHigh | uniqueLow++;
    }
}
