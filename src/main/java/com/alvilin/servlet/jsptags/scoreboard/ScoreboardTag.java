/*
 * Picks one scoreboard for its body and publishes its ID, name, title and CSS. doStartTag tries
 * three sources in order: the zSCBD request parameter, the LSW_SCBD cookie, and then the first
 * usable entry of the scoreboard tree. A scoreboard is usable only when it is enabled and exposed
 * to the current user. The chosen scoreboard becomes the ScoreboardContext for nested tags such as
 * ScoreboardBodyTag and ScoreboardCSSTag. It is also the BooleanContext truth value, which is true
 * only when one was found. The body is evaluated once, buffered, and written in doAfterBody.
 */
package com.alvilin.servlet.jsptags.scoreboard;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.ScoreboardAPIDelegateFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.ScoreboardContext;

import java.util.Collection;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ScoreboardTag extends ContextBodyTagSupport implements ScoreboardContext, BooleanContext
{
    private static final Logger log = Logger.getLogger(ScoreboardTag.class);

    public final static Category logCat = Logger.getLogger( ScoreboardTag.class );

    public final static String TAG_NAME = "Scoreboard";

    /**
     * These page-attribute names must match those declared by ScoreboardTagTEI.
     */
    final static String SCOREBOARD_ID = "scoreboardId";
    final static String SCOREBOARD_NAME = "scoreboardName";
    final static String SCOREBOARD_TITLE = "scoreboardTitle";
    final static String SCOREBOARD_CSS = "scoreboardCss";

    /**
     * The request parameter and the cookie both carry an external ID string, which
     * ID.fromExternalString turns back into a key.
     */
    final static String PARAM_NAME = "zSCBD";
    final static String COOKIE_NAME = "LSW_SCBD";

    /**
     * This stays null when no source yields a usable scoreboard; every getter below turns that
     * into an empty string rather than failing.
     */
    private Scoreboard scoreboard = null;

    public int doStartTag() throws JspException
    {
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

        // get the scoreboard data
        try
        {
            // Each source returns null on failure, so the next one is tried: a bad parameter falls
            // back to the cookie, and a bad cookie falls back to the list.
            scoreboard = getScoreboardFromRequestParam(request);
            if (scoreboard == null)
                scoreboard = getScoreboardFromCookie(request);
            if (scoreboard == null)
                scoreboard = getScoreboardFromList();
        }
        catch (AlraNoException bde)
        {
            // A AlraNoException can still reach this point from the list fallback, when the
            // scoreboard list itself cannot be read.
            throw new LswTagException(logCat, bde);
        }

        // put the scoreboard data into the current scope
        pageContext.setAttribute( SCOREBOARD_ID, getScoreboardId());
        // These are set even when no scoreboard was found, each then holding an empty string.
        pageContext.setAttribute( SCOREBOARD_NAME, getScoreboardName() );
        pageContext.setAttribute( SCOREBOARD_TITLE, getScoreboardTitle());
        pageContext.setAttribute( SCOREBOARD_CSS, getScoreboardCSS());

        // The body is buffered and runs once, since doAfterBody writes it and returns SKIP_BODY.
        return EVAL_BODY_BUFFERED;
    }

    private Scoreboard getScoreboardFromRequestParam(HttpServletRequest request) throws BusinessDelegateException
    {
        String scoreboardId = request.getParameter(PARAM_NAME);
        if (scoreboardId != null)
        {
            try
            {
                return loadScoreboard(scoreboardId);
            }
            catch (AlraNoException e)
            {
                // A bad or inaccessible ID in the parameter is treated as absent, so the cookie
                // and list fallbacks still get their turn.
                return null;
            }
        }
        return null;
    }

    private Scoreboard getScoreboardFromCookie(HttpServletRequest request) throws BusinessDelegateException
    {
        Cookie[] cookies = request.getCookies();

        if (cookies == null)
            return null;
        for (int i = 0; i < cookies.length; i++)
        {
            // Only the first cookie with this exact, case-sensitive name is used; every branch
            // inside returns, so later cookies with the same name are never read.
            if (cookies[i].getName().equals(COOKIE_NAME))
            {
                String cookieValue = cookies[i].getValue();
                if (cookieValue == null || cookieValue.length() == 0)
                    return null;
                // Only the text before the first space is the ID: "123 abc" loads "123", while "
                // 123" leaves an empty prefix and returns null.
                int pos = cookieValue.indexOf(' ');
                try
                {
                    if (pos == -1)
                    {
                        return loadScoreboard(cookieValue);
                    }
                    else
                    {
                        String newCookieValue = cookieValue.substring(0, pos);
                        if (newCookieValue.length() <= 0)
                            return null;
                        return loadScoreboard(cookieValue.substring(0, pos));
                    }
                }
                catch (AlraNoException e)
                {
                    return null;
                }
            }
        }
        return null;
    }

    private Scoreboard getScoreboardFromList() throws AlraNoException
    {
        Collection<TWTreeElement<POType.Scoreboard>> scbds
                = ClientServicesDelegateFactory.getInstance().newInstance().getTWTreeElements(getVersioningContext(), POType.Scoreboard);
        // An empty tree yields no scoreboard, and the tag then renders with empty values.
        if (scbds.isEmpty())
            return null;
        for (TWTreeElement<POType.Scoreboard> scoreboardElement : scbds)
        {
            // An enabled scoreboard the user may not see throws here; the search moves on to the
            // next one.
            Scoreboard scoreboard;
            try
            {
                scoreboard = loadScoreboard(scoreboardElement.getId());
            }
            catch (AlraNoException e)
            {
                continue;
            }
            // loadScoreboard returns null for a disabled scoreboard, so disabled entries are
            // passed over and the first enabled, exposed one wins.
            if (scoreboard != null)
            {
                return scoreboard;
            }
        }
        return null;
    }

    private Scoreboard loadScoreboard(String scoreboardId) throws AlraNoException
    {
        return loadScoreboard(POType.Scoreboard.cast(ID.fromExternalString(scoreboardId)));
    }

    private Scoreboard loadScoreboard(ID<POType.Scoreboard> scoreboardId) throws AlraNoException
    {
        Scoreboard scoreboard = ScoreboardFactory.getInstance().findByPrimaryKey(
            getVersioningContext(),
            scoreboardId);

        if (log.isDebugEnabled())
        {
            log.debug("loadScoreboard("+scoreboardId+") scoreboard enabled "+scoreboard.getEnabled());
        }
        // Disabled gives null, which callers treat as "try the next source"; enabled but not
        // exposed gives an exception instead.
        if (scoreboard.getEnabled())
        {
            if (ScoreboardAPIDelegateFactory.getInstance().newInstance().
                isScoreboardExposedToCurrentUser(getVersioningContext(), scoreboard.getScoreboardId()))
            {
                return scoreboard;
            }
            else
            {
                // The param and cookie callers turn this into null, and the list caller skips to
                // the next entry.
                throw new AlraNoException("Security violation. The scoreboard can't be accessed.");
            }
        }
        return null;
    }

    public int doEndTag() throws JspException
    {
        return EVAL_PAGE;
    }

    public void release()
    {
        scoreboard = null;
    }
    public int doAfterBody() throws JspException
    {
        // The buffered body output is written once; SKIP_BODY then stops any repeat.
        writeLastBodyContent(logCat);
        return SKIP_BODY;
    }

    public String getScoreboardName() throws LswTagException
    {
        return (scoreboard != null) ? scoreboard.getName() : "";
    }

    public String getScoreboardTitle() throws LswTagException
    {
        if (scoreboard != null)
        {
            String title = scoreboard.getTitle();
            // A scoreboard without a title shows this fixed text rather than falling back to its
            // name, unlike ScoreboardListTag.
            return (title != null) ?  title : "No title defined";
        }
        else
            return "";
    }

    public String getScoreboardId() throws LswTagException
    {
        return (scoreboard != null) ? ID.toExternalString(scoreboard.getScoreboardId()) : "";
    }

    public String getScoreboardCSS() throws LswTagException
    {
        if (scoreboard != null)
        {
            String cssOverride = scoreboard.getCssOverride();
            // A null override becomes "", so the published scoreboardCss attribute is never null.
            return (cssOverride != null) ? cssOverride : "";
        }
        else
            return "";
    }

    public Scoreboard getScoreboard() throws LswTagException
    {
        return scoreboard;
    }

    // Implements BooleanContext: true when a scoreboard was found
    public boolean isTrue() throws LswTagException
    {
        return scoreboard != null;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }
}
