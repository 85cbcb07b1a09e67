package com.alvilin.servlet.jsptags.priority;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.PriorityContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * PriorityIsDefaultBooleanTag is a boolean expression tag used to branch html based on Priority properties
 */
public class PriorityIsDefaultBooleanTag extends ContextTagSupport implements BooleanContext
{
	static public final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(PriorityIsDefaultBooleanTag.class.getName());

    public final static String TAG_NAME = "PriorityIsDefaultBoolean";

    // indicates whether the tag is currently pointing at a default Priority
    private boolean isDefault = false;

	/**
	 * Records whether the enclosing context's priority is the default and always evaluates the
	 * body. Nested tags can then branch on isTrue.
	 */
	public int doStartTag() throws JspException
	{
        PriorityContext prContext = (PriorityContext)findEnclosingContext(PriorityContext.class);

        if (prContext == null)
        {
            throwException(logCat, "servlet.jsptags.user", "1", new Object[]{getTagName()});
        }

        // Unlike the Info tags, a null priority from the context is not checked here and would
        // throw a NullPointerException.
        isDefault = prContext.getPriority().getIsDefault();
        return EVAL_BODY_INCLUDE;
    }


    /**
     * Clear tag state
     */
	public void release()
	{
		// Resets isDefault to false so that a pooled instance does not keep the answer from its
		// last use.
		super.release();
		isDefault = false;
	}

    public boolean isTrue()
    {
        return isDefault;
    }

    /**
     * @return 'PriorityIsDefaultBoolean'
     */
    public String getTagName() {
        return TAG_NAME;
    }

}
