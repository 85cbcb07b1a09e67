package com.alvilin.servlet.jsptags.group;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <b>GroupName</b> outputs the name of a group.
 *
 * Usage: <i>&lt;ts:GroupName/&gt;</i>
 *
 */
public class GroupNameTag extends GroupInfoTag {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(GroupNameTag.class.getName());

  public static final String TAG_NAME = "GroupName";

  /**
   * Method getInsertValue
   *
   * @param group
   *
   * @return group name
   *
   * @throws LswTagException
   */
  protected String getInsertValue(UserGroup group) throws LswTagException {
    // Unlike GroupDescription, only quote replacement is done here; backslashes and newlines are
    // left as they are.
    return replaceQuotes(group.getName());
  }

  /** Method getTagName returns the name of this tag.
   *  @return  The tag's name.
   */
  public String getTagName() {
    return TAG_NAME;
  }
}
