/*
 * Keeps static, process-wide state: the registered instrumentations, the current configuration and
 * an optional open log writer. configure decides whether instrumentations record at all.
 * startLogging opens a file that log then appends one tab-separated line per record to, until
 * stopLogging closes it. writeXml walks the instrumentations in registration order and lets each
 * write its own element.
 */
package com.alvilin.instrumentation.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Holds the registered instrumentations and the configuration they run under. While logging is
 * started, every record is also written as one line to a log file in the configured directory.
 */
public class InstrumentationManager
{
    private static final Logger log = Logger.getLogger(InstrumentationManager.class);

    private static final List<Instrumentation> instrumentations = new CopyOnWriteArrayList<Instrumentation>();
    /**
     * Volatile so isCollecting, checked on each value update, sees a new configuration without
     * locking.
     */
    private static volatile InstrumentationConfiguration configuration = InstrumentationConfiguration.OFF;
    /**
     * Guarded by the class lock: every method that reads or writes it is static synchronized.
     */
    private static PrintWriter logWriter;

    public static void configure(InstrumentationConfiguration config)
    {
        // A null configuration falls back to OFF. Turning collection off also closes any open log
        // file, while turning it on does not start logging.
        configuration = config == null ? InstrumentationConfiguration.OFF : config;
        if (!configuration.isCollectRuntimeStats()) {
            stopLogging();
        }
    }

    public static InstrumentationConfiguration getConfiguration()
    {
        return configuration;
    }

    public static boolean isCollecting()
    {
        return configuration.isCollectRuntimeStats();
    }

    static void register(Instrumentation instrumentation)
    {
        // Reached from Instrumentation.init; the contains check keeps one object from being listed
        // twice.
        if (!instrumentations.contains(instrumentation)) {
            instrumentations.add(instrumentation);
        }
    }

    public static List<Instrumentation> getInstrumentations()
    {
        return new ArrayList<Instrumentation>(instrumentations);
    }

    public static void reset()
    {
        for (Instrumentation i : instrumentations) {
            i.reset();
        }
    }

    /**
     * Starts writing records to a new file "instrumentation-yyyyMMdd-HHmmss.log" in the log file
     * directory (the working directory when none is set).
     */
    public static synchronized void startLogging()
    {
        // Already logging: the open file is kept and no new one is started.
        if (logWriter != null) {
            return;
        }
        String dir = configuration.getLogFileDirectory();
        File directory = new File(dir == null ? "." : dir);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            log.warn("Cannot create instrumentation log directory " + directory);
            return;
        }
        // The name has one-second resolution, so a second start in the same second reuses it. The
        // writer opens in append mode, so earlier lines are kept.
        File file = new File(directory, "instrumentation-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log");
        try {
            // Auto-flush is on, so each println in log reaches the file at once.
            logWriter = new PrintWriter(new FileWriter(file, true), true);
            log.info("Instrumentation logging to " + file);
        } catch (IOException e) {
            log.warn("Cannot open instrumentation log " + file, e);
        }
    }

    public static synchronized void stopLogging()
    {
        if (logWriter != null) {
            logWriter.close();
            logWriter = null;
        }
    }

    public static synchronized boolean isLogging()
    {
        return logWriter != null;
    }

    static synchronized void log(InstrumentationRecord record, String kind, long amount)
    {
        if (logWriter != null) {
            // Line layout: record time in milliseconds, thread name, kind (period, point, value or
            // delta), the record as its path plus [property=label], and the amount.
            logWriter.println(record.getTime() + "\t" + Thread.currentThread().getName() + "\t" + kind + "\t" + record + "\t" + amount);
        }
    }

    /**
     * Writes the statistics of the registered instrumentations as XML.
     */
    public static void writeXml(PrintWriter pw, boolean userVisibleOnly)
    {
        pw.println("<instrumentations collecting=\"" + isCollecting() + "\" logging=\"" + isLogging() + "\">");
        for (Instrumentation i : instrumentations) {
            if (!userVisibleOnly || i.isUserVisible()) {
                i.writeXml(pw);
            }
        }
        pw.println("</instrumentations>");
    }

    static String escape(String s)
    {
        if (s == null) {
            return "";
        }
        // Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
