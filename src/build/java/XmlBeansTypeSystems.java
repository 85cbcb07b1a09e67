import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlbeans.Filer;
import org.apache.xmlbeans.SchemaComponent;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.schema.SchemaTypeSystemCompiler;
import org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

/**
 * Build step, not product code: compiles the XML schemas under src/main/xsd into the XMLBeans type
 * systems that the com.alvilin.schema.* interfaces load.
 * <p>
 * Each folder src/main/xsd/sNAME holds the schemas of one type system, which is compiled under the
 * name schemaorg_apache_xmlbeans.system.sNAME. The interfaces already in the source roots
 * name the handle of their type (resolveHandle("...")); every compiled type whose interface exists
 * gets exactly that handle, so the .xsb files match the interfaces. The step writes
 * <ul>
 * <li>the type system (.xsb files, TypeSystemHolder.class, pointer files) to the resources folder;</li>
 * <li>the Java sources of the types whose class is not in the source roots yet (the *Impl classes;
 * an interface only where the project has none) to the sources folder.</li>
 * </ul>
 * It then loads each written type system again and checks that every handle an interface uses
 * resolves to the type of that interface. Any mismatch fails the build.
 * <p>
 * Usage: java XmlBeansTypeSystems.java XSD_DIR PROJECT_DIR SOURCES_OUT RESOURCES_OUT
 * (PROJECT_DIR: the folder whose src/main/java and stubs/src/main/java are the source roots).
 */
public class XmlBeansTypeSystems
{
    /**
     * Every type system name starts with this prefix and ends with the folder name, so folder sFOO
     * compiles as schemaorg_apache_xmlbeans.system.sFOO.
     */
    private static final String SYSTEM_PACKAGE = "schemaorg_apache_xmlbeans.system.";

    /** typeSystemForClassLoader(X.class.getClassLoader(), "system").resolveHandle("handle") */
    private static final Pattern HANDLE_USE = Pattern.compile(
        "typeSystemForClassLoader\\(\\s*([\\w.]+)\\.class\\.getClassLoader\\(\\)\\s*,\\s*\"([^\"]+)\"\\s*\\)\\s*\\.resolveHandle\\(\\s*\"([^\"]+)\"\\s*\\)");

    /** A class, interface or enum declaration up to the brace that opens its body, or a lone brace. */
    private static final Pattern TYPE_OR_BRACE = Pattern.compile(
        "\\b(?:class|interface|enum)\\s+(\\w+)(?:\\s*<[^{}]*>)?(?:\\s+(?:extends|implements)\\s[^{};]*)?\\s*\\{|[{}]");

    /**
     * Folders are compiled in name order. The first failure stops the run, because each step
     * throws instead of collecting errors.
     */
    public static void main(String[] args) throws Exception
    {
        if (args.length != 4)
        {
            throw new IllegalArgumentException("usage: XmlBeansTypeSystems XSD_DIR PROJECT_DIR SOURCES_OUT RESOURCES_OUT");
        }
        File xsdDir = new File(args[0]);
        List<File> sourceRoots = sourceRoots(new File(args[1]));
        File sourcesOut = new File(args[2]);
        File resourcesOut = new File(args[3]);
        // Both output folders are emptied first, so sources and .xsb files of types removed from
        // the schemas do not survive into the build. A missing folder is not an error.
        deleteTree(sourcesOut);
        deleteTree(resourcesOut);

        // Only subfolders count; plain files directly under XSD_DIR are ignored.
        File[] systemDirs = xsdDir.listFiles(File::isDirectory);
        if (systemDirs == null || systemDirs.length == 0)
        {
            throw new IllegalStateException("no type system folders under " + xsdDir);
        }
        // listFiles gives no fixed order; sorting keeps the run and its output the same on every
        // host.
        Arrays.sort(systemDirs);
        for (File systemDir : systemDirs)
        {
            compileTypeSystem(systemDir, sourceRoots, sourcesOut, resourcesOut);
        }
    }

