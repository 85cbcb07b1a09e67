package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

/**
 * Client-side holder for an item a snapshot exposes (a BPD, a service, a report...), with how it
 * is exposed and to whom. As a query, the id names the snapshot and tip tells whether its tip is
 * meant.
 */
public class ClientExposedItem extends AbstractClientObject {

  private static final long serialVersionUID = 1L;

  /** The kind of item exposed. */
  public enum Type {
    BPD, SERVICE, REPORT, SCOREBOARD, EPV, UCA, WEB_SERVICE
  }

  private String id = null;
  private String name = null;
  private Type type = null;
  private String exposeType = null;
  /**
   * exposed and tip are primitives, so they read as false until set.
   */
  private boolean exposed;
  private String favoriteId = null;
  private String groupName = null;
  private String displayName = null;
  private boolean tip;

  public ClientExposedItem() {
  }

  public ClientExposedItem(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public String getExposeType() {
    return exposeType;
  }

  public void setExposeType(String exposeType) {
    this.exposeType = exposeType;
  }

  public boolean isExposed() {
    return exposed;
  }

  public void setExposed(boolean exposed) {
    this.exposed = exposed;
  }

  public String getFavoriteId() {
    return favoriteId;
  }

  public void setFavoriteId(String favoriteId) {
    this.favoriteId = favoriteId;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public boolean isTip() {
    return tip;
  }

  public void setTip(boolean tip) {
    this.tip = tip;
  }

  /**
   * Two items are equal when they have the same id and the same favorite (the same item exposed
   * in the same way).
   */
  public boolean equals(Object o) {
    // instanceof is also false for null, so equals(null) returns false without a null check.
    if (!(o instanceof ClientExposedItem)) {
      return false;
    }
    ClientExposedItem other = (ClientExposedItem) o;
    return same(id, other.id) && same(favoriteId, other.favoriteId);
  }

  /**
   * Uses the same two fields as equals, so equal items always get the same hash. A null field
   * counts as 0, so an item with both fields null hashes to 0.
   */
  public int hashCode() {
    return (id == null ? 0 : id.hashCode()) * 31 + (favoriteId == null ? 0 : favoriteId.hashCode());
  }

  /**
   * Two nulls count as equal, and a null never equals a non-null string.
   */
  private static boolean same(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}
