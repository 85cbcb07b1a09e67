package com.alvilin.server.eai.soap;

import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.XSLTransformations;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.utility.ApplicationServerPlatform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.axis.components.compiler.CompilerError;
import org.apache.axis.components.compiler.CompilerFactory;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * <p/>
 * Utility class to create a java soap class for a webservice.
 * The web service is described as XML (one operation element per exposed AlraNo process,
 * with its parameters and the data classes used), transformed by an XSL template into
 * java source and then compiled.
 */
public class WebServiceClassGenerator
{
    /**
     * log4j logging category
     */
    private static final Category logCat = Logger.getLogger(WebServiceClassGenerator.class);

    /**
     * Hidden constructor
     */
    private WebServiceClassGenerator()
    {
    }

    /**
     * Returned the parameter type. If isArray is true '[]' is added to the type.
     *
     * @param twClass The data class to get the type for.
     * @param isArray If parameter is an array
     * @return type including brackets
     */
    private static String getParameterClassName( TWClass twClass, boolean isArray )
    {
        return toParameterType( twClass.getWebServiceJavaType(), isArray );
    }

    /**
     * Returned the parameter type. If isArray is true '[]' is added to the type.
     */
    private static String toParameterType( String className, boolean isArray )
    {
        if ( isArray )
        {
            return className + "[]";
        }
        else
        {
            return className;
        }
    }

