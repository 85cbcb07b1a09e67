package com.alvilin.servlet.jsptags.group;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 *  <b>GroupId</b> outputs the id of a group.
 *
 *  <p><b>Usage: </b><i>&lt;ts:GroupId/&gt;</i>
 *
 */
public class GroupIdTag extends GroupInfoTag {
  public static final String fileVersion = "#%#Id#%#";
  /**
   * The logger is named after GroupNameTag, so this tag's messages appear under that category.
   */
  private static final Category logCat = Logger.getLogger(GroupNameTag.class.getName());

  public static final String TAG_NAME = "GroupId";

  /**
   * Method getInsertValue
   *
   * @param group
   *
   * @return group ID
   *
   * @throws LswTagException
   */
  protected String getInsertValue(UserGroup group) throws LswTagException {
    // Printed through BigDecimal, so the id appears as a plain decimal number, such as 6.
    return ID.getBigDecimal(group.getGroupId()).toString();
  }
  
  /** Method getTagName returns the name of this tag.
   *  @return String  The tag's name.
   */
  public String getTagName() {
    return TAG_NAME;
  }

}
