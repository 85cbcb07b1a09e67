/*
 * Link owned by process details that, on import, reads only the resource bundle group reference
 * from the XML element.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ResourceProcessLinkAutoGen;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class ResourceProcessLink extends ResourceProcessLinkAutoGen
{
    public ResourceProcessLink()
    {
    }
    public ResourceProcessLink(TWProcessDetails parent)
    {
        super(parent);
    }
    /**
     * The child "resourceBundleGroupId" becomes a ResourceBundleGroup reference. Any failure in
     * lookup or conversion, checked or unchecked, is rethrown as ExportImportException.
     */
    public void overlay(Element xmlElement, ExportImportContext context) throws ExportImportException
    {
        try
        {
            setResourceBundleGroupId(ExportImportUtil.getReference(POType.ResourceBundleGroup, 
                    ExportImportUtil.getChildElement(xmlElement, "resourceBundleGroupId")));
        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
