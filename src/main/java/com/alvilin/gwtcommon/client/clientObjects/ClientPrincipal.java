/*
 * Models a user or group principal sent to the client, with its names, description, member count,
 * team manager group, permissions and read-only flag. The type decides several results: a USER
 * always reports -1 members and ignores member-count updates, and it gets a display name that
 * includes the full name. getListDisplayName feeds toString, so both change together. Fields are
 * filled either by one of the two constructors or by the setters after the no-argument
 * constructor.
 */
package com.alvilin.gwtcommon.client.clientObjects;

import java.util.ArrayList;
import java.util.List;

public class ClientPrincipal extends AbstractClientObject {
   /**
    * The kind of principal.
    */
   public enum Type {
      USER, GROUP
   }

   private Type type;
   private String id;
   private String name;
   private String fullName;
   private String teamManagerGroupId;
   private String teamManagerGroupName;
   private String description;
   private int numMembers;
   private List<ClientPermission> permissions = new ArrayList<ClientPermission>();
   private boolean readOnly;

   public ClientPrincipal() {
   }

   public ClientPrincipal(Type type,
                          String id,
                          String name,
                          String fullName,
                          String description) {
      this.type = type;
      this.id = id;
      this.name = name;
      this.fullName = fullName;
      this.description = description;
      // Users start with -1 members and groups with 0; getNumMembers masks the stored value for
      // users anyway.
      numMembers = this.type == Type.USER ? -1 : 0;
      teamManagerGroupId = null;
   }

   public ClientPrincipal(Type type,
                          String id,
                          String name,
                          String fullName,
                          String description,
                          int numMembers,
                          boolean readOnly) {
      this.type = type;
      this.id = id;
      this.name = name;
      this.fullName = fullName;
      this.description = description;
      this.numMembers = numMembers;
      this.readOnly = readOnly;
      // Unlike the first constructor, this one stores the given member count for any type, but
      // getNumMembers still returns -1 for a USER.
      teamManagerGroupId = null;
   }

   public Type getType() {
      return type;
   }

   public void setType(Type type) {
      this.type = type;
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

   public String getFullName() {
      return fullName;
   }

   public void setFullName(String fullName) {
      this.fullName = fullName;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * Returns the same name field as getName, whatever the type.
    */
   public String getUserName() {
      return name;
   }

   public String getTeamManagerGroupId() {
      return teamManagerGroupId;
   }

   public void setTeamManagerGroupId(String id) {
      this.teamManagerGroupId = id;
   }

   public String getTeamManagerGroupName() {
      // Callers get an empty string instead of null when no team manager group name was set.
      if (teamManagerGroupName == null) {
         return "";
      }
      return teamManagerGroupName;
   }

   public void setTeamManagerGroupName(String teamManagerGroupName) {
      this.teamManagerGroupName = teamManagerGroupName;
   }

   /**
    * For a USER this returns -1 no matter what the field holds; only other types return the stored
    * count.
    */
   public int getNumMembers() {
      if (type == Type.USER) {
         return -1;
      } else {
         return numMembers;
      }
   }

   public void setNumMembers(int numMembers) {
      // For a USER the call is silently ignored, so the stored count never changes after
      // construction.
      if (type != Type.USER) {
         this.numMembers = numMembers;
      }
   }

   /**
    * Returns the field itself rather than a copy, so changes made by the caller alter this
    * principal's permissions.
    */
   public List<ClientPermission> getPermissions() {
      return permissions;
   }

   public void setPermissions(List<ClientPermission> permissions) {
      this.permissions = permissions;
   }

   public void addProjectPermission(ClientPermission projectPermission) {
      // Appends to whichever list is current, including one passed to setPermissions; duplicates
      // are kept.
      permissions.add(projectPermission);
   }

   public boolean isUser() {
      // Only GROUP yields false; USER falls to the default branch and yields true.
      switch (type) {
         case GROUP:
            return false;
         default:
            return true;
      }
   }

   public String getListDisplayName() {
      if (isUser()) {
         // For a user with full name "Full Name" and name "fname" this gives "Full Name (fname)";
         // with no full name it gives just "fname".
         return getFullName() != null ? getFullName() + " (" + getName() + ")" : getName();
      } else {
         return getName();
      }
   }

   public boolean isReadOnly() {
      return readOnly;
   }

   public void setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
   }

   public String toString(){
      StringBuilder users = new StringBuilder();
      users.append(isUser() ? "User" : "Group");
      users.append(": ");
      users.append(getListDisplayName());
      // A null description still adds the separating space, so output ends with a blank before the
      // team manager part, e.g. "Group: admins  teamManagerGroupId(null)".
      users.append(" " + (getDescription() != null ? getDescription() : ""));
      users.append(" teamManagerGroupId(").append(teamManagerGroupId).append(")");

      return users.toString();
   }
}
