/*
 * Answers reflection questions about classes held as managed assets. Most operations run a
 * callback through ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader, which supplies
 * a ClassLoader for the given versioning context. Metadata, assignability and array checks go to
 * Classes, the resource test opens a URL, and invoke loads a class and calls one of its public
 * methods. getJarsAndClasses works differently: it walks the context's managed-asset references,
 * keeps the JAR assets, and lists each one's class entries through getClassNames.
 */
package com.alvilin.server.ejb.reflection;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.ReflectionServicesDelegate;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.ClassLoaderUtils;
import com.alvilin.core.Classes;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.ManagedAssetClassLoaderUtil;
import com.alvilin.server.core.ManagedAssetHelper;
import com.alvilin.utility.spring.TransactionType;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * Core bean for ReflectionServices facility.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.reflection.ReflectionServicesBean")
public class ReflectionServicesCore implements ReflectionServicesDelegate
{
  private static final Logger logger = Logger.getLogger(ReflectionServicesCore.class);

  /**
   * Created once when the class is loaded; getInstance always returns this same object.
   */
  private static final ReflectionServicesCore instance = new ReflectionServicesCore();

  public static ReflectionServicesCore getInstance()
  {
    return instance;
  }

  @TransactionType(propagation = Propagation.SUPPORTS)
  public String getClassMetaData(final VersioningContext context, final String className) throws AlraNoException
  {
    // The callback result comes back typed as Object, so it is cast to the String that
    // Classes.getClassMetaData produced.
    return (String) ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(
      new ClassLoaderUtils.ClassLoaderExecuteFunction()
      {
        public Object execute(ClassLoader cl) throws Exception
        {
          return Classes.getClassMetaData(className, cl);
        }
      },
      context);
  }

  @TransactionType(propagation = Propagation.SUPPORTS)
  public void testManagedAssetURL(final VersioningContext context, final String resourceName) throws AlraNoException
  {
    ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(
      new ClassLoaderUtils.ClassLoaderExecuteFunction()
      {
        public Object execute(ClassLoader cl) throws Exception
        {
          // Resolved through the context's class loader; if no resource has that name, getResource
          // returns null and the next line fails with a NullPointerException.
          final URL url = cl.getResource(resourceName);
          // The resource is opened twice, through an explicit connection and through openStream,
          // and each stream is closed at once without reading; only the ability to open it is
          // tested.
          URLConnection connection = url.openConnection();
          connection.connect();
          connection.getInputStream().close();
          url.openStream().close();
          // Returned only to satisfy the callback signature; testManagedAssetURL ignores it.
          return url;
        }
      },
      context);
  }

  @TransactionType(propagation = Propagation.SUPPORTS)
  public boolean isAssignableFrom(final VersioningContext context, final String potentialSuperClassOrInterfaceName, final String potentialSubClassOrImplementationName) throws AlraNoException
  {
    return (Boolean) ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(
      new ClassLoaderUtils.ClassLoaderExecuteFunction()
      {
        public Object execute(ClassLoader cl) throws Exception
        {
          // Boxed explicitly because the callback returns Object; the outer cast to Boolean then
          // unboxes it to the primitive result.
          return Classes.isAssignableFrom(potentialSuperClassOrInterfaceName, potentialSubClassOrImplementationName, cl) ? Boolean.TRUE : Boolean.FALSE;
        }
      },
      context);
  }

  @TransactionType(propagation = Propagation.SUPPORTS)
  public boolean isArray(final VersioningContext context, final String type) throws AlraNoException
  {
    return (Boolean) ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(
      new ClassLoaderUtils.ClassLoaderExecuteFunction()
      {
        public Object execute(ClassLoader cl) throws Exception
        {
          return Classes.isTypeArray(type, cl) ? Boolean.TRUE : Boolean.FALSE;
        }
      },
      context);
  }