    /**
     * Creates general web service information element
     */
    private static Element createXML(VersioningContext vContext, WebService webService, List<String> innerClasses )
            throws Exception
    {
        // create the xml Element to represent the webService to base on the generated code
        Element root = new Element( "webservice" );

        root.addContent( webService.createElementWithContent( "webServiceId", webService.getWebServiceId() ) );
        root.addContent( webService.createElementWithContent( "name", webService.getName() ) );
        root.addContent( webService.createElementWithContent( "versionId", webService.getVersionId() ) );
        root.addContent( webService.createElementWithContent( "description", webService.getDescription() ) );
        root.addContent( webService.createElementWithContent( "isProtected", webService.getIsProtected() ) );
        root.addContent( webService.createElementWithContent( "versioningContext", VersioningContext.toExternalString(vContext) ) );

        // create the classes based on the dataclass ref and versions used by this web services
        Map<Reference<POType.TWClass>,TWClass> twClasses = createTWClassElements(vContext, webService, root, innerClasses);

        // Add each process operation to define the methods (and parameters of those methods)

        Set<String> holderClasses = new HashSet<String>();

        int innerClassCount = 0;
        for ( WebServiceOperation current : webService.getOperations() )
        {
            // Operation entries in innerClasses are numbered from 1 in the order returned by
            // getOperations(), so reordering operations renumbers them.
            innerClasses.add( ++innerClassCount + "" );

            Element operationElement = new Element( "operation" );
            root.addContent( operationElement );

            current.toXML( operationElement );

            // add the alrano process information

            // Get the current process
            Reference<POType.TWProcess> processRef = current.getProcessRef( );
            TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(vContext, processRef);

            Element processNameElement = new Element( "processName" );
            processNameElement.setText( process.getName() );
            operationElement.addContent( processNameElement );

            // find all the output parameters
            Set<String> outputParameterNames = new HashSet<String>();
            // Output names are collected first so the input pass below can tell a plain input from
            // one that is also an output; a single pass would miss outputs listed after their
            // input.
            Iterator<TWProcessParameter> outputParams = process.getProcessParameters().iterator();
            while ( outputParams.hasNext() )
            {
                TWProcessParameter parameter = outputParams.next();

                if ( parameter.isOutputParameter() )
                {
                    outputParameterNames.add( parameter.getName() );
                }
            }

            // Add the alrano inputs and outputs
            for ( TWProcessParameter parameter : process.getProcessParameters() )
            {
                // class ref and the twclass from the map
                Reference<POType.TWClass> adjustedTWClassRef = Reference.prepend(processRef.getDependencyPath(),parameter.getClassRef());
                TWClass twClass = twClasses.get(adjustedTWClassRef);

                // add the inputs and outputs to this operation
                if ( TWProcessParameter.PARAMETER_TYPE_INPUT.equals( parameter.getParameterType() ) )
                {
                    Element inputParameterElement;

                    // A name that appears as both input and output becomes a single inOutParam
                    // element; the output entry is still emitted separately by the else branch.
                    if ( !outputParameterNames.contains( parameter.getName() ) )
                    {
                        // regular user parameter
                        inputParameterElement = new Element( "inputParameter" );
                    }
                    else
                    {
                        // parameter used both for input and output
                        inputParameterElement = new Element( "inOutParam" );
                    }

                    operationElement.addContent( inputParameterElement );
                    parameter.toXML( inputParameterElement );

                    // add the input class
                    Element classElement = new Element( "className" );
                    String className = getParameterClassName( twClass, parameter.getIsArrayOf() );
                    classElement.addContent( className );
                    inputParameterElement.addContent( classElement );

                    // add the classref
                    Element classRefElement = new Element( "classRef" );
                    classRefElement.addContent(Reference.toExternalString(adjustedTWClassRef));
                    inputParameterElement.addContent( classRefElement );
                }
                else
                {
                    Element outputParameterElement = new Element( "outputParameter" );
                    operationElement.addContent( outputParameterElement );
                    parameter.toXML( outputParameterElement );

                    // The holder name depends on the array flag, so the same data class used once
                    // as a scalar and once as an array yields two distinct holders.
                    String holderClassName = twClass.getWebServiceJavaTypeHolder( parameter.getIsArrayOf() );

                    // add the holder class
                    Element classElement = new Element( "className" );
                    classElement.addContent(holderClassName);
                    outputParameterElement.addContent( classElement );

                    // add the class ref
                    Element classRefElement = new Element( "classRef" );
                    classRefElement.addContent(Reference.toExternalString(adjustedTWClassRef));
                    outputParameterElement.addContent( classRefElement );

                    // add surrounding element isArrayWrapper
                    Element isArrayWrapperElement = new Element( "isArrayWrapper" );
                    isArrayWrapperElement.addContent( String.valueOf( parameter.getIsArrayOf() ) );
                    outputParameterElement.addContent( isArrayWrapperElement );

                    // add surrounding element holderValueJavaClass
                    Element holderValueClassElement = new Element( "holderValueJavaClass" );
                    if ( parameter.getIsArrayOf() )
                    {
                        holderValueClassElement.addContent( twClass.getWebServiceJavaType() + "[]" );
                    }
                    else
                    {
                        holderValueClassElement.addContent( twClass.getWebServiceJavaType() );
                    }
                    outputParameterElement.addContent( holderValueClassElement );

                    // add the holder- and array wrapper classes (only once per class)
                    if ( !holderClasses.contains( holderClassName ) )
                    {
                        holderClasses.add( holderClassName );

                        // simple types that are not arrays need no holder class of their own
                        if ( twClass.isComplexType() || parameter.getIsArrayOf() )
                        {
                            Element holderElement = new Element( "twClassHolder" );
                            root.addContent( holderElement );

                            // needed for the XSLT transformation
                            holderElement.setAttribute( "name", holderClassName );
                            holderElement.setAttribute( "twClass", twClass.getName() );
                            String holderValueJavaClass = getParameterClassName( twClass, parameter.getIsArrayOf() );
                            holderElement.setAttribute( "holderValueJavaClass", holderValueJavaClass );
                            holderElement.setAttribute( "isArrayWrapper", String.valueOf( parameter.getIsArrayOf() ) );

                            // make holder class an inner class
                            innerClasses.add( holderClassName );
                        }
                    }
                }
            }
        }
        return  root;
    }

