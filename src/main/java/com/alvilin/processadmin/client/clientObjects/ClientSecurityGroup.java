package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side holder for a security group and its members. As a query it names the group by id;
 * the answer carries the users and groups in it.
 */
public class ClientSecurityGroup extends AbstractClientObject {

  private static final long serialVersionUID = 1L;
  private String id = null;
  /**
   * Starts as an empty list, so a new group reports no members rather than null.
   */
  private List<ClientPrincipal> members = new ArrayList<ClientPrincipal>();

  public ClientSecurityGroup() {
  }

  public ClientSecurityGroup(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public List<ClientPrincipal> getMembers() {
    return members;
  }

  /**
   * Keeps the given list itself, so later changes to it show through getMembers. Passing null
   * makes getMembers return null.
   */
  public void setMembers(List<ClientPrincipal> members) {
    this.members = members;
  }
}
