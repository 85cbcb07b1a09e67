/*
 * Produces a working Web API client at test time. It downloads the WSDL with HTTP Basic
 * credentials, generates sources with the Axis emitter, compiles them with the system Java
 * compiler against the Axis and JAX-RPC jars, and loads the classes through a child class loader.
 * generate is the only way to obtain an instance; it returns a stub that already carries the user
 * name, password and a ClientInfo header. call, bean, array and get all go through one reflective
 * invoke, which picks a public method by its name, its argument count and, for a single argument,
 * its type.
 */
package com.alvilin.test;

import com.alvilin.webapi.ClientInfo;
import com.alvilin.webapi.ClientInfoHelper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.axis.client.Stub;
import org.apache.axis.wsdl.toJava.Emitter;

/**
 * A Web API client as a user makes one: the WSDL the server serves, fetched as the user, turned into Java by
 * Axis' WSDL2Java emitter (into target/webapi-client, package webapiclient), compiled and loaded. Calls go
 * through the generated stub, as the user with the ClientInfo header the program's ClientInfoHelper builds;
 * the generated beans are made and read by their property names.
 */
public final class GeneratedClient {

    /**
     * The emitter's package and every loadClass below use this name, so they must agree.
     */
    private static final String PACKAGE = "webapiclient";

    /**
     * Sees the generated classes, so bean and array can load them by simple name.
     */
    private final ClassLoader loader;
    /**
     * The generated stub returned by generate; call invokes operations on it.
     */
    private final Object port;

    private GeneratedClient(ClassLoader loader, Object port) {
        this.loader = loader;
        this.port = port;
    }

    /**
     * Each call writes into the same target/webapi-client directory and runs these steps in order:
     * fetch, emit, compile, load.
     */
    public static GeneratedClient generate(URL endpoint, String user, String password, String version) throws Exception {
        File dir = new File("target/webapi-client");
        File sources = new File(dir, "src");
        File classes = new File(dir, "classes");
        // mkdirs also creates target/webapi-client, so the WSDL file written below has its parent
        // directory.
        classes.mkdirs();
        File wsdl = new File(dir, "WebAPI.wsdl");
        // For example, "a:b" encodes to "YTpi", which is sent as "Basic YTpi".
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "?wsdl").openConnection();
        connection.setRequestProperty("Authorization", "Basic "
            + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        try (InputStream in = connection.getInputStream()) {
            Files.write(wsdl.toPath(), in.readAllBytes());
        }

        Emitter emitter = new Emitter();
        emitter.setOutputDir(sources.getPath());
        emitter.setPackageName(PACKAGE);
        emitter.run(wsdl.getPath());

        // The compiler gets these arguments: -nowarn, output to classes, a class path of the jars
        // holding Stub and javax.xml.rpc.Service, then every .java file under sources.
        List<String> arguments = new ArrayList<String>();
        arguments.add("-nowarn");
        arguments.add("-d");
        arguments.add(classes.getPath());
        arguments.add("-cp");
        arguments.add(location(Stub.class) + File.pathSeparator + location(javax.xml.rpc.Service.class));
        try (Stream<java.nio.file.Path> files = Files.walk(sources.toPath())) {
            arguments.addAll(files.map(Object::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList()));
        }
        // The null streams mean the compiler uses the standard streams; any nonzero result means a
        // compile failure.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])) != 0)
            throw new IllegalStateException("the generated client does not compile");

        // The parent is this class's loader, so the generated code links against the same Axis and
        // ClientInfo classes, and the cast to Stub below succeeds.
        ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, GeneratedClient.class.getClassLoader());
        Object locator = loader.loadClass(PACKAGE + ".WebAPIServiceLocator").getConstructor().newInstance();
        // getWebAPI(URL) returns a port bound to the given endpoint, not to the address written in
        // the WSDL.
        Stub stub = (Stub) locator.getClass().getMethod("getWebAPI", URL.class).invoke(locator, endpoint);
        stub.setUsername(user);
        stub.setPassword(password);
        // The version travels in the ClientInfo header on every call made through the stub.
        ClientInfo info = ClientInfoHelper.newInstance();
        info.setVersion(version);
        stub.setHeader(ClientInfoHelper.createHeaderElement(info));
        return new GeneratedClient(loader, stub);
    }

    /**
     * Returns the path of the jar or directory the class was loaded from; going through toURI
     * turns escaped characters back into a file path.
     */
    private static String location(Class<?> type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /** Calls the operation of the generated port. */
    public Object call(String operation, Object... arguments) throws Exception {
        return invoke(port, operation, arguments);
    }

    /** A generated bean with the properties set: name, value, name, value, ... */
    public Object bean(String type, Object... properties) throws Exception {
        // properties must alternate names and values with an even count; for example, "name"
        // becomes setName.
        Object bean = loader.loadClass(PACKAGE + "." + type).getConstructor().newInstance();
        for (int i = 0; i < properties.length; i += 2)
            invoke(bean, "set" + Character.toUpperCase(((String) properties[i]).charAt(0)) + ((String) properties[i]).substring(1),
                properties[i + 1]);
        return bean;
    }

    /** An array of the generated type with the items. */
    public Object array(String type, Object... items) throws Exception {
        // Each item must be an instance of the loaded type, or Array.set throws
        // IllegalArgumentException.
        Object array = Array.newInstance(loader.loadClass(PACKAGE + "." + type), items.length);
        for (int i = 0; i < items.length; i++)
            Array.set(array, i, items[i]);
        return array;
    }

    /** The property of a generated bean. */
    public Object get(Object bean, String property) throws Exception {
        return invoke(bean, "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1));
    }

    /**
     * The first public method that matches wins; with zero or two or more arguments only the count
     * is compared, and a single null argument matches any type. A failure inside the call is
     * rethrown as its cause when that cause is an Exception.
     */
    private static Object invoke(Object target, String name, Object... arguments) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arguments.length
                && (arguments.length != 1 || arguments[0] == null || wraps(method.getParameterTypes()[0], arguments[0].getClass()))) {
                try {
                    return method.invoke(target, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    /**
     * For a primitive parameter, the boxed default element gives the wrapper class; for example,
     * int yields Integer 0, so an Integer argument matches an int parameter.
     */
    private static boolean wraps(Class<?> parameter, Class<?> argument) {
        return parameter.isAssignableFrom(argument) || parameter.isPrimitive()
            && Array.get(Array.newInstance(parameter, 1), 0).getClass() == argument;
    }
}
