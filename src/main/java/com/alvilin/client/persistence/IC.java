package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ICAutoGen;
import com.alvilin.core.script.js.ScriptCache;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * An IC is a connection to an external application, created from a Connector.
 */
public class IC extends ICAutoGen
{
	private static final long serialVersionUID = 3840885159236644373L;
    // The compiled set of scripts for this IC.
	public transient ScriptCache compiled = new ScriptCache();

    /**
     * The transient script cache is not serialized, so a fresh empty cache is built after reading;
     * without this, compiled would be null after deserialization.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        compiled = new ScriptCache();
    }

}
