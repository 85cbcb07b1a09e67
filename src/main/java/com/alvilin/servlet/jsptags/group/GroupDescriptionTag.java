/*
 * Prints the description of the group supplied by the enclosing group context, escaped so it can
 * sit inside a double-quoted string literal; GroupInfoTag.doStartTag finds that context, calls
 * getInsertValue and writes the result.
 */
package com.alvilin.servlet.jsptags.group;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.core.StringUtilities;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class GroupDescriptionTag extends GroupInfoTag {

  public static final String fileVersion = "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(GroupNameTag.class.getName());

  public static final String TAG_NAME = "GroupDescription";

  /**
   * Method getInsertValue
   *
   * @param group
   *
   * @return string
   *
   * @throws LswTagException
   */
  protected String getInsertValue(UserGroup group) throws LswTagException {
    String description = group.getDescription();
    if (description == null)
      return "";

    // Backslashes are doubled before the other replacements; otherwise the backslashes those add
    // would be doubled too.
    description = StringUtilities.replaceString(description, "\\", "\\\\", false);
    description = StringUtilities.replaceString(description, "\"", "\\\"", false);
    description = StringUtilities.replaceString(description, "\n", "\\n", false);
    // Carriage returns are dropped, so a CRLF line end becomes one \n escape.
    description = StringUtilities.replaceString(description, "\r", "", false);

    return description;
  }
  /** Method getTagName returns the name of this tag.
   *  @return String  The tag's name.
   */
  public String getTagName() {
    return TAG_NAME;
  }
}
