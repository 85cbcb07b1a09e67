/*
 * Stand-in for Axis 1.4's Javac compiler component on this JDK: Javac calls the compiler through
 * com.sun.tools.javac.main.Main, whose package the JDK no longer exports and whose compile method no longer
 * returns an int. This one compiles through the JDK's javax.tools compiler. It is registered in
 * META-INF/services/org.apache.axis.components.compiler.Compiler, so CompilerFactory.getCompiler() gives it.
 */
package org.apache.axis.components.compiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles the added files into the destination with debug information (Axis reads parameter names from
 * it). Without a class path set, the class path is that of the calling thread's class loaders and of
 * java.class.path, as a class loaded by the application sees it.
 */
public class JavaCompilerTool extends AbstractCompiler {

    private final List<CompilerError> compilerErrors = new ArrayList<CompilerError>();

    public boolean compile() throws IOException {
        compilerErrors.clear();
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            compilerErrors.add(new CompilerError("No Java compiler: the server does not run on a JDK"));
            return false;
        }
        List<String> options = new ArrayList<String>();
        options.add("-g");
        // Axis' class file reader (parameter names) does not know invokedynamic string concatenation
        options.add("-XDstringConcat=inline");
        options.add("-nowarn");
        options.add("-d");
        options.add(destDir);
        options.add("-classpath");
        options.add(classpath == null || classpath.length() == 0 ? applicationClassPath() : classpath);
        if (encoding != null) {
            options.add("-encoding");
            options.add(encoding);
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null);
        try {
            List<File> sources = new ArrayList<File>();
            for (Object file : fileList) {
                sources.add(new File((String) file));
            }
            boolean ok = compiler.getTask(null, files, diagnostics, options, null, files.getJavaFileObjectsFromFiles(sources)).call();
            for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
                if (d.getKind() == Diagnostic.Kind.ERROR) {
                    compilerErrors.add(new CompilerError(d.getSource() == null ? null : d.getSource().getName(), true,
                            (int) d.getLineNumber(), (int) d.getColumnNumber(), (int) d.getLineNumber(),
                            (int) d.getColumnNumber(), d.getMessage(Locale.getDefault())));
                }
            }
            return ok;
        } finally {
            files.close();
        }
    }

    public List getErrors() throws IOException {
        return compilerErrors;
    }

    /** The errors are collected from the compiler's diagnostics, not read from its output. */
    protected List parseStream(BufferedReader input) throws IOException {
        return new ArrayList();
    }

    private static String applicationClassPath() {
        Set<String> entries = new LinkedHashSet<String>();
        for (ClassLoader loader = Thread.currentThread().getContextClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    if ("file".equals(url.getProtocol())) {
                        try {
                            entries.add(new File(url.toURI()).getPath());
                        } catch (Exception e) {
                            entries.add(url.getPath());
                        }
                    }
                }
            }
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.length() > 0) {
                entries.add(entry);
            }
        }
        return String.join(File.pathSeparator, entries);
    }
}
