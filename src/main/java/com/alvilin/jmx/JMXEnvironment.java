/*
 * Pairs one shared list of exposed beans, filled by AlraNoBase.expose and unexpose, with
 * pass-through controls for the static InstrumentationManager. outputMBeanData joins both into one
 * XML document: an mbeans list, then the instrumentations element the manager writes.
 */
package com.alvilin.jmx;

import com.alvilin.instrumentation.core.InstrumentationManager;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The management environment of the server: the exposed beans and the instrumentation data,
 * which can be reset, logged and written out as XML.
 */
public class JMXEnvironment
{
    private static final JMXEnvironment defaultEnvironment = new JMXEnvironment();

    /**
     * Copy-on-write, so beans can be exposed or withdrawn while outputMBeanData iterates.
     */
    private final List<AlraNoBase> beans = new CopyOnWriteArrayList<AlraNoBase>();

    public static JMXEnvironment getDefaultEnvironment()
    {
        return defaultEnvironment;
    }

    void add(AlraNoBase bean)
    {
        if (!beans.contains(bean)) {
            beans.add(bean);
        }
    }

    void remove(AlraNoBase bean)
    {
        beans.remove(bean);
    }

    public List<AlraNoBase> getExposedBeans()
    {
        // An unmodifiable view of the live list, not a copy; iterating it sees a snapshot.
        return java.util.Collections.unmodifiableList(beans);
    }

    /** Clears the instrumentation statistics. */
    public void reset()
    {
        InstrumentationManager.reset();
    }

    public void startLogging()
    {
        InstrumentationManager.startLogging();
    }

    public void stopLogging()
    {
        InstrumentationManager.stopLogging();
    }

    /**
     * Writes the exposed beans and the instrumentation statistics as one XML document.
     */
    public void outputMBeanData(PrintWriter pw, boolean userVisibleOnly)
        throws javax.management.ReflectionException, javax.management.InstanceNotFoundException, javax.management.MBeanException,
        javax.management.AttributeNotFoundException, javax.management.MalformedObjectNameException, javax.management.IntrospectionException
    {
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        pw.println("<mbeanData>");
        pw.println("<mbeans>");
        for (AlraNoBase bean : beans) {
            String name;
            try {
                name = bean.getObjectName().toString();
            } catch (javax.management.JMException e) {
                // Falls back to the display name, which prints as "null" when the display name is
                // null.
                name = String.valueOf(bean.getDisplayName());
            }
            pw.println("<mbean name=\"" + xml(name) + "\" displayName=\"" + xml(bean.getDisplayName()) + "\"/>");
        }
        pw.println("</mbeans>");
        // userVisibleOnly leaves out instrumentations constructed with userVisible false.
        InstrumentationManager.writeXml(pw, userVisibleOnly);
        pw.println("</mbeanData>");
    }

    private static String xml(String s)
    {
        if (s == null) {
            return "";
        }
        // & is replaced first so the entities added after it are not escaped again: a<b becomes
        // a&lt;b, not a&amp;lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
