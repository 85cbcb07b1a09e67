/*
 * Base class for the JSP tags. It finds an enclosing Context tag through the tag's parent chain,
 * or through a request-scoped stack that running tags maintain with pushTag and popTag. It
 * resolves "{...}" expressions against page variables held in a request Map, using cached JDOM
 * XPath objects for paths and the nearest DomContext for "." paths. It converts attribute strings
 * into numbers, date formats and truncated strings. It turns message codes into LswTagException
 * text through MessageCache, and it reads the user, preferences and versioning context from the
 * page, session and request scopes. Subclasses supply getTagName, which names the tag in every
 * error message.
 */
package com.alvilin.servlet.jsptags;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.UserPreference;
import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.exceptions.CacheException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.context.Context;
import com.alvilin.servlet.jsptags.context.DomContext;
import com.alvilin.servlet.util.AttributeDefaultCache;
import com.alvilin.servlet.util.SessionState;
import com.alvilin.servlet.util.XPathCache;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Attribute;
import org.jdom.Element;

public abstract class ContextTagSupport extends TagSupport
{
    static public final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(ContextTagSupport.class.getName());

    /**
     * Name looked up through getStoredObject for the versioning context. Its value is either a
     * VersioningContext or that context's external string form.
     */
    public static final String Z_CONTEXT = "zContext";

    /**
     * Name of a flag for getVersioningContext. A value of "true" in any letter case forces the
     * latest-snapshot context on the same branch.
     */
    public static final String Z_TIP = "zTip";

    public ContextTagSupport()
    {
    }


    /**
     * Ancestors in the tag tree are searched first. After that, the tags recorded by pushTag are
     * searched, each with its own parent chain. This reaches contexts that have pushed themselves
     * and not yet popped, even when they are not ancestors of this tag. Returns null if neither
     * search finds one.
     */
    public Context findEnclosingContext(Class contextToFind)
    {
        Tag tag = searchParentTags(getParent(), contextToFind);
        if (tag != null)
        {
            // we found a matching ancestor, it takes priority
            return (Context)tag;
        }

        // else we backtrack through the list of tags which have called pushTag
        List contexts = (List)pageContext.getAttribute("com.alvilin.CONTEXT_TAG_LIST", PageContext.REQUEST_SCOPE);
        // The list is absent until some tag in this request calls pushTag.
        if (contexts == null)
        {
            // no context tags are running
            return null;
        }

        // Starting at size() and moving with previous() tests the newest pushed tag first. With
        // the list [A, B], B and its ancestors are tested before A.
        ListIterator it = contexts.listIterator(contexts.size());
        while (it.hasPrevious())
        {
            tag = searchParentTags((Tag)it.previous(), contextToFind);
            if (tag != null)
            {
                return (Context)tag;
            }
        }

        // no parent found at all!
        return null;
    }

    /**
     * The starting tag itself is tested, not only its parents. isInstance also matches subclasses
     * and implementers of an interface.
     */
    private Tag searchParentTags(Tag tag, Class contextToFind)
    {
        while (tag != null)
        {
            if (contextToFind.isInstance(tag))
            {
                return tag;
            }

            tag = tag.getParent();
        }
        return null;
    }

    /**
     * The list is created on first use and kept in request scope, so every tag in the request
     * shares it. Each push must be matched by a popTag in last-in, first-out order.
     */
    protected void pushTag()
    {
        List contexts = (List)pageContext.getAttribute("com.alvilin.CONTEXT_TAG_LIST", PageContext.REQUEST_SCOPE);
        if (contexts == null)
        {
            contexts = new ArrayList();
            pageContext.setAttribute("com.alvilin.CONTEXT_TAG_LIST", contexts, PageContext.REQUEST_SCOPE);
        }

        contexts.add(this);
    }

    protected void popTag()
    {
        List contexts = (List)pageContext.getAttribute("com.alvilin.CONTEXT_TAG_LIST", PageContext.REQUEST_SCOPE);
        if (contexts == null)
        {
            logCat.warn("popTag() was called but no CONTEXT_TAG_LIST was found");
            return;
        }

        // Removes the last entry whatever it is; a mismatch with this tag is only logged.
        Tag tag = (Tag)contexts.remove(contexts.size()-1);
        if (tag != this)
        {
            logCat.warn("popTag() removed a tag but it wasn't this one!");
        }
    }