    /**
     * Adds an element for each complex data class used by the web service to root
     * and returns all data classes used by the web service.
     *
     * @param vContext The process app version context to use when retrieving objects.
     */
    private static Map<Reference<POType.TWClass>,TWClass> createTWClassElements(VersioningContext vContext, WebService webService, Element root, List<String> innerClasses ) throws Exception
    {
        // each data class to be tracked through the xml translation
        Map<Reference<POType.TWClass>,TWClass> twClasses = getUsedTWClassesByWebService(vContext, webService);
        // Every class reachable from any operation parameter is checked here, including classes
        // only referenced as properties, so one unsupported type fails the whole generation.
        for(Map.Entry<Reference<POType.TWClass>,TWClass> entry: twClasses.entrySet())
        {
            Reference<POType.TWClass> twClassRef = entry.getKey();
            TWClass twClass = entry.getValue();

            // only complex and simple types can be used
            if ( !TWClass.COMPLEX_TYPE.equals( twClass.getType() )
                                    && !TWClass.SIMPLE_TYPE.equals( twClass.getType() ) )
            {
                String errMsg = MessageCache.getInstance().getMessage( "server.eai.core.WebServiceClassGenerator.this_twclass_cannot_be_used_as_webservice_parameter_type", new Object[]{ twClass.getName() } );
                throw new AlraNoException( errMsg );
            }

            if ( twClass.isComplexType() )
            {
                Element classElement = new Element( "twClass" );
                root.addContent( classElement );

                classElement.addContent( twClass.createElementWithContent( "name", twClass.getName() ) );
                classElement.addContent( twClass.createElementWithContent( "classRef", Reference.toExternalString(twClassRef)) );

                // Add the properties of each tw class (these will be elements/attributes in the getter/setter field of the soap class)
                Iterator<TWClassProperty> propertyIterator = twClass.getDefinition().getProperties().iterator();
                while ( propertyIterator.hasNext() )
                {
                    TWClassProperty property = propertyIterator.next();

                    Element propertyElement = new Element( "property" );
                    classElement.addContent( propertyElement );

                    // Property refs are resolved relative to the owning class's dependency path,
                    // matching how doGetUsedTWClassesByWebService stored them.
                    Reference<POType.TWClass> propertyClassRef = Reference.prepend(twClassRef.getDependencyPath(),property.getClassRef());
                    TWClass propertyClass = twClasses.get(propertyClassRef);

                    propertyElement.addContent( twClass.createElementWithContent( "name", property.getName() ) );
                    propertyElement.addContent( twClass.createElementWithContent( "classRef", Reference.toExternalString(propertyClassRef ) ) );
                    // isArrayOf is always "false" here; array properties are expressed instead by
                    // the "[]" suffix on javaClass.
                    propertyElement.addContent( twClass.createElementWithContent( "isArrayOf", "false" ) );

                    // In case of array type, add [] to the type indicator
                    String propertyJavaClass;
                    if ( property.isArrayProperty() )
                    {
                        propertyJavaClass = propertyClass.getWebServiceJavaType() + "[]";
                    }
                    else
                    {
                        propertyJavaClass = propertyClass.getWebServiceJavaType();
                    }

                    // propertyJavaClass already carries any "[]", so toParameterType is called
                    // with false to avoid a second suffix.
                    propertyElement.addContent( twClass.createElementWithContent( "javaClass", toParameterType( propertyJavaClass, false ) ) );
                }

                // classes for complex types are inner classes
                innerClasses.add( twClass.getName() );
            }
        }
        return twClasses;
    }

    /**
     * Returns all used TWClass'es in this webservice.
     */
    private static Map<Reference<POType.TWClass>,TWClass> getUsedTWClassesByWebService(VersioningContext vContext, WebService webService)
            throws Exception
    {
        // This map doubles as the visited set for the recursion; its keys are
        // dependency-path-adjusted refs, so the same class reached through different paths is
        // stored once per path.
        Map<Reference<POType.TWClass>,TWClass> classes = new HashMap<Reference<POType.TWClass>, TWClass>();
        for ( WebServiceOperation current : webService.getOperations() )
        {
            TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey( vContext, current.getProcessRef() );
            for ( TWProcessParameter parameter : process.getProcessParameters() )
            {
                Reference<POType.TWClass> classRef = parameter.getClassRef();
                Reference<POType.TWClass> adjustedRef = Reference.prepend(current.getProcessRef().getDependencyPath(), classRef);
                doGetUsedTWClassesByWebService(vContext, adjustedRef, classes);
            }
        }
        return classes;
    }

