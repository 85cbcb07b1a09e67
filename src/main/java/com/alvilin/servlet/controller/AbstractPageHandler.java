package com.alvilin.servlet.controller;

import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Provides utility methods for accomplishing handler tasks.
 *
 */
public abstract class AbstractPageHandler implements PageHandler {
    private static final Category logCat = Logger.getLogger(AbstractPageHandler.class);

    /**
     * Fetch the layout data for the names TemplateName's layout
     *
     * @param template Template name
     * @param context  data versioning context with caller's details
     * @return layout HTML+JavaScript in a string
     * @throws AlraNoRuntimeException if the template's layout cannot be found
     */
    protected String getLayoutData(String template, VersioningContext context) {
        try {
            // The template name maps to a layout name through the server configuration; an
            // unmapped template fails here rather than returning null.
            String layoutName = TWConfiguration.getInstance().getServer().
                    getTemplateMapping().getTemplateByName(template).getLayoutName();
            // Layouts are looked up in the caller's versioning context, so different callers may
            // see different layout data.
            Layout layout = LayoutFactory.getInstance().findByName(context, layoutName);
            if (layout == null) {
                throw new AlraNoRuntimeException("servlet.controller.missing_layout", new String[]{template});
            } else {
                return layout.getLayoutData();
            }
        } catch (AlraNoException bde) {
            // Checked persistence errors are rethrown unchecked so page handlers need not declare
            // them.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(bde);
        }
    }

}