    /**
     * Only text wrapped in braces is treated as an expression, and any other string is returned
     * unchanged. For example, "{order/id}" becomes "order/id" and is resolved through
     * getVariableValues. A lone "{" has lastIndex 0, so it is returned as literal text.
     */
    public String resolvePossiblePath(String possiblePath)
        throws LswTagException
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("resolvePossiblePath(" + possiblePath + ")");
        }

        String result = null;

        if (possiblePath == null)
        {
            return null;
        }

        int lastIndex = possiblePath.length()-1;
        if (lastIndex > 0 && possiblePath.charAt(0) == '{' && possiblePath.charAt(lastIndex) == '}')
        {
            // strip off the delimeters
            possiblePath = possiblePath.substring(1, lastIndex);
            if (logCat.isDebugEnabled())
            {
                logCat.debug("path now " + possiblePath);
            }
            List values = getVariableValues(possiblePath);
            // Null or no matches gives a null result rather than an empty string.
            if (values == null || values.size() == 0)
            {
                result = null;
            }
            else
            {
                // Only the first match is used. An Element gives its text content, an Attribute
                // gives its value, and anything else gives toString().
                Object value = values.get(0);
                if (value instanceof Element)
                {
                    result = ((Element)value).getText();
                }
                else if (value instanceof Attribute)
                {
                    result = ((Attribute)value).getValue();
                }
                else
                {
                    result = value.toString();
                }
            }
        }
        else
        {
            result = possiblePath;
        }

        return result;
    }

    /**
     * Accepts three forms. "./path" is resolved relative to the enclosing DomContext's element. A
     * bare "name" returns the raw page variable. "name/path" applies XPath to the variable, which
     * must be an Element.
     */
    public List getVariableValues(String stringPath)
        throws LswTagException
    {
        // Tracing "./item/@id": substring(1) gives "/item/@id", and getDomValues then drops the
        // leading slash, so "item/@id" is evaluated relative to the element.
        if (stringPath.charAt(0) == '.')
        {
            // we've got the . notation.  Someone's going to get the
            // current DOM.
            if (stringPath.charAt(1) != '/')
            {
                throwException(logCat, "servlet.jsptags", "2", new Object[] {stringPath, getTagName()});
            }

            Element element = null;
            try
            {
                // With no DomContext in scope, findEnclosingContext returns null, and the
                // NullPointerException from dc.getElement() is reported as code 3.
                DomContext dc = (DomContext) findEnclosingContext(DomContext.class);
                element = dc.getElement();
            }
            catch (NullPointerException badParent)
            {
                throwException(logCat, "servlet.jsptags", "3", new Object[] {stringPath, getTagName()});
            }

            return getDomValues(element, stringPath.substring(1));
        }

        int pos = -1;
        int iMax = stringPath.length();
        char ch = ' ';
        // Finds the first '/' or '[', and ch keeps that character to choose the branch below. For
        // "order/id", pos is 5, the name is "order" and the qualifier is "/id".
        for (int i = 0; i < iMax; i++)
        {
            ch = stringPath.charAt(i);
            if (ch == '/' || ch == '[')
            {
                pos = i;
                break;
            }
        }

        if (pos == 0)
        {
            // can't start with / or [
            throwException(logCat, "servlet.jsptags", "2", new Object[] {stringPath, getTagName()});
        }

        String name = null;
        if (pos == -1)
        {
            name = stringPath;
        }
        else
        {
            name = stringPath.substring(0, pos);
        }

        // get the document
        ServletRequest request = pageContext.getRequest();
        // The variables Map lives in a request attribute. If it is absent, every lookup yields an
        // empty list.
        Map variables =
                (Map) request.getAttribute("com.alvilin.PAGE_VARIABLES");

        if (logCat.isDebugEnabled() && variables == null)
        {
            logCat.debug("getVariableValues() No variables");
        }
        if (variables == null)
        {
            return Collections.EMPTY_LIST;
        }

        Object value = variables.get(name);
        // A bare name is returned as a one-element list holding the raw value, even when it is
        // null or not a node.
        if (pos == -1)
        {
            ArrayList values = new ArrayList(1);
            values.add(value);
            return values;
        }
        else
        {
            String qualifier = stringPath.substring(pos);
            if (ch == '/')
            {
                try
                {
                    // A non-Element variable fails the cast and is reported as code 4. A null
                    // variable casts fine, and getDomValues returns an empty list for it.
                    return getDomValues((Element) value, qualifier);
                }
                catch (ClassCastException notElement)
                {
                    // the variable is not a DOM element
                    throwException(logCat, "servlet.jsptags", "4", new Object[] {name, getTagName()});
                }
            }
            else
            {
                // ch is '['; qualifiers directly on a variable are not supported
                throwException(logCat, "servlet.jsptags", "5", new Object[] {getTagName()});
            }
        }

        return null;
    }

    /**
     * Backslash-escapes each double quote for use inside a quoted string literal, so say "hi"
     * becomes say \"hi\".
     */
    public String replaceQuotes(String text)
    {
        String replaced = StringUtilities.replaceString(text, "\"",
                                                        "\\\"", false);
        if (logCat.isDebugEnabled())
        {
            logCat.debug(text + " >> " + replaced);
        }
        return replaced;
    }


    /**
     * Turns each double quote into &quot;, so the text can sit inside a double-quoted HTML
     * attribute.
     */
    public String htmlifyQuotes(String text)
    {
        String replaced = StringUtilities.replaceString(text, "\"",
                                                        "&quot;", false);
        if (logCat.isDebugEnabled())
        {
            logCat.debug(text + " >> " + replaced);
        }

        return replaced;
    }

    /**
     * A null element yields an empty list.
     */
    public List getDomValues(Element element, String path)
        throws LswTagException
    {
        if (element == null)
        {
            return Collections.EMPTY_LIST;
        }
        // Callers pass the path with a leading character, which is dropped here. "/id" becomes
        // "id" and is evaluated relative to the element.
        path = path.substring(1);

        try
        {
            ServletContext context = pageContext.getServletContext();
            // XPath objects are borrowed from a cache held in the servlet context, keyed by the
            // path string, and are handed back after use.
            JDOMXPath xPath = XPathCache.getXPath(context, path);
            Object results = xPath.selectNodes(element);
            XPathCache.returnXPath(context, xPath, path);
            return (List) results;
        }
        catch (CacheException ce)
        {
            // Cache failures and XPath failures are both reported as code 6.
            throwException(logCat, "servlet.jsptags", "6", new Object[] {ce.getMessage(), getTagName()});
        }
        catch (JaxenException je)
        {
            throwException(logCat, "servlet.jsptags", "6", new Object[] {je.getMessage(), getTagName()});
        }
        return null;
    }

    /**
     * Looks up the value for this tag name and key through AttributeDefaultCache, using the
     * request, the session and the session's SessionState.
     */
    public String getStringValue(String key)
    {
        SessionState state = (SessionState)pageContext.getSession().getAttribute(SessionState.SESSION_KEY);

        String value = AttributeDefaultCache.getDefaultValue(
                pageContext.getRequest(), state, pageContext.getSession(),
                getTagName(), key);

        if (logCat.isDebugEnabled())
        {
            logCat.debug("getStringValue(...) key " + key + " value " + value);
        }

        return value;
    }

    public DateFormat asDateFormat(String format)
        throws LswTagException
    {
        // A null pattern gives the locale's short date-and-time format. Any other value is used as
        // a SimpleDateFormat pattern.
        if (format == null)
        {
            return DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT);
        }
        return new SimpleDateFormat(format);
    }


    public long asLong(String num)
        throws LswTagException
    {
        try
        {
            // Null or non-numeric text raises NumberFormatException, which is reported as code 8.
            return Long.parseLong(num);
        }
        catch (NumberFormatException nfe)
        {
            throwException(logCat, "servlet.jsptags", "8", new Object[] {nfe.getMessage(), getTagName()});
            return 0; // never reached
        }
    }

    public Integer asInteger(String num)
        throws LswTagException
    {
        try
        {
            // Null or non-numeric text is reported as code 9.
            return new Integer(num);
        }
        catch (NumberFormatException nfe)
        {
            throwException(logCat, "servlet.jsptags", "9", new Object[] {nfe.getMessage(), getTagName()});
            return null; // never reached
        }
    }

    /**
     * A positive length truncates, so ("abcdef", 3) gives "abc". Zero gives null, and a negative
     * length leaves the string whole.
     */
    public String asLimitedLengthString(String s, int length)
    {
        if (s == null)
        {
            return null;
        }

        if (length > 0)
        {
            if (s.length() > length)
            {
                return s.substring(0, length);
            }
            return s;
        }
        else if (length == 0)
        {
            return null;
        }

        // length < 0, infinite length.
        return s;
    }


    /**
     * This method appends, it doesn't overwrite.
     */
    public void logMessageForDisplay(String msg)
    {
        // A null message is ignored and leaves any existing text unchanged.
        if (msg == null)
        {
            return;
        }

        if (logCat.isDebugEnabled())
        {
            logCat.debug("logMessageForDisplay(" + msg + ")");
        }

        String message = (String)
            pageContext.getRequest().getAttribute("com.alvilin.PAGE_MESSAGE");
        if (message == null)
        {
            message = msg;
        }
        else
        {
            // Messages are joined by one space, so "Saved" followed by "Sent" gives "Saved Sent".
            message += " " + msg;
        }

        pageContext.getRequest().setAttribute("com.alvilin.PAGE_MESSAGE", message);
    }

    /**
     * Every throwException overload ends by throwing, so code after a call to it never runs.
     */
    public void throwException(Category cat,
                               String major, String minor)
        throws LswTagException
    {
        throwException(cat, major, minor, new Object[0]);
    }

    public void throwException(Category cat,
                               String major, String minor, Exception e)
        throws LswTagException
    {
        throwException(cat, major, minor, new Object[0], e);
    }

    /**
     * Translates an exception into a message.  So what this does is:<ul>
     * <li>use the <code>major</code> and <code>minor</code> code to translate
     * the general code into a message
     * <li>pass it in to LswTagException and let that generate the real exception
     * </ul>
     */
    public void throwException(Category cat,
                               String major, String minor, Object[] args)
        throws LswTagException
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("throwException(..., " + major + ", " + minor + ", ...)");
        }

        MessageCache cache = MessageCache.getInstance();
        // The major and minor codes, together with the args, select and fill in the message text
        // from MessageCache.
        String message = cache.getMessage(major, minor, args);

        throw new LswTagException(logCat, message);
    }


    public void throwException(Category cat,
                               String major, String minor, Object[] args, Exception e)
        throws LswTagException
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("throwException(" + cat + ", " + major + ", " + minor + ", " + args + ", " + e + ")");
        }

        MessageCache cache = MessageCache.getInstance();
        String message = cache.getMessage(major, minor, args);

        // Same as the overload above, but the original exception is kept as the cause.
        throw new LswTagException(logCat, message, e);
    }

    /**
     * Get the user id in the session
     */
    public ID<POType.User> getSessionUid()
    {
        // The session attribute holds the user id as a BigDecimal, which is wrapped into a typed
        // user ID.
        return ID.get((POType.WithNumericID) POType.User,
                      (BigDecimal)pageContext.getSession().
                      getAttribute("com.alvilin.SESSION_UID_KEY"));
    }

    /**
     * Get the user preference.
     */
    public UserPreference getUserPreference()
    {
      // Null if no preference has been stored in the session.
      return (UserPreference)pageContext.getSession().getAttribute("userPreference");
    }

