/*
 * Builds Rhino scopes for running scripts by stacking empty NativeObjects, each using the previous
 * one as its prototype: standard objects, common classes, a log object, the JS function library,
 * optional managed assets, then classes for this scope's Type. That lower chain is built once per
 * Type and class loader, then sealed and cached softly so all instances share it. Each instance
 * adds its own layers on top: an objects scope holding "tw", a storage scope for putProperty
 * values, and a fresh local scope returned by every createRuntimeScope call. The BPD and symbol
 * table setters can be called before or after createRuntimeScope, because they both store the
 * value and pass it on to any "tw" object already made.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.js.BPDTWScriptable;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetsLookup;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JavascriptRunmode;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.server.core.ManagedAssetClassLoaderUtil;
import com.alvilin.server.core.ManagedAssetHelper;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A JavaScript scope built from a chain of delegating scopes (standard objects, common classes, common objects,
 * function library, managed assets, AlraNo classes and objects). The prototype chain up to the AlraNo
 * prototype scope is cached per scope type and class loader and sealed.
 */
public class PreparedScope implements Scope
{
    private static final Logger log = Logger.getLogger(PreparedScope.class);
    
    /**
     * Shared by all instances; turns a snapshot versioning context into the list of managed assets
     * that createManagedAssestsScope runs.
     */
    private static final ManagedAssetsLookup managedAssetsLookup = new ManagedAssetsLookup(256);
    
    /**
     * Per Type, maps a class loader to its sealed, softly held prototype scope; the inner maps are
     * made on demand by getCachedScopesByType.
     */
    private final static ConcurrentHashMap<Type, Map<ClassLoader, SoftReference<Scriptable>>> cachedScopes = CollectionsFactory.newConcurrentHashMap();
    /**
     * Built once under the class lock by getTypeToClasses and keyed by run mode name; lookups use
     * lower-cased Type names, so a run mode is used only if its name matches one.
     */
    private static Map<String, List<Class<? extends Scriptable>>> jsClasses = null;
    /*
     * Objects which persist between script executions (so proper synchronization must be done)
     */
    private static Script functionLibrary = null;
    
    /*
     * Objects for the current script execution
     */
    protected final Type type;
    /**
     * Copy of the constructor arguments; decides which "tw" object createAlranoObjectsScope binds.
     */
    protected final EnumSet<Modifier> modifier;
    /**
     * Made on the first createRuntimeScope and kept; later calls only repoint its prototype at the
     * current cached chain.
     */
    private Scriptable alranoObjectsScope;
    /**
     * Kept so that setSymbolTable can update the object scripts already see.
     */
    private TWScriptable serviceScriptable;
    /**
     * Kept so the BPD setters can update the object scripts already see.
     */
    private BPDTWScriptable bpdScriptable;
    private BPDExecutionContext bpdExecutionContext;
    private BPDExecutionTreeNode bpdExecutionTreeNode;
    private SymbolTable symbolTable;
    /**
     * Holds the values given to putProperty; made in the constructor so put, get and delete work
     * before any runtime scope exists.
     */
    private Scriptable storageScope;
    /**
     * The scope handed out by the last createRuntimeScope; getProperty falls back to it so it can
     * read variables a script defined there. Null until the first call.
     */
    private Scriptable mostRecentLocalScope;
    
    public PreparedScope(Type type, Modifier... modifier)
    {
        super();
        this.type = type;
        // EnumSet.copyOf on an empty collection throws IllegalArgumentException, so at least one
        // modifier must be passed.
        this.modifier = EnumSet.copyOf(Arrays.asList(modifier));
        
        this.storageScope = new NativeObject();
    }
    
    /**
     * Creates a runtime scope without an execution context.
     * 
     * @return Scriptable
     */
    public Scriptable createRuntimeScope()
    {
        // With no execution context, the thread's context class loader is the cache key and no
        // managed assets layer is added.
        return createRuntimeScope(null);
    }

    
    /**
     * Two threads may both build an inner map; putIfAbsent publishes only one, and the thread that
     * loses adopts the existing map, so every caller for a Type shares the same map.
     */
    protected Map<ClassLoader, SoftReference<Scriptable>> getCachedScopesByType(Type type) {
        Map<ClassLoader, SoftReference<Scriptable>> rc = cachedScopes.get(type);
        if (rc == null) {
            // Synchronized because several threads read and write it, and the publish step below
            // locks on it.
            rc = Collections.synchronizedMap(new WeakHashMap<>());
            Map<ClassLoader, SoftReference<Scriptable>> existing = cachedScopes.putIfAbsent(type, rc);
            if (existing != null) {
                rc = existing;
            }
        }
        return rc;
    }

