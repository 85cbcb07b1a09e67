/*
 * Loads classes from a jar given by URL and instantiates them, deletes file trees, and unpacks jar
 * entries into a directory. allImplementors and instantiateClass both open the jar through
 * extractJar and walk its entries. Each turns every ".class" path into a class name and loads it
 * with a URLClassLoader whose parent is the thread's context class loader. main runs
 * allImplementors on a local jar and shows the Component instances it finds in a frame.
 */
package com.alvilin.server.eai.util;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JFrame;

public class JarHelper {

	public static Collection allImplementors(URL url, Class implementor)
		throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {

		Collection implementors = new ArrayList();
		
		//Create a lists of all the Components found in the jar
		URL jarUrl = new URL("jar:" + url + "!/");
		URLClassLoader ucl =
			URLClassLoader.newInstance(new URL[] { jarUrl }, Thread.currentThread().getContextClassLoader());
		
		JarFile j = extractJar(url);
		
		Enumeration e = j.entries();
		while (e.hasMoreElements()) {

			JarEntry je = (JarEntry) e.nextElement();
			if (je.getName().endsWith(".class")) {


				String name = je.getName().replace('/', '.');
				// Entry "com/x/Foo.class" becomes "com.x.Foo.class" after the replace and
				// "com.x.Foo" after this cut.
				name = name.substring(0, name.indexOf(".class"));
				// Loading with initialize set to true runs each class's static initializers during
				// the scan.
				Class c = Class.forName(name, true, ucl);

				//Skip interfaces, abstract, non-public, and static inner classes
				if (c.isInterface()
					|| Modifier.isStatic(c.getModifiers())
					|| !Modifier.isPublic(c.getModifiers())
					|| Modifier.isAbstract(c.getModifiers())) {
					continue;
				}

				Object o = null;
				try {
					// newInstance needs an accessible no-argument constructor; an
					// InstantiationException is printed and the class skipped, but an
					// IllegalAccessException propagates to the caller.
					o = c.newInstance();
				} catch (InstantiationException ie) {
					System.err.println("Ignoring Exception: " + ie);
					ie.printStackTrace();
					continue; //Skip classes that can't be instantiated without parameters.
				}

				// Beans.isInstanceOf tests whether the object can be viewed as the given type, so
				// subclasses and implementing classes both count.
				boolean isImplementor = Beans.isInstanceOf(o, implementor);
				if (isImplementor) {
					implementors.add(o);
				}
			}
		}
		return implementors;
	}

	/**
	 * @param _f File containing a directory or file to delete.
	 */
	public static boolean delete(File _f) throws IOException
    {
        // Deletes depth first, children before their directory; the first failed delete stops the
        // walk with false, and a path that does not exist counts as success.
        if (_f.exists())
        {
             if (_f.isDirectory())
             {
                 File[] files = _f.listFiles();
                 for(int i = 0, l = files.length; i < l; i++)
                         if (!delete(files[i])) return false;
             }
             return _f.delete();
        }
        return true;
    }


	public static JarFile extractJar(URL url) throws IOException {

		JarFile jarFile = null;

		try {
			URL jarUrl = new URL("jar:" + url.toString() + "!/");
			JarURLConnection jarConnection = (JarURLConnection) jarUrl.openConnection();
			return jarConnection.getJarFile();
		} finally {
			if (jarFile != null) {
				jarFile.close();
			}
		}
	}

	public static void writeJarEntries(JarFile jarFile, File destDir) throws IOException {

		Enumeration e = jarFile.entries();

		JarEntry jarEntry;
		while (e.hasMoreElements()) {
			jarEntry = (JarEntry) e.nextElement();
			String jarEntryName = jarEntry.getName();
			File outFile = new File(destDir, jarEntryName);

			// Directory entries are not written themselves; the folders are made from the paths of
			// the file entries inside them.
			if (!jarEntry.isDirectory()) {
				// Each file entry must resolve, after canonicalisation, to a path inside destDir;
				// a name such as "../x" stops the extraction with an IOException.
				if (!outFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
					throw new IOException("Jar entry " + jarEntryName + " is outside the destination directory.");
				}

				//create subdirectory
				int x = jarEntryName.lastIndexOf("/");
				// For "a/b/c.txt" x is 3, so "a/b" under destDir is created before the file is
				// opened.
				if (x != -1) {
					File dir =
						new File(
							destDir.getCanonicalPath()
								+ File.separator
								+ jarEntryName.substring(0, x));
					if (!dir.exists()) {
						dir.mkdirs();
					}
				}
				InputStream in = null;
				FileOutputStream out = null;
				byte[] buffer = null;
				try {
					in = jarFile.getInputStream(jarEntry);
					out = new FileOutputStream(outFile);
					buffer = new byte[1024];
					int read = 0;
					// Copies in 1024-byte chunks until read reports no more bytes.
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				} finally {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}
			}
		}
	}

	public static Object instantiateClass(URL url, String className)
		throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		
		Object object = null;

		URL jarUrl = new URL("jar:" + url + "!/");
		URLClassLoader ucl =
			URLClassLoader.newInstance(new URL[] { jarUrl }, Thread.currentThread().getContextClassLoader());

		JarFile j = extractJar(url);

		Enumeration e = j.entries();
		while (e.hasMoreElements()) {

			JarEntry je = (JarEntry) e.nextElement();
			if (je.getName().endsWith(".class")) {

				String name = je.getName().replace('/', '.');
				name = name.substring(0, name.indexOf(".class"));
				// Only an entry whose dotted name equals className exactly is instantiated, e.g.
				// "com.x.Foo" matches "com/x/Foo.class".
				if (!className.equals(name)) continue;
					
				object = Class.forName(name, true, ucl).newInstance();
			}
		}
		
		// A null object here means no matching entry was found, which is reported as
		// ClassNotFoundException.
		if (object == null) {
			throw new ClassNotFoundException("Class " + className + " was not found in " + url.toString() + ".");
		}
		
		return object;
	}

	public static void main(String[] args) throws Exception {
		//For testing
		String classpath = 
			"file:///D:/Program Files/IBM/VisualAge for Java/ide/project_resources/jars/molecule.jar";
		
		JFrame frame = new JFrame("PLaying around");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		URL url = new URL(classpath);
		Collection awtComponents;
		
		// Each instance found is enabled, made visible and added to the frame's content pane
		// before the frame is packed and shown.
		awtComponents = allImplementors(url, Component.class);
		Iterator iter = awtComponents.iterator();
		while (iter.hasNext()) {
			Component comp = (Component) iter.next();
			comp.setEnabled(true);
			comp.setVisible(true);
			frame.getContentPane().add(comp);
		}

		frame.pack();
		frame.show();
	}

}