    /**
     * This method does recursion to get the used TWClasses. Adds the TWClass objects to the cache 'classes'.
     */
    private static void doGetUsedTWClassesByWebService(VersioningContext vContext, Reference<POType.TWClass> classRef, Map<Reference<POType.TWClass>,TWClass> classes )
            throws Exception
    {
        // A class already in the map is skipped, which stops endless recursion on cyclic class
        // references.
        if (classes.get(classRef) != null)
        {
            return;
        }

        TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey( vContext, classRef);
        // The class is stored before its dependencies are visited so that a cycle leading back to
        // it returns at the check above.
        classes.put( classRef, twClass );

        // Find used global classes
        List<Reference<POType.TWClass>> dependentClasses = twClass.getRefsOfDependentClasses();
        if ( dependentClasses != null )
        {
            for(Reference<POType.TWClass> depClassRef: dependentClasses)
            {
                // Dependent refs are made relative to this class's own path, so nested
                // dependencies accumulate the full path.
                Reference<POType.TWClass> adjustedRef = Reference.prepend(classRef.getDependencyPath(),depClassRef);
                doGetUsedTWClassesByWebService(vContext, adjustedRef, classes);
            }
        }

    }


    // folder to place generated java webservice class
    private final static String OUTPUT_DIR = TWConfiguration.getInstance().getServer().getWebservices().getTempDirectory();

    // xsl template file to create the java class
    private final static String TO_CLASS_XSL = TWConfiguration.getInstance().getServer().getWebservices().getTemplateFile();

    // compiler class path
    private final static String WS_COMPILER_CLASSPATH = TWConfiguration.getInstance().getServer().getWebservices().getCompilerClasspath();
    /**
     * Cached for the life of the class loader after first use; a change to the configured
     * classpath is not picked up until then.
     */
    static String compilerClassPath = null;

