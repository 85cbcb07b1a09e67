/*
 * Imports and exports Layout records. Import clears a stored layout's params before applying the
 * element. Export writes the layout to an XML element and, when the layout has a URL, also asks
 * the manager to include the matching web file.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.LayoutParam;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Iterator;

import org.jdom.Element;

public class LayoutHandler extends SimpleExportHandler<POType.Layout, Layout> {
	public LayoutHandler() throws ExportImportException {
		super(LayoutFactory.getInstance().getAdapter(),POType.Layout);
	}

	/**
	 * Renames the element, applies it to a new layout, optionally replaces the GUID, and sets the
	 * ID read under layoutId before saving.
	 */
	@Override
	public ID<POType.Layout> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			Layout layout = LayoutFactory.getInstance().createLayout(false);
			element.getAttribute("name").setValue(newName);
			layout.overlay(element, getExportImportContext());
			if (generateNewGUIDs) {
                layout.setGuid(GUID.generateGUID());
            }
            layout.setId(ExportImportUtil.getID(POType.Layout, element, "layoutId"));
			LayoutFactory.getInstance().save(getVersioningContext(), layout);
			return layout.getId();
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Every existing param is removed before the overlay, so the stored layout ends up with only
	 * the params the element supplies.
	 */
	@Override
	public void overlay(ID<POType.Layout> dbId, Element element) throws ExportImportException {
		try {
			Layout layout = LayoutFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
			Iterator it = ExportImportUtil.makeIteratorOverCopy(layout.getParams());
		      while (it.hasNext()) {
		    	  LayoutParam current = (LayoutParam) it.next();
		    	  current.remove();
		      }
			layout.overlay(element, getExportImportContext());
			LayoutFactory.getInstance().save(getVersioningContext(), layout);
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}
	
	/**
	 * The new element is named by POType.Layout's export name, and its ID attribute is named by
	 * attrIdName with ID.toExternalString as the value. It is then filled by po.export.
	 */
	@Override
    protected Element export(Layout po, String attrIdName) throws ExportImportException {
        try {
            Element result = new Element(POType.Layout.getExportName());
            result.setAttribute(attrIdName, ID.toExternalString(po.getId()));
            po.export(result, getExportImportContext());
            // Only a layout with a URL adds a web file. For example, a URL of "form.html" is
            // exported as "html/form.html". The element is returned in both cases.
            if (po.getUrl() != null) {
            	getManager().exportWebFile("html/"+po.getUrl());
            }
            return result;
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }



}
