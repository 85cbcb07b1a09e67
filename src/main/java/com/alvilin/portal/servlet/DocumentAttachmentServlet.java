/*
 * Answers GET requests whose operation parameter is "ajax_" followed by a handler name. The name
 * is looked up in a map filled by the constructor, and the handler runs over the request parameter
 * map. The documents it returns are written as an array of object literals. getDocuments turns
 * parameters into criteria and chooses between a property search and a per-instance search on the
 * shared delegate, while getRevisions lists the versions of one parent document. Unknown or
 * missing operations leave the response empty, and any exception is rethrown as a
 * ServletException.
 */
package com.alvilin.portal.servlet;

import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.DocumentShell;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocumentAttachmentServlet extends HttpServlet {
	/**
	 * One delegate is created per servlet instance and used by both handlers across all requests.
	 */
	private BPDInstanceDocumentAPIDelegate documentAPIDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
	private Map<String,RequestHandler> handlers = new HashMap<String,RequestHandler>();	
	
	/**
	 * Strategy for one ajax operation: it takes the raw parameter map, whose values are arrays,
	 * and returns the documents to serialize.
	 */
	private interface RequestHandler
	{
		Collection<DocumentShell> handle(Map<String,String[]> params) throws AlraNoException;
	}
		
	private class GetDocumentsHandler
		implements RequestHandler
	{
		public Collection<DocumentShell> handle(Map<String,String[]> params) throws AlraNoException
		{
            // look for property matching parameters if they are passed
            boolean propertyMatchingEnabled = false;
            boolean matchAllProperties = true; // default to matching all properties
            String[] paramPropertyMatchingMode = params.get("matching");
            // Only the first value counts; any value other than the two recognised modes leaves
            // property matching off, so the instance search is used.
            if (paramPropertyMatchingMode!=null && paramPropertyMatchingMode.length>0)
            {
                if ("All Properties".equalsIgnoreCase(paramPropertyMatchingMode[0]))
                {
                    propertyMatchingEnabled = true;
                    matchAllProperties = true;
                }
                else if ("Any Properties".equalsIgnoreCase(paramPropertyMatchingMode[0]))
                {
                    propertyMatchingEnabled = true;
                    matchAllProperties = false;
                }
            }
            // Filled even when property matching is off, in which case the instance search ignores
            // these criteria.
            Map<String,String> docprops = new HashMap<String,String>();
            for (Map.Entry<String, String[]> p : params.entrySet())
            {
                // A parameter such as docprop_status=open becomes the criterion status -> open,
                // since the eight-character prefix is cut off; only the first value is kept.
                if (p.getKey().indexOf("docprop_")==0)
                    docprops.put(p.getKey().substring(8, p.getKey().length()), p.getValue()[0]);
            }
            
            // bpd instance parameter can be specified, if it isn't, match on all
            long bpdInstanceId = -1;
            String[] paramBpdInstanceId = params.get("bpdInstanceId");
            // An absent, empty or non-numeric value leaves -1; for example "abc" fails to parse
            // and falls back to -1.
            if (paramBpdInstanceId!=null && paramBpdInstanceId.length>0 && paramBpdInstanceId[0].length()>0)
            {
                try
                {
                    bpdInstanceId = Long.parseLong(paramBpdInstanceId[0]);
                }
                catch (NumberFormatException ex)
                {
                    bpdInstanceId = -1;
                }
            }
            
            // all document criteria -- are we matching all documents or just the one at the specified instance?
            // if it is all documents, set the bpdInstanceId to -1
            boolean matchAllDocuments = false;
            String[] paramDocumentMatchingMode = params.get("docMatching");
            if (paramDocumentMatchingMode!=null && paramDocumentMatchingMode.length>0 && "true".equalsIgnoreCase(paramDocumentMatchingMode[0]))
            {
                matchAllDocuments = true;
            }
            
            // if we have to match all documents, then do so
            if (matchAllDocuments)
            {
                bpdInstanceId = -1;
            }
            
            // show developer-copy documents?
            boolean hideInPortal = true; // default remove developer-copy docs
            String[] paramCalledFromCoach = params.get("coachdesigner");
            if (paramCalledFromCoach!=null && paramCalledFromCoach.length>0)
            {
                // coachdesigner=true makes hideInPortal false; any other text parses as false and
                // keeps those documents hidden. Only the instance search uses this flag.
                hideInPortal = !(Boolean.parseBoolean(paramCalledFromCoach[0]));
            }
            
            // are we matching on properties or by bpd instance
            if (propertyMatchingEnabled)
                return documentAPIDelegate.getDocumentsByProperties(bpdInstanceId,docprops,matchAllProperties,matchAllDocuments);
            else
                return documentAPIDelegate.getDocumentsByInstance(bpdInstanceId,hideInPortal);
		}
	}
	
	private class GetRevisionsHandler
		implements RequestHandler
	{
		public Collection<DocumentShell> handle(Map<String,String[]> params) throws AlraNoException
		{
			// A missing parent is reported as a BusinessDelegateException; a non-numeric value
			// makes parseLong throw NumberFormatException, which doGet also wraps.
			if (params.get("parent")==null || params.get("parent").length==0)
				throw new BusinessDelegateException("Parent ID parameter is required but not passed");
			return documentAPIDelegate.getDocumentVersions(Long.parseLong(params.get("parent")[0]));
		}
	}	

	/**
	 * Keys are the names that follow the ajax_ prefix, so operation=ajax_getRevisions selects
	 * GetRevisionsHandler.
	 */
	public DocumentAttachmentServlet()
	{
		handlers.put("getDocuments",new GetDocumentsHandler());
        handlers.put("getRevisions",new GetRevisionsHandler());
	}
	
	/**
	 * Keys and values are single-quoted, giving JavaScript object syntax rather than strict JSON.
	 * Name, author, filename and type pass through escapeJS, while id, parent and revision are
	 * inserted as is. The date uses a 12-hour clock with an AM/PM marker in the default locale.
	 */
	private String getJSON(DocumentShell doc)
	{
		StringBuilder buff = new StringBuilder("");
		buff.append("'id':'"+doc.getDocID()+"',");
		buff.append("'parent':'"+doc.getParentID()+"',");
		buff.append("'name':'"+escapeJS(doc.getDocName())+"',");
		buff.append("'revision':'"+doc.getVersion()+"',");
		buff.append("'date':'"+new SimpleDateFormat("yyyy-MM-dd h:mm a").format(doc.getAuthoredDTG())+"',");
		buff.append("'author':'"+escapeJS(doc.getAuthor().getFullname())+"',");
		buff.append("'filename':'"+escapeJS(doc.getFileName())+"',");
		buff.append("'type':'"+escapeJS(doc.getFileType())+"'");
		return '{'+buff.toString()+'}';
	}
	
	/**
	 * Each quote, backslash, angle bracket, ampersand, control character and line or paragraph
	 * separator becomes a backslash-u escape with four hex digits, so the value cannot close the
	 * quoted string. For example, the apostrophe in O'Brien becomes the escape for code 0027. A
	 * null value becomes the text null.
	 */
	private static String escapeJS(Object value)
	{
		StringBuilder out = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray())
		{
			if (c=='\'' || c=='"' || c=='\\' || c=='<' || c=='>' || c=='&' || c<0x20 || c==0x2028 || c==0x2029)
				out.append(String.format("\\u%04x",(int)c));
			else
				out.append(c);
		}
		return out.toString();
	}
	
	/**
	 * Every object is followed by a comma, the last included; an empty collection gives [].
	 */
	private String getJSON(Collection<DocumentShell> docs)
	{
		StringBuilder buff = new StringBuilder("");
		for (DocumentShell doc : docs)
			buff.append(this.getJSON(doc)+",");
		return '['+buff.toString()+']';
	}
	
	public void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
		throws javax.servlet.ServletException
	{
		try
		{
			String operation = request.getParameter("operation");
			if (operation!=null && operation.startsWith("ajax_"))
			{
				// Strips the five-character ajax_ prefix, so ajax_getDocuments gives getDocuments;
				// a name with no handler writes nothing.
				String methodName = operation.substring(5,operation.length());
				RequestHandler handler = handlers.get(methodName);
				if (handler!=null)
				{
					Collection<DocumentShell> retval = handler.handle(request.getParameterMap());
					// Set before getWriter is called, so the writer encodes its output as UTF-8.
					response.setContentType("application/x-json");
					response.setHeader("Cache-Control","no-cache");
					response.setCharacterEncoding("UTF-8");
					response.getWriter().write(this.getJSON(retval));
				}
			}
		}
		catch (Exception e)
		{
			// Handler errors, parse failures and write errors alike surface as a ServletException
			// wrapping the cause.
			throw new javax.servlet.ServletException(e);
		}
	}
	
    /**
     * POST requests are accepted and answered with an empty response.
     */
    public void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
		throws javax.servlet.ServletException
	{
		// not implemented
	}
}