    /**
     * Compile the whole WebServiceClass and store the data in a file. This class
     * handles nested (array) classes and complex object attached as properties to objects.
     * This class uses an XSLT file plus a data object representing the object to generate
     * a soap class object delegate.
     * <p/>
     */
     public static WebServiceClassGeneratorResult createAxisClass( VersioningContext vContext, WebService webService )
        throws AlraNoException
    {
        try
        {
            /////////////////////////////////////
            // Compile the whole WebServiceClass and store the data in a file
            ////////////////////////////////////

            // Find all dependencies
            List<String> innerClasses = new ArrayList<String>();
            Element root = createXML(vContext, webService, innerClasses);
            if (logCat.isDebugEnabled()) {
                logCat.debug("createAxisClass(), webServiceXML=\n" + XMLUtilities.getXMLAsString(root, true, true, false));
            }

            // Format the XML into a java soapclass
            String xslResult = XSLTransformations.transform( root, TO_CLASS_XSL );

            // The generated java class
            String webServiceClassName = webService.getName();
            // The package prefix "wsgen" must match the sub-folder the source is written into
            // below and the package the XSL template emits.
            String fullClassName = "wsgen." + webServiceClassName;

            ////////////////////////////////////////////////////////////////////
            // Compile the Java class into byte code
            ////////////////////////////////////////////////////////////////////

            // destination and name of the temporary Web Services source java file
            String destinationFolder = null;
            String absPath = null;

            if(ApplicationServerPlatform.valueOfFromProperty()== ApplicationServerPlatform.WEBSPHERE61)
            {
                // resolve the temp directory through the context class loader
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                // On WebSphere 6.1 the configured temp directory is resolved as a class loader
                // resource, so it must already exist on the class path; otherwise the call returns
                // null and the error below is raised.
                URL wsTempDir = cl.getResource(TWConfiguration.getInstance().getServer().getWebservices().getTempDirectory());

                absPath = ""; //$NON-NLS-1$
                if(wsTempDir==null)
                {
                    throw new AlraNoException( MessageCache.getInstance().getMessage( "com.alvilin.server.eai.core.WebServiceClassGenerator.cannot_create_folder", new Object[]{ File.separator +"wsgen"} ) );
                }

                if(logCat.isDebugEnabled())
                    logCat.debug("tempdir path=" + wsTempDir );

                // To handle percent signs in the path name

                absPath = URLDecoder.decode(wsTempDir.getPath(), "UTF-8"); //$NON-NLS-1$

                destinationFolder = absPath + File.separator + "wsgen";  //$NON-NLS-1$

            }
            else
            {
                destinationFolder = OUTPUT_DIR + File.separator + "wsgen";
                // absPath is the compiler's output root; with the "wsgen" package the class file
                // lands inside destinationFolder.
                absPath=OUTPUT_DIR;
            }

            File file = new File( destinationFolder );
            if ( !file.exists() )
            {
                // mkdir creates only the last folder, so the parent (absPath) must already exist.
                if ( !file.mkdir() )
                {
                    throw new AlraNoException( MessageCache.getInstance().getMessage( "com.alvilin.server.eai.core.WebServiceClassGenerator.cannot_create_folder", new Object[]{ destinationFolder } ) );
                }
            }

            if ( ApplicationServerPlatform.valueOfFromProperty()==ApplicationServerPlatform.WEBSPHERE61 )
            {
                if ( compilerClassPath == null )
                {
                    // pick the configured jars out of the class loader paths
                    java.util.List pathts = WebsphereDelegateHelper.getClassLoaderPaths();
                    String jarsOfInterest = TWConfiguration.getInstance().getServer().getWebservices().getCompilerClasspath();
                    StringTokenizer st = new StringTokenizer( jarsOfInterest, File.pathSeparator );
                    StringBuffer buffer = new StringBuffer();

                    while ( st.hasMoreTokens() )
                    {
                        String jarFile = st.nextToken();

                        // Each configured jar name is matched case-insensitively against the file
                        // names of the class loader paths; only the first match is used, and names
                        // with no match are dropped without an error.
                        for ( int i = 0; i < pathts.size(); i++ )
                        {
                            String path = ( String ) pathts.get( i );
                            File filePath = new File( path );
                            if ( filePath.getName().equalsIgnoreCase( jarFile ) )
                            {
                                // Every entry, including the last, is followed by a path
                                // separator.
                                buffer.append( path ).append( File.pathSeparator );
                                break;
                            }
                        }
                    }
                    compilerClassPath = buffer.toString();
                }
            }
            else
            {
                if ( compilerClassPath == null )
                {
                    compilerClassPath = WS_COMPILER_CLASSPATH;
                }
            }

            if(logCat.isDebugEnabled() )
                logCat.debug("compiler classpath="+compilerClassPath);

            String javaSourceFile = destinationFolder + File.separator + webServiceClassName + ".java"; //$NON-NLS-1$
            // This is where the compiler is expected to write its output, given absPath as
            // destination and the package "wsgen".
            String javaClassFile = destinationFolder +  File.separator + webServiceClassName + ".class"; //$NON-NLS-1$

            if(logCat.isDebugEnabled() )
            {
                logCat.debug("javaSourceFile = " + javaSourceFile);
                logCat.debug("Generated class=\n" + xslResult);
            }

            // prepare streams for generated class
            PrintWriter printWriter = new PrintWriter( new BufferedWriter( new FileWriter( javaSourceFile ) ) );
            printWriter.write( xslResult );
            printWriter.flush();
            // The writer is closed before compiling so the compiler reads the complete source.
            printWriter.close();

            // get the compiler
            org.apache.axis.components.compiler.Compiler compiler = CompilerFactory.getCompiler();
            compiler.setDestination(absPath);
            compiler.addFile( javaSourceFile );
            compiler.setClasspath( compilerClassPath );
            boolean compilationOK = compiler.compile();

            if ( !compilationOK )
            {
                // Any class file left from an earlier compile is removed so a failed generation
                // leaves no outdated class behind.
                new File( javaClassFile ).delete();

                StringBuffer errorMessage = new StringBuffer();
                List errors = compiler.getErrors();
                int count = errors.size();

                for ( int i = 0; i < count; i++ )
                {
                    CompilerError error = ( CompilerError )errors.get( i );
                    // Errors are joined one per line with no trailing newline.
                    if (i > 0)
                        errorMessage.append("\n");
                    String lineMessage = MessageCache.getInstance().getMessage( "com.alvilin.server.eai.core.WebServiceClassGenerator.java_compiler_per_line_message", new Object[] { Integer.toString( error.getStartLine() ),
                        Integer.toString( error.getStartColumn() ), error.getMessage() } );
                    errorMessage.append( lineMessage );
                }

                throw new AlraNoException( errorMessage.toString() );
            }

            WebServiceClassGeneratorResult result = new WebServiceClassGeneratorResult();
            result.setWebServiceClassName( fullClassName );
            result.setWebServiceClassFile( javaClassFile );
            result.setInnerClasses( innerClasses );

            return result;
        }
        catch ( AlraNoException e )
        {
            // just throw this
            throw e;
        }
        catch ( Exception e )
        {
            // All other exceptions, including IO and XSLT failures, are converted into a
            // AlraNoException.
            throw AlraNoException.asAlraNoException( e );
        }
    }
}