    private static void compileTypeSystem(File systemDir, List<File> sourceRoots, File sourcesOut, File resourcesOut) throws Exception
    {
        String systemName = SYSTEM_PACKAGE + systemDir.getName();
        File[] xsdFiles = systemDir.listFiles((dir, name) -> name.endsWith(".xsd"));
        // Sorted so the schemas reach the compiler in the same order on every run.
        Arrays.sort(xsdFiles);

        List<XmlError> errors = new ArrayList<XmlError>();
        XmlOptions options = new XmlOptions();
        options.setErrorListener(errors);
        options.setGenerateJavaVersion(XmlOptions.GENERATE_JAVA_15);

        List<SchemaDocument.Schema> schemas = new ArrayList<SchemaDocument.Schema>();
        for (File xsd : xsdFiles)
        {
            schemas.add(SchemaDocument.Factory.parse(xsd, new XmlOptions().setLoadLineNumbers().setDocumentSourceName(xsd.getPath())).getSchema());
        }
        SchemaTypeSystemCompiler.Parameters parameters = new SchemaTypeSystemCompiler.Parameters();
        // The check below requires the compiled name to be SYSTEM_PACKAGE plus this folder name;
        // any other result fails the build.
        parameters.setName(systemDir.getName());
        parameters.setSchemas(schemas.toArray(new SchemaDocument.Schema[0]));
        parameters.setLinkTo(XmlBeans.getBuiltinTypeSystem());
        parameters.setOptions(options);
        parameters.setErrorListener(errors);
        parameters.setJavaize(true);
        SchemaTypeSystemImpl system = (SchemaTypeSystemImpl) SchemaTypeSystemCompiler.compile(parameters);
        boolean failed = false;
        // Every message is printed, but only errors fail the build; warnings pass.
        for (XmlError error : errors)
        {
            System.err.println(error);
            failed |= error.getSeverity() == XmlError.SEVERITY_ERROR;
        }
        if (failed || system == null)
        {
            throw new IllegalStateException("schemas of " + systemName + " do not compile");
        }
        if (!systemName.equals(system.getName()))
        {
            throw new IllegalStateException("compiled " + system.getName() + ", expected " + systemName);
        }

        // The handles the project's interfaces use, by interface (Java name with '$' for nesting).
        Map<String, String> wantedHandles = new TreeMap<String, String>();
        // This loop must finish before system.save, or the .xsb files carry the compiler's own
        // handle names.
        for (SchemaType type : allTypes(system))
        {
            String javaName = type.getFullJavaName();
            // A type with no class in the source roots keeps the compiler's handle, and its
            // interface is generated.
            String handle = handleUsedBy(javaName, systemName, sourceRoots);
            if (handle != null)
            {
                assignHandle(system, type, handle);
                wantedHandles.put(javaName, handle);
            }
        }

        ProjectFiler filer = new ProjectFiler(sourceRoots, sourcesOut, resourcesOut);
        // save writes the binary files and generateTypes writes the sources, both through the
        // filer, which drops sources the project already has.
        system.save(filer);
        if (!SchemaTypeSystemCompiler.generateTypes(system, filer, options))
        {
            throw new IllegalStateException("code generation failed for " + systemName);
        }

        // Runs only after writing, because it loads the type system back from resourcesOut.
        checkHandles(systemName, wantedHandles, sourceRoots, resourcesOut);
        System.out.println(systemName + ": " + xsdFiles.length + " schemas, " + allTypes(system).size() + " types, "
            + wantedHandles.size() + " handles from the interfaces; generated " + filer.generated + ", kept from the source roots "
            + filer.kept);
    }

    /** Global, document and attribute types with all their anonymous types. */
    private static List<SchemaType> allTypes(SchemaTypeSystem system)
    {
        List<SchemaType> types = new ArrayList<SchemaType>();
        types.addAll(Arrays.asList(system.globalTypes()));
        types.addAll(Arrays.asList(system.documentTypes()));
        types.addAll(Arrays.asList(system.attributeTypes()));
        // Indexed loop on purpose: the list grows while it is walked, so anonymous types inside
        // anonymous types are reached too. A for-each would throw ConcurrentModificationException.
        for (int i = 0; i < types.size(); i++)
        {
            types.addAll(Arrays.asList(types.get(i).getAnonymousTypes()));
        }
        return types;
    }

    /**
     * The handle that the project's interface for javaName resolves, or null when the project has no
     * such interface. An interface of another type system, or one that resolves no handle, is an error.
     */
    private static String handleUsedBy(String javaName, String systemName, List<File> sourceRoots) throws IOException
    {
        // Nested types live in the file of their outermost class: for a.b.Outer$Inner, outer is
        // a.b.Outer and simpleName is Inner.
        String outer = javaName.indexOf('$') < 0 ? javaName : javaName.substring(0, javaName.indexOf('$'));
        String simpleName = javaName.substring(Math.max(javaName.lastIndexOf('.'), javaName.lastIndexOf('$')) + 1);
        File source = findSource(outer, sourceRoots);
        if (source == null)
        {
            return null;
        }
        String text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
        Matcher m = HANDLE_USE.matcher(text);
        // The first use whose owning class has this simple name wins.
        while (m.find())
        {
            // For a.b.Outer.Inner.class the owner is Inner.
            String owner = m.group(1).substring(m.group(1).lastIndexOf('.') + 1);
            if (owner.equals(simpleName))
            {
                if (!m.group(2).equals(systemName))
                {
                    throw new IllegalStateException(javaName + " in " + source + " loads " + m.group(2) + ", but its schema is in " + systemName);
                }
                return m.group(3);
            }
        }
        throw new IllegalStateException(source + " has no resolveHandle for " + javaName);
    }

