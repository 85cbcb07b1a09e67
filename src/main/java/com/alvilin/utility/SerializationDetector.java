package com.alvilin.utility;

import java.io.Serializable;

/**
 * Handed along with objects sent for saving, so the receiving side can tell that the call came
 * through serialization (a remote call) rather than in-process.
 */
public class SerializationDetector implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient and initialized true: deserialization does not run this class's field
     * initializers, so a copy read back holds false.
     */
    private transient boolean local = true;

    public SerializationDetector()
    {
    }

    /** False once this object has been serialized and read back. */
    public boolean isLocal()
    {
        return local;
    }

    /** True once this object has been serialized and read back: the call came remotely. */
    public boolean wasSerialized()
    {
        return !local;
    }
}