//////////////////////////////////////////////////
// Functions that have to be overriden
//////////////////////////////////////////////////
    public abstract String getTagName();


    /**
     * Retrieve an object from a hierarchy of contexts in the following
     * order:
     * <ul>
     * <li>page
     * <li>session
     * <li>request
     * <li>parameter
     * </ul>
     *
     * @param name name of the object to retrieve
     * @return retrieved object, if any
     */
    protected Object getStoredObject(String name) {
        // A request parameter is the last fallback, and it always yields a String. That is why
        // getVersioningContext also accepts the context in string form.
        Object obj = pageContext.getAttribute(name);
        if (obj == null)
            obj = pageContext.getSession().getAttribute(name);
        if (obj == null)
            obj = pageContext.getRequest().getAttribute(name);
        if (obj == null)
            obj = pageContext.getRequest().getParameter(name);
        return obj;
    }
    /**
     * Starts from VersioningContext.invalid, which stays in place when zContext is missing or is
     * neither a VersioningContext nor a String.
     */
    protected VersioningContext getVersioningContext() {
        Object context = getStoredObject(Z_CONTEXT);
        Object tip = getStoredObject(Z_TIP);
        VersioningContext versioningContext = VersioningContext.invalid;

        if (context instanceof VersioningContext) {
            versioningContext = (VersioningContext) context;
        } else if (context instanceof String) {
            versioningContext = VersioningContext.fromExternalString((String) context);
        }

        // For example, a request parameter zTip=TRUE replaces the context with the latest snapshot
        // on the branch of the context found above.
        if (tip != null && tip.toString().equalsIgnoreCase("true")) {
            // force a tip context
            versioningContext = VersioningContext.forLatestSnapshot(
                versioningContext.getBranchId(), true);
        }

        return versioningContext;
    }


    /**
     * Get the snapshot Id in the versioned environment
     */
    public ID<POType.Snapshot> getSnapshotId() {
        VersioningContext context = getVersioningContext();
        if (context == null) {
            return null;
        }
        return context.getSnapshotId();
    }

}
