package com.alvilin.servlet.jsptags.button;

import com.alvilin.data.CoachButton;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.CoachButtonContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The base tag that implements boolean information tags about a button which do
 * not use the body.
 */
public abstract class CoachButtonBooleanInfoTag extends ContextTagSupport implements BooleanContext {
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CoachButtonBooleanInfoTag.class.getName());

  /**
   * Was this true?
   */
  private boolean itsTrue = false;

  /// ---------- Methods --------------------------------------
  /**
   * {@inheritDoc}
   */
  public int doStartTag() throws JspTagException {
    // The enclosing button context supplies the button; throwException is expected to abort when
    // none is found.
    CoachButtonContext cbc = (CoachButtonContext) findEnclosingContext(CoachButtonContext.class);
    // note: this should have been caught before getting here
    if (cbc == null)
      throwException(logCat, "servlet.jsptags.button", "1", new Object[] { getTagName() });

    // The subclass decides the truth once per tag start; isTrue then reports that cached value to
    // nested tags for the rest of the body.
    itsTrue = setTruth(cbc.getCoachButton());
    // The body is always included; nested tags are expected to consult isTrue themselves rather
    // than this tag skipping the body.
    return EVAL_BODY_INCLUDE;
  }

  /**
   * Allow derived classes to set the truth value of this tag instance.
   * @param b the coach button.
   */
  protected abstract boolean setTruth(CoachButton b);

  /**
   * {@inheritDoc}
   */
  public boolean isTrue() {
    return itsTrue;
  }

  /**
   * {@inheritDoc}
   */
  public void release() {
    // Reset so a pooled handler starts from false before its next use.
    itsTrue = false;
    super.release();
  }
}