    /**
     * Gives the type the handle its interface uses. The compiler names handles after the type and a
     * hash of its name; the interfaces carry fixed names, so they are set before the system is saved
     * (the pool keeps handles that exist when saving starts).
     */
    private static void assignHandle(SchemaTypeSystemImpl system, SchemaType type, String handle) throws Exception
    {
        // _localHandles and addUniqueHandle are private to XMLBeans and reached by reflection. If
        // either is absent, the lookup throws and the build stops.
        Field poolField = SchemaTypeSystemImpl.class.getDeclaredField("_localHandles");
        poolField.setAccessible(true);
        Object pool = poolField.get(system);
        Method add = pool.getClass().getDeclaredMethod("addUniqueHandle", SchemaComponent.class, String.class);
        add.setAccessible(true);
        String given = (String) add.invoke(pool, type, handle);
        // A name other than the one requested means the handle was already in the pool.
        if (!handle.equals(given))
        {
            throw new IllegalStateException("handle " + handle + " of " + type.getFullJavaName() + " is taken (got " + given + ")");
        }
    }

    /**
     * Loads the written type system and checks that every handle of this system used anywhere in the
     * source roots resolves to the type of the interface that uses it.
     */
    private static void checkHandles(String systemName, Map<String, String> assigned, List<File> sourceRoots, File resourcesOut) throws Exception
    {
        // Keyed by the dotted name of the using type; a later use in the same type replaces an
        // earlier one.
        Map<String, String> used = new LinkedHashMap<String, String>();
        for (File root : sourceRoots)
        {
            collectHandleUses(root, root, systemName, used);
        }
        List<String> problems = new ArrayList<String>();
        // URLClassLoader asks its parent first, so XMLBeans comes from this class's loader. The
        // type system comes from resourcesOut unless the parent already holds one of the same
        // name.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { resourcesOut.toURI().toURL() }, XmlBeansTypeSystems.class.getClassLoader()))
        {
            SchemaTypeSystem loaded = XmlBeans.typeSystemForClassLoader(loader, systemName);
            for (Map.Entry<String, String> use : used.entrySet())
            {
                String handle = use.getValue();
                SchemaComponent component = loaded.resolveHandle(handle);
                String expected = use.getKey();
                String actual = component instanceof SchemaType ? ((SchemaType) component).getFullJavaName() : null;
                // getFullJavaName separates nested types with '$' but the key uses '.', so
                // a.b.Outer$Inner becomes a.b.Outer.Inner before comparing.
                if (actual == null || !actual.replace('$', '.').equals(expected))
                {
                    problems.add(expected + " resolves \"" + handle + "\": " + (actual == null ? "no such type" : actual));
                }
            }
        }
        if (!problems.isEmpty())
        {
            throw new IllegalStateException("handles not matched in " + systemName + ":\n  " + String.join("\n  ", problems));
        }
        System.out.println(systemName + ": all " + used.size() + " handles used by the interfaces resolve (" + assigned.size() + " assigned)");
    }

    private static void collectHandleUses(File root, File dir, String systemName, Map<String, String> used) throws IOException
    {
        File[] children = dir.listFiles();
        // A source root that does not exist lists as null and contributes no uses.
        if (children == null)
        {
            return;
        }
        Arrays.sort(children);
        for (File child : children)
        {
            if (child.isDirectory())
            {
                collectHandleUses(root, child, systemName, used);
            }
            else if (child.getName().endsWith(".java"))
            {
                String text = new String(Files.readAllBytes(child.toPath()), StandardCharsets.UTF_8);
                Matcher m = HANDLE_USE.matcher(text);
                while (m.find())
                {
                    if (m.group(2).equals(systemName))
                    {
                        // For a/b/Outer.java under the root, className is a.b.Outer and
                        // packagePrefix is a.b.
                        String path = root.toPath().relativize(child.toPath()).toString().replace(File.separatorChar, '.');
                        String className = path.substring(0, path.length() - ".java".length());
                        // the interface that uses the handle is the type declared around the use, at any depth
                        String packagePrefix = className.substring(0, className.lastIndexOf('.') + 1);
                        // A use inside Inner is stored under a.b.Outer.Inner.
                        used.put(packagePrefix + enclosingTypes(text, m.start()), m.group(3));
                    }
                }
            }
        }
    }

