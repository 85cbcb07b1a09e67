package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

/**
 * Client-side holder for a participant group as shown in a sync preview: its name, the id of the
 * security group behind it and how many users and groups that group holds.
 */
public class ClientParticipantGroup extends AbstractClientObject {

  private static final long serialVersionUID = 1L;
  private String groupId = null;
  private String groupName = null;
  /**
   * Both counts are primitive ints and read as 0 until set.
   */
  private int numMembers;
  private int numGroups;

  /**
   * Returns groupId, so the id follows setGroupId and is null until that is called.
   */
  public String getId() {
    return groupId;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public int getNumMembers() {
    return numMembers;
  }

  public void setNumMembers(int numMembers) {
    this.numMembers = numMembers;
  }

  public int getNumGroups() {
    return numGroups;
  }

  public void setNumGroups(int numGroups) {
    this.numGroups = numGroups;
  }
}
