/*
 * Exposes the same two document file types as a request attribute named fileTypes, then forwards
 * to SUCCESS.
 */
package com.alvilin.portal.action;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Supplies the document file types, keyed by type code, from a fixed map.
 * 
 *
 */
public class AddDocumentVersionPrepareAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse responce) throws Exception {
		request.setAttribute("fileTypes", getFileTypes());
		return mapping.findForward("SUCCESS");
	}

	/**
	 * Protected, so a subclass can override it to supply other types; each call builds a new map
	 * whose Long keys iterate in ascending order.
	 */
	protected SortedMap getFileTypes() {
		SortedMap types = new TreeMap();
		types.put(0L, "File");
		types.put(1L, "URL");
		return types;
	}
}