    /**
     * Creates a runtime scope for the given execution context.
     * 
     * @param executionContext
     * @return Scriptable
     */
    @Override
    public Scriptable createRuntimeScope(JSExecutionContext executionContext)
    {
        Map<ClassLoader, SoftReference<Scriptable>> classLoaderToScriptable = getCachedScopesByType(this.type);
        
        // The context is entered at the shared scope optimization level and exited in the finally
        // block, even if building a layer fails.
        JavaScriptContext context = JavaScriptContext.enter(TWConfiguration.getInstance().getCommon().getJavascriptEngine().getSharedScopeOptimizationLevel());
        try
        {
            ClassLoader classLoader = executionContext == null ? Thread.currentThread().getContextClassLoader() : resolveClassLoader(executionContext);
            
            // The cache is weakly keyed by class loader, so an entry goes away once its loader is
            // no longer reachable. The scope refers to its loader (the java packages resolve classes
            // through it), so it is held softly, else the key would never clear. When the execution
            // context is null, the thread's context class loader is the key.
            SoftReference<Scriptable> cached = classLoaderToScriptable.get(classLoader);
            // The reference is null when nothing is cached, and its get() returns null once the
            // collector has cleared it; both cases rebuild the chain.
            Scriptable alranoPrototypeScope = cached == null ? null : cached.get();
            if (alranoPrototypeScope == null) {
                // Built from the bottom up, each call taking the layer before it as its prototype,
                // e.g. with a context: type classes → managed assets → function library → log →
                // common classes → standard objects.
                Scriptable standardObjectsScope = createStandardObjectScope(classLoader, context);
                Scriptable commonPrototypeScope = createCommonPrototypeScope(standardObjectsScope);
                Scriptable commonObjectsScope = createCommonObjectsScope(commonPrototypeScope);
                Scriptable resourceScope = createResourcesScope(commonObjectsScope);
                if(executionContext == null)
                {
                    alranoPrototypeScope = createAlranoPrototypeScope(resourceScope, this.type);
                }
                else
                {
                    Scriptable managedAssetsScope = createManagedAssestsScope(resourceScope, executionContext);
                    alranoPrototypeScope = createAlranoPrototypeScope(managedAssetsScope, this.type);
                }
                    
                // Sealed before it is published, so scripts running in any runtime scope cannot
                // change objects that other callers share.
                sealScopes(alranoPrototypeScope);
                synchronized(classLoaderToScriptable) {
                    // Checked again under the lock: if another thread published a chain meanwhile,
                    // ours is dropped and theirs is used, so each loader ends up with a single
                    // shared chain.
                    cached = classLoaderToScriptable.get(classLoader);
                    Scriptable published = cached == null ? null : cached.get();
                    if (published != null) {
                        alranoPrototypeScope = published;
                    } else {
                        classLoaderToScriptable.put(classLoader, new SoftReference<Scriptable>(alranoPrototypeScope));
                    }
                }
            }
            if (alranoObjectsScope == null) {
                // Sealed so that scripts cannot rebind "tw" in this instance's objects layer.
                alranoObjectsScope = createAlranoObjectsScope(alranoPrototypeScope);
                sealSingleScriptableObject(context, alranoObjectsScope);
            } else {
                // A later call may resolve a different loader, or find the chain rebuilt after a
                // soft clear, so the existing layer is pointed at the current chain.
                alranoObjectsScope.setPrototype(alranoPrototypeScope);
            }
            // Connects the values already stored through putProperty to the new chain.
            this.storageScope.setPrototype(alranoObjectsScope);
        } finally
        {
            JavaScriptContext.exit();
        }
        
        // A new, empty object on every call, so variables a script defines at top level land here
        // and not in the storage or shared layers.
        return mostRecentLocalScope = createDelegateScope(storageScope);
    }
    
