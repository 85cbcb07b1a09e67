package com.alvilin.servlet.jsptags.group;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <b>GroupParentId</b> outputs the parentId of a group.
 *
 * Usage: <i>&lt;ts:GroupParentId/&gt;</i>
 *
 */
public class GroupParentIdTag extends GroupInfoTag {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(GroupParentIdTag.class.getName());

  public static final String TAG_NAME = "GroupParentId";

  /**
   * Method getInsertValue
   *
   * @param group
   *
   * @return group parent ID
   *
   * @throws LswTagException
   */
  protected String getInsertValue(UserGroup group) throws LswTagException {
    // The plain number the group form posts back as zParent (as GroupIdTag prints it); nothing
    // for a group without a parent.
    return group.getParentGroupId() == null ? "" : ID.getBigDecimal(group.getParentGroupId()).toString();
  }

  /** Method getTagName returns the name of this tag.
   *  @return The tag's name.
   */
  public String getTagName() {
    return TAG_NAME;
  }
}