  @TransactionType(propagation = Propagation.SUPPORTS)
  public Object invoke(final VersioningContext context, final String className, final String methodName, final Class[] parameters, final Object[] arguments) throws AlraNoException
  {
    try
    {
      return ManagedAssetClassLoaderUtil.executeWithManagedAssetClassLoader(
        new ClassLoaderUtils.ClassLoaderExecuteFunction()
      {
        public Object execute(ClassLoader cl) throws Exception
        {
          try
          {
            // Passing false loads the class without running its static initializers now; they run
            // when the class is first used, for example at newInstance or a static invoke.
            Class clazz = Class.forName(className, false, cl);
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match the given Class array exactly.
            Method method = clazz.getMethod(methodName, parameters);
            // A static method is called with a null target; otherwise a fresh instance is made
            // through the no-argument constructor, so the class must have an accessible one.
            Object instance = Modifier.isStatic(method.getModifiers()) ? null : clazz.newInstance();

            return method.invoke(instance, arguments);
          }
          catch (InvocationTargetException e)
          {
            // Unwraps the exception thrown by the invoked method so the caller sees it directly;
            // when the cause is an Error, the wrapper itself is rethrown.
            if (e.getCause() instanceof Exception)
              throw (Exception) e.getCause();
            throw e;
          }
        }
      },
      context);
    }
    catch (Exception e)
    {
      // Any Exception from class lookup, reflection or the invoked method reaches the caller as an
      // AlraNoException.
      throw AlraNoException.asAlraNoException(e);
    }
  }

  @TransactionType(propagation = Propagation.SUPPORTS)
  public Map<String, List<String>> getJarsAndClasses(VersioningContext context) throws AlraNoException
  {
    // All managed-asset references visible in the versioning context; with none, the result is an
    // empty map.
    Collection<Reference<POType.ManagedAsset>> referenceList = ReferenceHelper.getReferencesByType(context, POType.ManagedAsset);

    Map<String, List<String>> jarsNameToClassNames = CollectionsFactory.newHashMap();

    for (Reference<POType.ManagedAsset> ref : referenceList)
    {
      // Each asset is loaded to check its type before its data is fetched, so the content of
      // non-JAR assets is never read.
      ManagedAsset asset = ManagedAssetFactory.getInstance().findByPrimaryKey(context, ref);
      if (!ManagedAsset.AssetType.JAR.equals(asset.getAssetType()))
        continue;

      String jarName = asset.getName();
      List<String> classNames = CollectionsFactory.newArrayList();

      ManagedAsset.AssetData assetData = ManagedAssetHelper.getAssetData(context, ref);
      getClassNames(assetData, classNames);

      // Keyed by asset name, so a later JAR with the same name replaces the earlier entry and its
      // class list.
      jarsNameToClassNames.put(jarName, classNames);
    }
    return jarsNameToClassNames;
  }

  /**
   * Appends the fully qualified name of each class entry in the JAR to the caller's list, filling
   * it in place.
   */
  private void getClassNames(ManagedAsset.AssetData assetData, List<String> classNames) throws AlraNoException
  {
    JarInputStream jarInputStream;
    try
    {
      jarInputStream = new JarInputStream(assetData.getStream());
    }
    catch (IOException e)
    {
      logger.error("Unable to get assetData", e);
      throw new AlraNoException("Unable to get assetData", e);
    }
    try
    {
      ZipEntry zipEntry;
      // getNextEntry returns null once the archive has no more entries, which ends the loop.
      while ((zipEntry = jarInputStream.getNextEntry()) != null)
      {
        if (zipEntry.isDirectory())
          continue;
        String pathName = zipEntry.getName();
        if (!pathName.endsWith(".class"))
          continue;
        // endsWith has already held, so lastIndexOf finds the suffix; for example
        // com/example/Foo$1.class becomes com/example/Foo$1 and then com.example.Foo$1.
        pathName = pathName.substring(0, pathName.lastIndexOf(".class"));
        pathName = pathName.replace("/", ".");
        classNames.add(pathName);
      }
    }
    catch (Exception e)
    {
      // Read errors become AlraNoException, and class names added before the failure stay in the
      // caller's list.
      throw AlraNoException.asAlraNoException(e);
    }
    finally
    {
      try
      {
        // Runs after success or failure; an exception thrown by this close replaces any exception
        // already leaving the try block.
        jarInputStream.close();
      }
      catch (Exception e)
      {
        logger.error("Unable to close jar", e);
        throw new AlraNoException("Unable to close jar", e);
      }
    }
  }

}