    private ClassLoader resolveClassLoader(JSExecutionContext executionContext) {
        try {
            // The class loader comes from the current versioning context, while the managed assets
            // layer uses the root one.
            VersioningContext versioningContext = VersioningContext.toSnapshot(executionContext.getCurrentVersioningContext());
            return ManagedAssetClassLoaderUtil.getManagedAssetClassLoader(versioningContext);
        } catch (AlraNoException e) {
            // The checked exception is wrapped so createRuntimeScope can throw it without
            // declaring it.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }


    /**
     * Makes an empty object with no parent scope whose lookups fall through to proto; each scope
     * layer in this class is made this way.
     */
    protected static Scriptable createDelegateScope(Scriptable proto)
    {
        Scriptable scope = new NativeObject();
        scope.setPrototype(proto);
        return scope;
    }
    
    public <T, E extends Exception> T executeWithScope(ScriptAction<T, E> action) throws E
    {
        // Builds the scope from the action's own execution context and returns the action's
        // result; an exception of type E thrown by the action passes straight to the caller.
        Scriptable runtimeScope = createRuntimeScope(action.getExecutionContext());
        return action.execute(runtimeScope);
    }
    
    
    @Override
    public void putProperty(String name, Object value)
    {
        if(log.isDebugEnabled())
            log.debug("START: putProperty(" + name + ")");
        // Stored on the storage layer, which every later runtime scope of this instance reaches
        // through its prototype, so the value outlives the local scope of any one run.
        storageScope.put(name, storageScope, value);
        if(log.isDebugEnabled())
            log.debug("END: putProperty()");
    }
    
    @Override
    public Object getProperty(String name)
    {
        if(log.isDebugEnabled())
            log.debug("START: getProperty(" + name + ")");
        // Storage is searched first, so a value set by putProperty wins over a variable of the
        // same name in the last local scope.
        Object result = this.findProperty(name, storageScope, mostRecentLocalScope);
        if(log.isDebugEnabled())
            log.debug("END: getProperty(): return " + result);
        return result;
    }
    
    /**
     * has(name, scope) on a Rhino ScriptableObject checks only the object's own properties, so
     * names that exist only in the shared prototype layers give NOT_FOUND. Null scopes are
     * skipped, which covers a missing local scope, and a miss returns Scriptable.NOT_FOUND, not
     * null.
     */
    private Object findProperty(String name, Scriptable... scopes)
    {
        for (Scriptable scope : scopes)
        {
            if (scope == null)
            {
                continue;
            }
            if (scope.has(name, scope))
            {
                return scope.get(name, scope);
            }
        }
        return Scriptable.NOT_FOUND;
    }
    
    @Override
    public void deleteProperty(String name)
    {
        if(log.isDebugEnabled())
            log.debug("START: deleteProperty(" + name + ")");
        // Only the storage layer is touched; a variable of the same name in the last local scope
        // stays readable through getProperty.
        this.storageScope.delete(name);
        if(log.isDebugEnabled())
            log.debug("END: deleteProperty()");
    }
    
    private static Scriptable createCommonPrototypeScope(Scriptable proto)
    {
        if(log.isDebugEnabled())
            log.debug( "Create common prototype scope" );
        Scriptable scope = createDelegateScope(proto);
        // Defines the classes that the "common" run mode lists, below any type-specific classes.
        loadCommonClasses(scope);

        return scope;
    }

    private static void loadCommonClasses(Scriptable scope)
    {
    	Map<String, List<Class<? extends Scriptable>>> typeToClasses = getTypeToClasses();
    	
		// The run mode key is the lower-cased enum name, "common".
		List<Class<? extends Scriptable>> classes = typeToClasses.get(Type.COMMON.name().toLowerCase());
		if(log.isDebugEnabled())
			log.debug("Loading - " + classes);
		// If no run mode has that name, the layer stays empty. Each class that fails is logged and
		// skipped, so one bad class does not stop the others.
		if ( classes != null )
		{
			for ( Iterator<Class<? extends Scriptable>> iter = classes.iterator(); iter.hasNext(); )
			{
				Class<? extends Scriptable> clazz = iter.next();
                try
				{
	        		defineClass(scope, clazz);
				} catch ( Exception e )
				{
					log.error( "Error adding JS object " + clazz + " to scope", e );
				}
			}
		}
    }
    
    /**
     * Defines the class as ScriptableObject.defineClass does. That takes only the members the class
     * declares itself, so the jsFunction_ and jsGet_ members its abstract superclasses declare are put
     * on its prototype here, where the class does not declare them itself.
     */
    private static void defineClass(Scriptable scope, Class<? extends Scriptable> clazz) throws Exception
    {
        // Each class must extend ScriptableObject, as the cast and the loop bound require; the
        // call returns the class name, which getClassPrototype uses to find the prototype it
        // created.
        ScriptableObject proto = (ScriptableObject) ScriptableObject.getClassPrototype(scope, ScriptableObject.defineClass(scope, clazz, false, false));
        // Walks up to ScriptableObject, and only abstract superclasses add members; nearer classes
        // come first, so their members win over those further up.
        for (Class<?> superClass = clazz.getSuperclass(); superClass != ScriptableObject.class; superClass = superClass.getSuperclass())
        {
            for (Method method : java.lang.reflect.Modifier.isAbstract(superClass.getModifiers()) ? superClass.getDeclaredMethods() : new Method[0])
            {
                // Takes the text after the first underscore, e.g. "jsFunction_getName" gives
                // "getName" and "jsGet_size" gives "size".
                String name = method.getName().substring(method.getName().indexOf('_') + 1);
                // Members already on the prototype are kept, so the class's own definitions and
                // those of nearer superclasses are never replaced.
                if (!java.lang.reflect.Modifier.isPublic(method.getModifiers()) || java.lang.reflect.Modifier.isAbstract(method.getModifiers()) || proto.has(name, proto))
                    continue;
                // Functions are added as non-enumerable; getters become permanent, read-only
                // properties with no setter.
                if (method.getName().startsWith("jsFunction_"))
                    proto.defineProperty(name, new FunctionObject(name, method, proto), ScriptableObject.DONTENUM);
                else if (method.getName().startsWith("jsGet_"))
                    proto.defineProperty(name, null, method, null, ScriptableObject.PERMANENT | ScriptableObject.DONTENUM | ScriptableObject.READONLY);
            }
        }
    }

    private static Scriptable createAlranoPrototypeScope(Scriptable proto, Type type)
    {
        if(log.isDebugEnabled())
            log.debug( "Create common prototype scope" );
        Scriptable scope = createDelegateScope(proto);
        // The classes come from the run mode named after this scope's Type.
        loadAlranoClasses(scope, type);
        return scope;
    }
    
    private static void loadAlranoClasses(Scriptable scope, Type type)
    {
    	Map<String, List<Class<? extends Scriptable>>> typeToClasses = getTypeToClasses();
    	
    	// With a null type no classes are loaded and the layer stays empty.
    	if(type != null){
    		
    		List<Class<? extends Scriptable>> classes = typeToClasses.get(type.name().toLowerCase());
    		if(log.isDebugEnabled())
    			log.debug("Loading - " + classes);
    		if ( classes != null )
    		{
    			for ( Iterator<Class<? extends Scriptable>> iter = classes.iterator(); iter.hasNext(); )
    			{
    				Class<? extends Scriptable> clazz = iter.next();
    				try
    				{
    					defineClass(scope, clazz);
    				} catch ( Exception e )
    				{
    					log.error( "Error adding JS object " + clazz + " to scope", e );
    				}
    			}
    		}
    	}
    }
    
    /**
     * Synchronized and filled once, so configuration read here is not read again for the life of
     * the class.
     */
    private static synchronized  Map<String, List<Class<? extends Scriptable>>> getTypeToClasses(){
    	if(jsClasses == null){
    		jsClasses = CollectionsFactory.newHashMap();
    		if(log.isDebugEnabled()){
    			log.debug("loadInitialClasses - initializing");
    		}
    		// Each run mode gives a name and a list of class names; every class that loads is
    		// added to that run mode's list.
    		JavascriptRunmode[] runmode = TWConfiguration.getInstance().getCommon().getJavascriptRunmode();
    		for (int i=0; i<runmode.length; i++) {
				JavascriptRunmode rm = runmode[i];
				List<Class<? extends Scriptable>> classes = CollectionsFactory.newArrayList();
				String[] classNames = rm.getClassName();
				if(classNames != null){
					for (int x=0; x<classNames.length; x++)
					{
						Class<? extends Scriptable> klass = null;
						try
						{
							klass = (Class<? extends Scriptable>) Class.forName( classNames[x] );
							if(log.isDebugEnabled())
								log.debug( "Adding JS Object class " + classNames[x] );
						}
						catch ( ClassCastException e )
						{
							log.error(classNames[x] + " must implement " + Scriptable.class.getName());
						}
						catch ( Exception e )
						{
	                        // A class that fails to load is logged and left out, so a run mode's
	                        // list can end up empty.
	                        log.warn( "Cannot load JS Object class " + classNames[x] + " reason: " + e);
						}
						
						if(klass != null)
							classes.add(klass);
					}
				}
				// If two run modes have the same name, the later one replaces the earlier.
				jsClasses.put(rm.getName(), classes);
			}
    	}
    	return jsClasses;
    }
    
    private static Scriptable createCommonObjectsScope(Scriptable proto)
    {
        if(log.isDebugEnabled())
            log.debug( "Create common objects scope" );
        
        Scriptable scope = createDelegateScope(proto);
        
        // The LoggerScriptable is made against this scope and bound as "log", so every runtime
        // scope on this chain can reach it.
        LoggerScriptable logger = JSHelper.newClass(LoggerScriptable.class, scope);
        scope.put("log", scope, logger); 

        return scope;
    }

    /**
     * An instance method, unlike the shared layers, because it reads this instance's modifiers and
     * its BPD and symbol table fields.
     */
    private Scriptable createAlranoObjectsScope(Scriptable proto)
    {
        if(log.isDebugEnabled())
            log.debug( "Create Alrano objects scope" );
        
        
        Scriptable scope = createDelegateScope(proto);
        
        if (modifier.contains(Modifier.ADD_PROCESS_NAMESPACE))
        {
	        serviceScriptable = JSHelper.newClass(TWScriptable.class, scope);
	        // The symbol table may still be null here; setSymbolTable passes a later value on.
	        serviceScriptable.setSymbolTable(symbolTable);
	        scope.put( "tw", scope, serviceScriptable );
        }
        
        // If both modifiers are present, this put comes second and replaces the process "tw" with
        // the BPD one.
        if(modifier.contains(Modifier.ADD_BPD_NAMESPACE))
        {
            bpdScriptable = JSHelper.newClass(BPDTWScriptable.class, scope);
	        // must set the execution context in the scriptable
	        bpdScriptable.setBpdExecutionContext( bpdExecutionContext );
	        bpdScriptable.setBpdExecutionTreeNode( bpdExecutionTreeNode );
	        scope.put( "tw", scope, bpdScriptable );
        }
        
        return scope;
    }

    private static Scriptable createResourcesScope(Scriptable proto)
    {
        Script functionLibrary;
        if(log.isDebugEnabled())
            log.debug( "Create JS function library scope" );
        
        JavaScriptContext context = JavaScriptContext.enter();
        try
        {
        	// The compiled library is run once in every new resources layer, so its top-level
        	// functions become properties of this layer.
        	Scriptable scope = createDelegateScope(proto);
        	
        	functionLibrary = getFunctionLibrary(context, scope);
        	// Runs with the Rhino context entered just above, which is exited in the finally
        	// block.
        	functionLibrary.exec(context.getRhinoContext(), scope);
        	
        	return scope;
        }
        finally
        {
            JavaScriptContext.exit();
        }
    }
    
    /**
     * Synchronized so the library is read and compiled only once; the same compiled Script is then
     * run in the scopes for every Type and class loader.
     */
    private static synchronized Script getFunctionLibrary(JavaScriptContext context, Scriptable scope)
    {
    	if ( functionLibrary == null )
    	{
            StringReader reader;
			try
			{
				reader = new StringReader(loadFunctionLibrary());
	            functionLibrary = context.compileReader(scope, reader, "functionLibrary", 0, null);
			} catch (IOException e)
			{
                // The IOException is wrapped so callers do not have to declare it.
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
			}
    	}
    	
    	return functionLibrary;
    }
    
    /*
     * Concatenates the .js files of the configured JS function library directory.
     */
    private static String loadFunctionLibrary() {
        StringBuffer script = new StringBuffer();
        try { 
        	// WebSphere is a bit special.. need to open the jar directly instead of using a file
        	// and normal file operations
        	if (ApplicationServerPlatform.valueOfFromProperty() == ApplicationServerPlatform.WEBSPHERE61) {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
        		String jsFunctionLibDir = TWConfiguration.getInstance().getServer().getJsFunctionLibrary();
        		// The resource URL path is decoded and given a "jar:" prefix, so that
        		// findResourcesInJar can list the directory's entries inside the archive.
        		URL jsUrl = cl.getResource(jsFunctionLibDir);
                jsUrl = new URL("jar:"+URLDecoder.decode(jsUrl.getPath(), "UTF-8"));
                if(log.isDebugEnabled())
        		    log.debug("JS function library path=" + jsUrl);
        		
        		List resources = Resources.findResourcesInJar(jsUrl, jsFunctionLibDir);
        		if (resources != null) {
        			for(int i = 0; i < resources.size(); i++) {
        				String resource = (String)resources.get(i);
        				InputStream is = cl.getResourceAsStream(resource);
        				
                        if(log.isDebugEnabled())
        					log.debug("Adding file " + resource + " to function library");
        				
        				// Only .js entries are added, each followed by a newline so one file's
        				// last line does not join the next file's first.
        				if(resource.endsWith(".js")) {
        					// This reads the stream until its end. Text is decoded with the
        					// platform default charset.
        					ByteArrayOutputStream bos = new ByteArrayOutputStream();
        					byte[] buf = new byte[4096];
        					int n;
        					while ((n = is.read(buf)) != -1)
        						bos.write(buf, 0, n);
        					byte[] b = bos.toByteArray();
        					String content = new String(b);
        					is.close();
        					script.append(content);
        					script.append("\n");
        				} else
        					log.warn("File "+resource+" ignored by function library due to wrong extension");
        			}
        		} else
        			log.warn(jsFunctionLibDir+" does not exist or is not a directory. Skipping JS Function Library load");
        	} else {
	        	// On other platforms the setting is used as a file system directory; listFiles
	        	// gives no set order, so the order the files are joined in depends on the file
	        	// system.
	        	File file = new File(TWConfiguration.getInstance().getServer().getJsFunctionLibrary());
	            if (file.isDirectory()) 
	            {
	            	File[] list = file.listFiles();
	            	for(int i = 0;i < list.length;i++)
	            	{
	            		if(log.isDebugEnabled())
	            			log.debug("Adding file " + list[i] + " to function library");
	            		if(list[i].getName().endsWith(".js"))
	            		{
		            		FileInputStream fis = new FileInputStream(list[i]);
		            		byte[] b = new byte[(int)list[i].length()];
		            		fis.read(b);
		            		// The bytes are decoded with the platform default charset.
		            		String content = new String(b);
		            		fis.close();
		            		script.append(content);
		            		script.append("\n");
	            		}
	            		else
	            			log.warn("File " + list[i] + " ignored by function library due to wrong extension");
	            	}
	            } 
	            else 
	            {
	                log.warn(file + " does not exist or is not a directory. Skipping JS Function Library load");
	            }
        	}
        }catch(Exception e) {
        	// Any failure is only logged; text from files read before the failure is kept.
        	log.warn("Error loading JS Function Library (reason: " + e + ")", e);
        }
        
        // If no text was gathered, a small stub function is returned so the compile step still
        // gets a valid script.
        if(script.length() == 0)
        	return "function functionLibrary() { return 'none'; }";
        else
        	return script.toString();
    }

    private Scriptable createManagedAssestsScope(Scriptable proto, JSExecutionContext executionContext)
    {
        if(log.isDebugEnabled())
            log.debug("Create Managed Assets scope");
        
		// The assets come from a snapshot of the root versioning context, found through the shared
		// lookup.
		VersioningContext versioningContext = VersioningContext.toSnapshot(executionContext.getRootVersioningContext());
    	List<ManagedAsset> assets = (List) managedAssetsLookup.lookup(versioningContext);
    	return createManagedAssetsScope(proto, assets);
    }

    private Scriptable createManagedAssetsScope(Scriptable proto, List<ManagedAsset> assets)
    {
    	// Uses the Rhino context that createRuntimeScope entered, so it must only run inside that
    	// call.
    	Context context = Context.getCurrentContext();
        try
        {
        	Scriptable scope = createDelegateScope(proto);
        	
        	// Assets are compiled and run in list order into one scope, so a later asset can
        	// overwrite names an earlier one defined.
        	for(ManagedAsset asset : assets)
        	{
        		ManagedAsset.AssetData data = ManagedAssetHelper.getAssetData(asset);
        		// A missing asset or one with no data is skipped with a warning, not treated as an
        		// error.
        		if (data == null || data.getLength() == 0)
        		{
        			log.warn("Input stream for asset " + asset.getName() + " was null");
        			continue;
        		}
        		Reader input = new InputStreamReader(data.getStream());
        		Script assetScript = context.compileReader(input, asset.getName(), 0, null);
        		assetScript.exec(context, scope);
        	}
            
            return scope;
        } catch (Exception e) 
        {
        	// Any other failure in compiling or running an asset is wrapped and thrown, so the
        	// whole runtime scope build fails.
        	throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
	 * @param bpdExecutionContext The bpdExecutionContext to set.
	 */
	public void setBpdExecutionContext(BPDExecutionContext bpdExecutionContext)
	{
		// The value is stored for the next objects layer and passed at once to an existing BPD
		// "tw" object, so calling this before or after createRuntimeScope gives the same result.
		this.bpdExecutionContext = bpdExecutionContext;
        if(this.bpdScriptable != null)
            this.bpdScriptable.setBpdExecutionContext(bpdExecutionContext);
	}

    /**
	 * @param bpdExecutionTreeNode The bpdExecutionTreeNode to set.
	 */
	public void setBpdExecutionTreeNode( BPDExecutionTreeNode bpdExecutionTreeNode )
	{
		// Stored and passed on in the same way as the execution context, so call order does not
		// matter.
		this.bpdExecutionTreeNode = bpdExecutionTreeNode;
        if(this.bpdScriptable != null)
            this.bpdScriptable.setBpdExecutionTreeNode(bpdExecutionTreeNode);
	}

	/**
	 * @param symbolTable The symbolTable to set.
	 */
	public void setSymbolTable(SymbolTable symbolTable)
	{
		// Stored and passed to an existing process "tw" object, if any; the BPD object does not
		// receive it.
		this.symbolTable = symbolTable;
        if(this.serviceScriptable != null)
            this.serviceScriptable.setSymbolTable(symbolTable);
	}

    
    /**
     * Traverses up the {@link Scriptable} parent chain, and up the prototype chain from each parent, to ensure that everything in the scopes are sealed.
     * 
     * @param scope
     *            the prototype scope to convert
     */
    protected static void sealScopes(Scriptable scope)
    {
        // TODO: will the scope ever actually be null?
        if (scope == null)
        {
            // Ends the recursion; delegate scopes have no parent scope, so it stops at the first
            // parentless object.
            return;
        }
        
        JavaScriptContext context = JavaScriptContext.enter();
        try
        {
            // recurse up the prototype chain for the scope, making sure to
            // seal everything
            for (Scriptable prototype = scope.getPrototype(); prototype != null; prototype = prototype.getPrototype())
            {
                sealSingleScriptableObject(context, prototype);
            }
            sealSingleScriptableObject(context, scope);
            Scriptable parentScope = scope.getParentScope();
            // recurse up the parent scope tree also sealing objects
            sealScopes(parentScope);
        } catch (JavaScriptException e)
        {
            // The exception is rethrown as a runtime exception so callers need not declare it.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        } finally
        {
            JavaScriptContext.exit();
        }
    }
    
    /**
     * Only ScriptableObject instances can be sealed; other Scriptable types are passed over, and
     * objects already sealed are left alone.
     */
    protected static void sealSingleScriptableObject(JavaScriptContext context, Scriptable scriptable) throws JavaScriptException
    {
        if (scriptable instanceof ScriptableObject)
        {
            ScriptableObject scriptableObject = (ScriptableObject) scriptable;
            if (!scriptableObject.isSealed())
            {
                // seal it
                scriptableObject.sealObject();
            }
        }
    }
    
    protected static Scriptable createStandardObjectScope(ClassLoader classLoader, JavaScriptContext context) 
    {
        // Set context class loader for the duration of initStandardObjects to the specified classLoader. This may be the Application ClassLoader, or an external
        // classloader from the Versioning Context
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        // Set so that the java and Packages objects created below resolve classes through this
        // loader; the previous loader is put back in the finally block, even if setup fails.
        Thread.currentThread().setContextClassLoader(classLoader);
        try
        {
            // The init creates all the "native" types in JS.
            Scriptable standardObjectsScope = context.initStandardObjects(null);
            
            // These objects are evaluated now, while the chosen class loader is set and before
            // sealScopes seals the chain.
            String loadMe = "RegExp; getClass; java; Packages; JavaAdapter;";
            // touch the lazily loaded standard objects so they are initialized now
            context.evaluateString(standardObjectsScope, loadMe, "lazyLoad", 0, null);
            
            return standardObjectsScope;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(previousClassLoader);
        }
     }
}
