/*
 * Base class for body tags: by default it asks the container to buffer the tag body, keeps the
 * BodyContent the container passes in, evaluates the body once, and lets subclasses copy the
 * buffered output to the page with writeLastBodyContent. The order is doStartTag, then
 * setBodyContent and doInitBody, then the body and doAfterBody, then doEndTag. release drops the
 * buffer reference before the parent's cleanup.
 */
package com.alvilin.servlet.jsptags;

import com.alvilin.servlet.exceptions.LswTagException;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class ContextBodyTagSupport extends ContextTagSupport implements BodyTag
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(ContextBodyTagSupport.class.getName());

    /**
     * Holds the container's buffer from setBodyContent until release. It stays null if doStartTag
     * does not return EVAL_BODY_BUFFERED.
     */
    protected BodyContent bodyContent = null;

    public ContextBodyTagSupport()
    {
    }


    @Override
    public int doStartTag() throws JspException
    {
        // Buffering makes the container call setBodyContent and doInitBody, so the body output
        // goes into bodyContent instead of straight to the page.
        return EVAL_BODY_BUFFERED;
    }

    @Override
  public int doEndTag() throws JspException
  {
      return EVAL_PAGE;
  }

    public void setBodyContent(BodyContent bodyContent)
    {
        this.bodyContent = bodyContent;
    }
    public void doInitBody() throws JspException
    {
      // by default, do nothing
  }

    @Override
  public int doAfterBody() throws JspException
  {
      // SKIP_BODY ends the body after a single pass; a subclass must override this to repeat it.
      return SKIP_BODY;
  }


    @Override
    public void release()
    {
        bodyContent = null;
        super.release();
    }



//	Utility section
    protected void writeLastBodyContent(Category cat) throws LswTagException
    {
        // write the buffered body to the enclosing writer
        try
        {
            // Valid only while bodyContent is set, so call it after the body has run and before
            // release.
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
        }
        catch(IOException ex)
        {
            // throwException always throws, so an IOException skips the clearBody below.
            throwException(cat, "servlet.jsptags", "1", new Object[] {ex.getMessage(), getTagName()});
        }
        // Emptying the buffer keeps a second call from writing the same text twice.
        bodyContent.clearBody();
    }

}
