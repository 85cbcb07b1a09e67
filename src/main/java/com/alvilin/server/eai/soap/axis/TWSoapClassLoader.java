package com.alvilin.server.eai.soap.axis;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;

/**
 * Loads a generated client stub class and its inner classes from class files and registers
 * this loader with AXIS ClassUtils.
 * 
 * Call cleanupAxisClassUtils() when the loader is no longer needed so AXIS drops its
 * references to it.
 */
public class TWSoapClassLoader extends ClassLoader 
{ 
	/**
	 * The class, each listed inner class and each inner class array type are registered with Axis
	 * ClassUtils under this loader.
	 */
	private String classFile = null;
	private String name = null;
	private String nameWithClassExtension = null;
  private List innerClasses;
	
	/**
	 * Every class file is defined in the constructor. A missing file makes construction fail with
	 * FileNotFoundException.
	 */
	public TWSoapClassLoader(String name, ClassLoader cl, String classFile, List innerClasses) 
	throws FileNotFoundException, IOException
	{
		super(cl);
		this.name = name;
		this.nameWithClassExtension = name + ".class";
		this.classFile = classFile;
   	this.innerClasses = innerClasses;
		
   	name.substring(0, name.lastIndexOf("."));
   	// Inner class files are expected beside the main file, named "Outer$Inner.class", derived by
   	// stripping the extension from classFile.
   	String classFileNoExtension = classFile.substring(0, classFile.lastIndexOf("."));

    // load the class itself
		doLoadClass(name, classFile);
    
    if (innerClasses != null){
      for (int i=0; i<innerClasses.size(); i++){
        String className = (String) innerClasses.get(i);
        String fullClassName = name + "$" + className;
        String fileName = classFileNoExtension + "$" + className + ".class";
        doLoadClass(fullClassName, fileName);
        
        // Array types of the inner classes are mapped to this loader too, so Axis can resolve
        // "Outer$Inner[]" types during deserialization.
        String arrayClassName = JavaUtils.getLoadableClassName(JavaUtils.getTextClassName(fullClassName) + "[]");
        ClassUtils.setClassLoader(arrayClassName, this);
      }
    }

	}
	
	/** Removes the mappings that AXIS ClassUtils holds to this class loader for the class,
	 *  its inner classes and their array classes.
	 */
	public void cleanupAxisClassUtils()
	{
		// This must mirror the registrations in the constructor: same names and the same array
		// names. Any name missed keeps this loader referenced by ClassUtils.
		ClassUtils.removeClassLoader(name);
    if (innerClasses != null) {
      for (int i=0; i<innerClasses.size(); i++){
        String className = (String) innerClasses.get(i);
        String fullClassName = name + "$" + className;
        ClassUtils.removeClassLoader(fullClassName);

        String arrayClassName = JavaUtils.getLoadableClassName(JavaUtils.getTextClassName(fullClassName) + "[]");
        ClassUtils.removeClassLoader(arrayClassName);
      }
    }
	}
	
	private void doLoadClass(String name, String classFile)
	throws FileNotFoundException, IOException
	{
	    FileInputStream fis = new FileInputStream(classFile);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buf = new byte[1024];
	    int i=0;
	    while( (i=fis.read(buf)) != -1) {
	        baos.write(buf, 0, i);
	    }
	    fis.close();
	    baos.close();
	    
	    byte[] data = baos.toByteArray();
	    // defineClass throws LinkageError if the same name is defined twice in this loader, so
	    // each name may appear only once.
	    defineClass(name, data, 0, data.length);
      
      // register this loader for the class with AXIS
      ClassUtils.setClassLoader(name, this);
	}
	
	/**
	 * The main class file is served, matched by the dotted name plus ".class". Every other
	 * resource returns null instead of being delegated to the parent.
	 */
	public InputStream getResourceAsStream(String resourceName)
	{
		try {
			// only the class file of the loaded class is served
			if(!resourceName.replace('/', '.').equals(this.nameWithClassExtension))
				return null;
		
			return new FileInputStream(classFile);
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}


}
