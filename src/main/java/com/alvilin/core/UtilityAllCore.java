package com.alvilin.core;

import com.alvilin.core.util.MessageCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * Static helpers shared by the whole server: dates and calendars, streams, message formatting and
 * the XML form of script lists and maps.
 */
public final class UtilityAllCore {

    /** the schedule type of an undercover agent started by an event (message) */
    public static final BigDecimal SCHED_TYPE_EVENT_BD = new BigDecimal(2);

    /**
     * GMT has no daylight time, so its offset is always 0.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private UtilityAllCore() {
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Timestamp toTimestamp(Calendar calendar) {
        return calendar == null ? null : new Timestamp(calendar.getTimeInMillis());
    }

    public static Timestamp toTimestamp(Date date) {
        if (date == null) {
            return null;
        }
        // A Timestamp is returned as the same instance, not a copy.
        return date instanceof Timestamp ? (Timestamp) date : new Timestamp(date.getTime());
    }

    public static Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Calendar toCalendar(Date date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // A null zone means the server's default zone.
        Calendar calendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Reads a date stored in GMT wall-clock time as a calendar in the server's time zone.
     */
    public static Calendar GMT2local(Date date) {
        return GMT2local(date, TimeZone.getDefault());
    }

    /**
     * Reads a date stored in GMT wall-clock time as a calendar in the given time zone: the fields
     * shown in GMT are those of the result's instant in that zone.
     */
    public static Calendar GMT2local(Date date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
        long time = date.getTime();
        Calendar calendar = Calendar.getInstance(zone);
        // The offset is taken at the input instant. With +2 h (7,200,000 ms), 10:00 GMT becomes
        // the instant 12:00 GMT. Near a daylight-saving change, the offset at the result can
        // differ.
        calendar.setTimeInMillis(time + zone.getOffset(time) - GMT.getOffset(time));
        return calendar;
    }

    /**
     * The reverse of GMT2local: turns a date of the server's time zone into GMT wall-clock time.
     */
    public static Date local2GMT(Date date) {
        if (date == null) {
            return null;
        }
        long time = date.getTime();
        // This subtracts the default zone's offset at the input instant, so with +2 h, 12:00 GMT
        // gives 10:00 GMT. Round trips across a daylight-saving change can be off by the shift.
        return new Timestamp(time - TimeZone.getDefault().getOffset(time) + GMT.getOffset(time));
    }

    /**
     * Copies the input stream to the output stream; neither is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Output is flushed, but both streams stay open for the caller to close.
        out.flush();
    }

    /**
     * Returns the message of the key, formatted with the parameters.
     */
    public static String formatMessage(String key, Object[] params) {
        return MessageCache.getInstance().getMessage(key, params);
    }

    /**
     * Lists the files under the folder and its sub folders whose names end with the extension
     * (ignoring case).
     */
    public static List<File> listAllFilesInFolder(File folder, String extension) {
        List<File> result = new ArrayList<File>();
        // A null extension becomes "", which matches every file. Both sides are lower-cased, so
        // the match ignores case.
        collectFiles(folder, extension == null ? "" : extension.toLowerCase(), result);
        return result;
    }

    private static void collectFiles(File folder, String extension, List<File> result) {
        File[] files = folder.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, so such a
        // folder adds nothing, without an error.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Sub folders are searched depth first, and folders themselves are never listed.
                collectFiles(files[i], extension, result);
            } else if (files[i].getName().toLowerCase().endsWith(extension)) {
                result.add(files[i]);
            }
        }
    }

    /**
     * Returns the XML form of a script list: an &lt;array&gt; with one &lt;item&gt; per element.
     */
    public static Element getArrayElementValue(List list) {
        Element array = new Element("array");
        if (list != null) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                array.addContent(toItem("item", null, it.next()));
            }
        }
        return array;
    }

    /**
     * Returns the XML form of a script map: a &lt;map&gt; with one &lt;item key="..."&gt; per entry.
     */
    public static Element getHashMapElementValue(Map map) {
        Element result = new Element("map");
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // A null key is written as the text "null". Item order follows the map's iteration
                // order.
                result.addContent(toItem("item", String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        return result;
    }

    private static Element toItem(String name, String key, Object value) {
        Element item = new Element(name);
        if (key != null) {
            item.setAttribute("key", key);
        }
        if (value instanceof Element) {
            // A JDOM element can have only one parent, so a copy is added. Adding the original
            // would fail if it is already attached.
            item.addContent((Element) ((Element) value).clone());
        } else if (value instanceof List) {
            // Nested lists and maps recurse, so a collection that contains itself never finishes.
            item.addContent(getArrayElementValue((List) value));
        } else if (value instanceof Map) {
            item.addContent(getHashMapElementValue((Map) value));
        } else if (value != null) {
            // An item for null has no text, so it reads the same as one for an empty string.
            item.setText(String.valueOf(value));
        }
        return item;
    }
}
