/*
 * Singleton factory for Layout objects. create and createLayout() both give a layout with a newly
 * generated GUID. Only createLayout(false) returns one without a GUID.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class LayoutFactory extends AbstractLibraryPOFactory<POType.Layout, Layout>
{
    private static final Category logCat = Logger.getLogger(LayoutFactory.class);

    static LayoutFactory factory = new LayoutFactory();

    private LayoutFactory()
    {
    }

    public static LayoutFactory getInstance()
    {
        return factory;
    }

    /**
     * Returns the type of PO created by {@link #create}.
     */
    protected POType.Layout getPOType()
    {
        return POType.Layout;
    }

    public Layout createLayout()
    {
        return create();
    }

    public Layout create()
    {
        return createLayout(true);
    }

    public Layout createLayout(boolean generateGuid)
    {
        Layout layout = new Layout();
        // With false, setGuid is never called, so the layout keeps the GUID the constructor gives
        // it.
        if (generateGuid)
        {
            layout.setGuid(GUID.generateGUID());
        }
        return layout;
    }

}
