/*
 * Imports or updates Epv records from exported XML, and wraps any failure in
 * ExportImportException. create builds a new Epv from an element and saves it. overlay merges an
 * element into a stored Epv by matching its EPV_VAR children to the existing variables by name.
 * Matched variables are updated in place, stored variables with no match are removed, and the
 * remaining children are left for the Epv's own overlay.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class EpvHandler extends SimpleExportHandler<POType.Epv,Epv>  {
	public EpvHandler() throws ExportImportException {
		super(EpvFactory.getInstance().getAdapter(),POType.Epv);
	}

	@Override
	public ID<POType.Epv> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
		try {
			Epv epv = EpvFactory.getInstance().createEpv(false);
			// Writes newName into the element itself, so the caller's element carries the new name
			// afterwards. A missing name attribute gives null here, and the resulting exception is
			// wrapped like any other.
			element.getAttribute("name").setValue(newName);
			epv.overlay(element, getExportImportContext());
			if(generateNewGUIDs) {
				epv.setGuid(GUID.generateGUID());
			}
            // The ID comes from the element's epvId and is set last, just before the save.
            epv.setId(ExportImportUtil.getID(POType.Epv, element, "epvId"));
			EpvFactory.getInstance().save(getVersioningContext(), epv);
			return epv.getId();
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Example: the XML has vars A and B, and the store has B and C. B is overlaid and its element
	 * detached, C is removed, and only A is still a child when epv.overlay runs.
	 */
	@Override
	public void overlay(ID<POType.Epv> dbId, Element element) throws ExportImportException {
		try {
			Epv epv = EpvFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
			
			// build a map of name->EpvVar element
			Iterator it = element.getChildren("EPV_VAR").iterator();
			Map<String,Element> epvVarsInXML = new HashMap<String,Element>();
			while(it.hasNext()) {
				Element currentElement = (Element) it.next();
				// If two EPV_VAR elements share a name, the later one wins in the map. The earlier
				// one stays in the element and reaches epv.overlay as if it were new.
				epvVarsInXML.put(ExportImportUtil.getChildElement(currentElement,"name").getText(), currentElement);
			}

			// build a tracking of vars to remove
			// must remove at end to avoid concurrent modification
			List varsToRemove = new LinkedList();
			
			it = epv.getEpvVars().iterator();
			while(it.hasNext()) {
				EpvVar var = (EpvVar) it.next();
				
				// lookup the current EpvVar in the XML file and...
				Element currentElement = epvVarsInXML.get(var.getName());
				if(currentElement != null) {
					//	overwrite it...
					var.overlay(currentElement, getExportImportContext());
					// remove elements that are found (so we can process new ones later)
					element.removeContent(currentElement);
				} else {
					//  or remove it
					varsToRemove.add(var);
				}
			}

			it = varsToRemove.iterator();
			while (it.hasNext()) {
				EpvVar var = (EpvVar) it.next();
				var.remove();
			}

			// By this point the element has lost every matched EPV_VAR child, so the caller sees a
			// changed element.
			epv.overlay(element, getExportImportContext());
			EpvFactory.getInstance().save(getVersioningContext(), epv);
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}	
	
}
