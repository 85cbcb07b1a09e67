package com.alvilin.servlet.jsptags.group;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.GroupContext;
import com.alvilin.servlet.jsptags.context.UserContext;
import com.alvilin.servlet.util.GroupCache;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <b>GroupList</b> is a container tag for group information tags.
 * This tag iterates through all cached groups, or through the current user's groups when zMode is "find",
 * keeping only the groups of the type named by zGroupType or with the id zGroupId when these are given.
 *
 * Usage: <i>&lt;ts:GroupList zMode="find" &gt; nested tags (with bodies)&lt;/ts:GroupList&gt;</i><br>
 *        <i>&lt;ts:GroupList zGroupType="internal" &gt; nested tags (with bodies)&lt;/ts:GroupList&gt;</i><br>
 *        <i>&lt;ts:GroupList zGroupId="6" &gt; nested tags (with bodies)&lt;/ts:GroupList&gt;</i><br>
 *
 */
public class GroupListTag extends ContextBodyTagSupport implements GroupContext, UserContext {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(GroupListTag.class.getName());

  public static final String TAG_NAME = "GroupList";

  public static final String ATTR_GROUP_TYPE = "zGroupType";
  public static final String ATTR_GROUP_ID = "zGroupId";
  public static final String ATTR_MODE = "zMode";

  /**
   * BeanInfo exposes exactly these attribute names as bean properties.
   */
  public static final String[] ATTRIBUTE_NAMES = { ATTR_GROUP_TYPE, ATTR_GROUP_ID, ATTR_MODE };

  /**
   * Holds value of property groupType.
   */
  private String groupType = null;

  /**
   * Setter for property groupType.
   * @param groupType New value of property groupType.
   */
  public void setZGroupType(String groupType) {
    this.groupType = groupType;
  }

  /**
   * Getter for property groupType.
   * @return Value of property groupType.
   */
  public String getZGroupType() {
    // If no value was set, fall back to the attribute from the string-value lookup and keep it
    // until doStartTag clears it.
    if (groupType == null)
      groupType = getStringValue(ATTR_GROUP_TYPE);
    return groupType;
  }

  /**
   * Holds value of property groupId.
   */
  private BigDecimal groupId = null;

  /**
   * Setter for property GroupId.
   *
   * @param grpId  New value of property GroupId.
   *
   */
  public void setZGroupId(String grpId) {
    // A value that is not a number is logged and ignored, so groupId keeps its earlier value.
    try {
      if (grpId != null)
        groupId = new BigDecimal(grpId);
    }
    catch (Exception e) {
      logCat.error("grpId set failed (" + grpId + ")" + e);
    }
  }

  /**
   * Getter for property groupId.
   *
   * @return Value of property groupId.
   *
   */
  public String getZGroupId() {
    // Throws NullPointerException when no id has been set, and after every doStartTag, which
    // clears it.
    return groupId.toString();
  }

  /**
   * Holds value of property mode.
   */
  private String mode = null;

  /**
   * Setter for property mode.
   * @param mode New value of property mode.
   */
  public void setZMode(String mode) {
    this.mode = mode;
  }

  /**
   * Getter for property mode.
   * @return Value of property mode.
   */
  public String getZMode() {
    if (mode == null)
      mode = getStringValue(ATTR_MODE);
    return mode;
  }

  /**
   * Starts at -1 because locateNextGroup increments before reading, so the first call lands on
   * index 0.
   */
  private int index = -1;
  private UserGroup[] groups = null;
  private UserGroup group = null;
  private UserInfo user = null;

  /**
   * Populate groups list.
   */
  private void populateGroups(Vector grps) {
	  // A null list leaves groups null, which locateNextGroup reports as an error instead of
	  // showing an empty loop.
	  if (grps == null) {
      groups = null;
    } else {
      groups = (UserGroup[])grps.toArray(new UserGroup[0]);
      // Sorted by name ignoring case; a group with a null name would make the comparator throw.
      Arrays.sort(groups, new GroupComparator());
    }
  }

  /**
   * Method doStartTag
   *
   * @return int
   *
   * @throws JspException
   */
  public int doStartTag() throws JspException {
    try {
      // Build the group list based on the Mode attribute.
      if (getZMode() != null && getZMode().equalsIgnoreCase("find")) {
		  // In "find" mode, any case, only the current user's memberships are listed; in any other
		  // mode, every cached group.
		  List l = SecurityDelegateFactory.getInstance().newInstance().listCurrentUserGroupMemberships(getUserPreference());
		  populateGroups(new Vector<>(l));
      }
      else
        groups = GroupCache.getGroups();
      // A group type (its name, as "internal") or a group id keeps only the groups of that type or with that id.
      if (getZGroupType() != null || groupId != null) {
        Vector grps = new Vector();
        for (UserGroup g : groups)
          if ((groupId == null || groupId.compareTo(ID.getBigDecimal(g.getGroupId())) == 0) && (getZGroupType() == null
              || (g.getUserGroupType() != null && g.getUserGroupType().getName().equalsIgnoreCase(getZGroupType()))))
            grps.add(g);
        populateGroups(grps);
      }
    }
    catch (Exception e) {
      logCat.error(e);
      throwException(logCat, "servlet.jsptags.group", "2", new Object[] { getTagName() });
    }
    finally {
      // Attributes are cleared so the next use of a pooled tag instance reads them fresh.
      groupType = null;
      groupId = null;
      mode = null;
    }

    // Reset so a reused tag instance starts from the first group again.
    index = -1;
    return locateNextGroup();
  }

  /**
   * Method doEndTag
   *
   * @return int
   *
   * @throws JspException
   */
  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

  /**
   * Method release
   */
  public void release() {
    groups = null;
    group = null;
  }

  /**
   * Method doAfterBody
   *
   * @return int
   *
   * @throws JspException
   */
  public int doAfterBody() throws JspException {
    // Each pass's body output is written before moving on to the next group.
    writeLastBodyContent(logCat);

    return locateNextGroup();
  }

  /**
   * Find the next group in the list.
   */
  private int locateNextGroup() throws LswTagException {
    index++;
    if (groups == null)
      throwException(logCat, "servlet.jsptags.group", "4");

    // An empty array returns SKIP_BODY at once, so the body never runs.
    if (index < groups.length) {
      group = groups[index];
      return EVAL_BODY_AGAIN;
    }

    return SKIP_BODY;
  }

  /////////////////////////
  //  GroupContext Implementation
  /////////////////////////

  /**
   * Method getGroup
   *
   * @return UserGroup
   *
   * @throws LswTagException
   */
  public UserGroup getGroup() throws LswTagException {
    // Returns the group of the current pass, or null before the first pass.
    return group;
  }

  /////////////////////////
  //  UserContext Implementation
  /////////////////////////

  /**
   * Method getUser
   *
   * @return UserInfo
   *
   * @throws LswTagException
   */
  public UserInfo getUser() throws LswTagException {
    try {
      // This is the session user, not the current group's member; a new delegate is created on
      // every call.
      return SecurityDelegateFactory.getInstance().newInstance().getUserInformation(getSessionUid(),null);
    }
    catch (AlraNoException e) {
      throw new LswTagException(logCat, e);
    }
  }

  /** Method getTagName returns the name of this tag.
   *  @return String  The tag's name.
   */
  public String getTagName() {
    return TAG_NAME;
  }

  /**
   * Case-insensitive name order; two groups whose names differ only in case compare equal.
   */
  private class GroupComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      return ((UserGroup)o1).getName().compareToIgnoreCase(((UserGroup)o2).getName());
    }
  }
}
