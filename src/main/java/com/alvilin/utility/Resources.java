package com.alvilin.utility;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Locates the program's resources on the classpath and inside jars.
 */
public class Resources
{
    /**
     * The URL of a resource: first beside the given class, then from the class's class loader,
     * then from the thread's context class loader. Null when not found.
     */
    public static URL getURLOfResource(Class<?> c, String name)
    {
        // A name without a leading '/' is resolved relative to the class's package here.
        URL url = c.getResource(name);
        // The class loader takes the name as an absolute path without a leading '/'.
        // getClassLoader is null for bootstrap classes.
        if (url == null && c.getClassLoader() != null)
            url = c.getClassLoader().getResource(name);
        // The context class loader finds resources that only a container's loader can see.
        if (url == null && Thread.currentThread().getContextClassLoader() != null)
            url = Thread.currentThread().getContextClassLoader().getResource(name);
        return url;
    }

    /**
     * The names of the files (not folders) in the jar at the given "jar:" URL whose path lies under
     * the given folder.
     */
    public static List<String> findResourcesInJar(URL jarUrl, String folder) throws IOException
    {
        List<String> result = new ArrayList<String>();
        // The cast needs a "jar:" URL; any other URL type throws ClassCastException.
        JarURLConnection conn = (JarURLConnection) jarUrl.openConnection();
        JarFile jar = conn.getJarFile();
        // Jar entry names have no leading '/'. The trailing '/' keeps "conf" from matching
        // "config/x". An empty folder lists every file.
        String prefix = folder.startsWith("/") ? folder.substring(1) : folder;
        if (prefix.length() > 0 && !prefix.endsWith("/"))
            prefix = prefix + "/";
        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
        {
            JarEntry entry = e.nextElement();
            if (!entry.isDirectory() && entry.getName().startsWith(prefix))
                result.add(entry.getName());
        }
        return result;
    }
}
