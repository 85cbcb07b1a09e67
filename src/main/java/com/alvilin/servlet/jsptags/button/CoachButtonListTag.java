package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.Button;
import com.alvilin.data.CoachButton;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.ButtonContext;
import com.alvilin.servlet.jsptags.context.CoachButtonContext;
import com.alvilin.servlet.jsptags.context.CoachContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Iterates over the coach buttons of the enclosing coach.
 */
public class CoachButtonListTag extends ContextBodyTagSupport implements ButtonContext, CoachButtonContext
{
	public static final String fileVersion = "#%#Id#%#";

  /**
   * The category to use when logging.
   */
  private static final Category logCat = Logger.getLogger(CoachButtonListTag.class.getName());

  /**
   * The tag's name.
   */
	public static final String TAG_NAME = "CoachButtonList";

  /**
   * The index of the current button.
   */
  private int index = -1;

  /**
   * The buttons of the coach associated with the current context.
   */
  private CoachButton [] buttons = null;

  /**
   * The current button.
   */
  private CoachButton button = null;

  /**
   * {@inheritDoc}
   */

  public int doStartTag() throws JspException
  {
    // This should have been caught during initialization
    CoachContext cc = (CoachContext) findEnclosingContext(CoachContext.class);
    if (cc == null)
      throwException(logCat, "servlet.jsptags.button", "2", new Object[] { getTagName() });

    // The array is read once per tag start, so buttons added later are not seen until the next
    // start.
    buttons = cc.getCoach().getCoachButtons();
    // Starts at -1 because locateNextButton increments before reading, making the first button
    // index 0.
    index = -1;
    // With zero buttons this returns SKIP_BODY and the body never runs.
    return locateNextButton();
  }

  /**
   * {@inheritDoc}
   */

  public int doEndTag() throws JspException
  {
    return EVAL_PAGE;
  }

  /**
   * {@inheritDoc}
   */
  public void release()
  {
    button = null;
    buttons = null;
    super.release();
  }

  /**
   * {@inheritDoc}
   */
  public int doAfterBody() throws JspException
  {
    // The body from the pass just finished is written out before moving on, so each button's
    // output appears in order.
    writeLastBodyContent(logCat);
    return locateNextButton();
  }

  /**
   * Locate the next existing button.
   * @throws LswTagException
   * @return the EVAL_BODY_AGAIN if there are any, SKIP_BODY otherwise.
   */
  private int locateNextButton() throws LswTagException
  {
    index++;
    // A coach returning null buttons is reported as an error rather than treated as an empty list.
    if (buttons == null)
			throwException(logCat, "servlet.jsptags.button", "4", new Object[] { getTagName() });
    if (index < buttons.length)
    {
      // The current button is only updated while in range; after the last pass it keeps the final
      // button.
      button = buttons[index];
      return EVAL_BODY_AGAIN;
    }
    return SKIP_BODY;
  }

  /**
   * {@inheritDoc}
   */
  public Button getButton() throws LswTagException
  {
    // Both context views return the same current button so nested tags of either kind see one
    // iteration.
    return button;
  }

  /**
   * {@inheritDoc}
   */
  public CoachButton getCoachButton() throws LswTagException
  {
    return button;
  }

  /**
   * {@inheritDoc}
   */
  public String getTagName()
  {
    return TAG_NAME;
  }
}
