package com.alvilin.instrumentation.core;

/**
 * A folder of the instrumentation tree. Folders made without a parent go under ROOT.
 */
public class InstrumentationFolder extends InstrumentationContainer
{
    /**
     * ROOT has no parent, so its path is the empty string and "Instrumentation" never appears in
     * any path.
     */
    public static final InstrumentationFolder ROOT = new InstrumentationFolder();

    private InstrumentationFolder()
    {
        super(null, "Instrumentation");
    }

    public InstrumentationFolder(String name)
    {
        this(ROOT, name);
    }

    public InstrumentationFolder(InstrumentationContainer parent, String name)
    {
        super(parent, name);
    }
}
