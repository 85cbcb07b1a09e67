package com.alvilin.servlet.jsptags.priority;

import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.PriorityFactory;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.PriorityContext;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * PriorityListTag is used to iterate over all ranked priority.
 */
public class PriorityListTag extends ContextBodyTagSupport implements PriorityContext
{
    static public final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(PriorityListTag.class.getName());

    public final static String TAG_NAME = "PriorityList";

    // index of the next Priority to be returned in the array
    private int index = -1;
    // all Priority objects returned from PriorityFactory.findAll(), sorted by ranking
    private Priority[] priorities = null;
    // the next Priority object to return next
    private Priority priority = null;

    /**
     * Loads all priorities, sorts them by ranking and positions the iteration on the first one.
     *
     * @see #locateNextPriority
     */
    public int doStartTag() throws JspException
    {
        try {
            List<Priority> priorityList = PriorityFactory.getInstance().findAll();
            priorities = priorityList.toArray(new Priority[priorityList.size()]);

            // The comparator calls getRanking on both sides, so a null ranking would throw and end
            // up in the catch block.
            Arrays.sort(priorities, new Comparator<Priority>() {
                public int compare(Priority o1, Priority o2) {
                    return o1.getRanking().compareTo(o2.getRanking());
                }
            });
        }
        catch (Exception ce) {
            // If loading or sorting fails, priorities may still be null, and locateNextPriority
            // then reports error "3".
            throwException(logCat, "servlet.jsptags.Prioritylist", "2");
        }
        // Starts at -1 because locateNextPriority increments before reading, so the first priority
        // shown is index 0.
        index = -1;
        return locateNextPriority();
    }

    /**
     * Continues evaluating the rest of the page.
     *
     * @return (int) A number that indicates the flow's action.
     */
    public int doEndTag() throws JspException
    {
        return EVAL_PAGE;
    }

    /**
     * Clears tag state
     */
    public void release()
    {
        priorities = null;
        priority = null;
    }

    /**
     * Advances to the next step in the iteration
     */
    public int doAfterBody() throws JspException
    {
        writeLastBodyContent(logCat);
        return locateNextPriority();
    }

    /**
     * Finds and tests if there is a next priority in the iteration.
     * @return EVAL_BODY_BUFFERED if a iterator element is found, else SKIP_BODY if done.
     * @see javax.servlet.jsp.tagext.IterationTag
     */
    private int locateNextPriority() throws LswTagException
    {
        index++;

        if (priorities == null) {
            throwException(logCat, "servlet.jsptags.Prioritylist", "3");
        }

        if (index < priorities.length) {
            priority = priorities[index];
            return EVAL_BODY_BUFFERED;
        }
        else
            return SKIP_BODY;
    }

    /**
     * Returns the priority currently selected by the iteration, which nested Info tags read
     * through PriorityContext.
     */
    public Priority getPriority() throws LswTagException
    {   return priority; }

    public String getTagName()
    {
        return TAG_NAME;
    }
}