    /**
     * The dotted names of the types whose bodies are open at offset in the source text, outermost
     * first, e.g. "Outer.Inner.Inner2" for a use in a type nested two levels deep.
     */
    private static String enclosingTypes(String text, int offset)
    {
        // A stack of open bodies: a declaration pushes its name, a lone brace of a method or block
        // pushes null, and each closing brace pops one.
        List<String> open = new ArrayList<String>();
        Matcher m = TYPE_OR_BRACE.matcher(text).region(0, offset);
        while (m.find())
        {
            if (m.group().equals("}"))
            {
                open.remove(open.size() - 1);
            }
            else
            {
                open.add(m.group(1));
            }
        }
        StringBuilder names = new StringBuilder();
        for (String name : open)
        {
            // Null entries are plain blocks, not types. For "class Outer { interface Inner { void
            // f() {" the stack is Outer, Inner, null, giving Outer.Inner.
            if (name != null)
            {
                names.append(names.length() == 0 ? "" : ".").append(name);
            }
        }
        return names.toString();
    }

    private static String simpleNameOf(String name)
    {
        return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
    }

    /**
     * The first root that holds the file wins, in the order sourceRoots builds.
     */
    private static File findSource(String className, List<File> sourceRoots)
    {
        String path = className.replace('.', File.separatorChar) + ".java";
        for (File root : sourceRoots)
        {
            File f = new File(root, path);
            if (f.isFile())
            {
                return f;
            }
        }
        return null;
    }

    /**
     * The project's own src/main/java comes first, then src/main/java of each direct subfolder
     * that has one, in name order.
     */
    private static List<File> sourceRoots(File projectDir)
    {
        List<File> roots = new ArrayList<File>();
        roots.add(new File(projectDir, "src/main/java"));
        File[] folders = projectDir.listFiles(File::isDirectory);
        if (folders != null)
        {
            Arrays.sort(folders);
            for (File folder : folders)
            {
                File root = new File(folder, "src/main/java");
                if (root.isDirectory())
                {
                    roots.add(root);
                }
            }
        }
        return Collections.unmodifiableList(roots);
    }

    /**
     * Children go first because Files.deleteIfExists fails on a non-empty directory.
     */
    private static void deleteTree(File f) throws IOException
    {
        File[] children = f.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteTree(child);
            }
        }
        Files.deleteIfExists(f.toPath());
    }

    /**
     * Writes binary files (the type system) under the resources folder and Java sources under the
     * sources folder, except sources of classes the source roots already hold: those are kept as they
     * are and the generated copy is dropped.
     */
    private static final class ProjectFiler implements Filer
    {
        private final List<File> sourceRoots;
        private final File sourcesOut;
        private final File resourcesOut;
        /**
         * generated and kept hold simple names and are read only for the summary line.
         */
        final List<String> generated = new ArrayList<String>();
        final List<String> kept = new ArrayList<String>();

        ProjectFiler(List<File> sourceRoots, File sourcesOut, File resourcesOut)
        {
            this.sourceRoots = sourceRoots;
            this.sourcesOut = sourcesOut;
            this.resourcesOut = resourcesOut;
        }

        public OutputStream createBinaryFile(String typename) throws IOException
        {
            // typename is taken as a path relative to resourcesOut; missing parent folders are
            // created.
            File f = new File(resourcesOut, typename);
            f.getParentFile().mkdirs();
            return new FileOutputStream(f);
        }

        public Writer createSourceFile(String typename) throws IOException
        {
            // A nested type maps to a path of its own, so a.b.Outer$Inner is looked up and written
            // as a/b/Outer/Inner.java.
            String className = typename.replace('$', '.');
            if (findSource(className, sourceRoots) != null)
            {
                kept.add(simpleNameOf(className));
                // The generated copy is discarded, so the class already in the source roots is the
                // one compiled.
                return Writer.nullWriter();
            }
            generated.add(simpleNameOf(className));
            File f = new File(sourcesOut, className.replace('.', File.separatorChar) + ".java");
            f.getParentFile().mkdirs();
            return new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
        }
    }
}
