/*
 * Creates Blueprint clients chosen by the URL protocol of a session: a static registry maps http
 * and https to HttpBlueprint and file to FileBlueprint. newInstance reflectively calls the chosen
 * class's (BlueprintSession, FormatVersion) constructor with version 2.0, and one shared factory
 * is exposed through getInstance.
 */
package com.alvilin.server.ejb.blueprint;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.data.blueprint.BlueprintSession;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Map;

public class BlueprintFactory
{
    // add new entries here to support additional protocol handlers.
    private static final Map<String, Class<? extends Blueprint>> SUPPORTED_PROTOCOLS = CollectionsFactory.newHashMap();

    /**
     * These initializers call registerProtocol, so they must stay below SUPPORTED_PROTOCOLS:
     * static fields initialize in text order, and the map would otherwise still be null.
     */
    protected static final String PROTOCOL_HTTP = registerProtocol("http", HttpBlueprint.class);
    protected static final String PROTOCOL_HTTPS = registerProtocol("https", HttpBlueprint.class);
    protected static final String PROTOCOL_FILE = registerProtocol("file", FileBlueprint.class);

    /** The format version passed to each new Blueprint instance */
    private static final Blueprint.FormatVersion FORMAT_VERSION = Blueprint.FormatVersion.v2_0;

    private static boolean isSupportedProtocol(String protocol)
    {
        return SUPPORTED_PROTOCOLS.keySet().contains(protocol);
    }

    /**
     * Registering a protocol again replaces its class; the protocol is returned so the call can
     * initialize a constant.
     */
    protected static String registerProtocol(String protocol, Class<? extends Blueprint> cls)
    {
        SUPPORTED_PROTOCOLS.put(protocol, cls);
        return protocol;
    }

    public static BlueprintFactory getInstance()
    {
        return instance;
    }

    private static final BlueprintFactory instance = new BlueprintFactory();

    public Blueprint newInstance(URL url)
    {
        return newInstance(new BlueprintSession(url));
    }

    @SuppressWarnings({"unchecked"})
    public Blueprint newInstance(BlueprintSession blueprintSession)
    {
        // Lookup uses the protocol string exactly as java.net.URL reports it, for example "file"
        // for a file: URL, which selects FileBlueprint.
        if (!isSupportedProtocol(blueprintSession.getUrl().getProtocol()))
        {
            throw new IllegalArgumentException("Protocol '" + blueprintSession.getUrl().getProtocol() + "' not supported");
        }
        Class<? extends Blueprint> cls = SUPPORTED_PROTOCOLS.get(blueprintSession.getUrl().getProtocol());
        try
        {
            // Each registered class needs a public constructor taking exactly these two types; a
            // missing constructor or one that throws is rethrown as AlraNoRuntimeException.
            Constructor<? extends Blueprint> constr = cls.getConstructor(BlueprintSession.class, Blueprint.FormatVersion.class);
            return constr.newInstance(blueprintSession, FORMAT_VERSION);
        }
        catch (Exception e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

}
