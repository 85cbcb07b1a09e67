package com.alvilin.utility.db;

import com.alvilin.utility.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Converts values read from result sets.
 */
public class QueryHelper
{
    /**
     * Reads the stream to its end; a null stream gives null, as IoUtils.streamToBytes does.
     */
    public static byte[] streamToBytes(InputStream in) throws IOException
    {
        return IoUtils.streamToBytes(in);
    }

    /** The bytes as UTF-8 text; null for null. */
    public static String byteArrayToString(byte[] bytes)
    {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The timestamp as a plain Date; null for null. */
    public static Date timestampToDate(Timestamp ts)
    {
        // Only whole milliseconds are kept; any finer nanoseconds of the timestamp are dropped.
        return ts == null ? null : new Date(ts.getTime());
    }
}
