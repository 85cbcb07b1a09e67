/*
 * Carries one role binding for the client: the group's id and name, a participant reference, where
 * it is used, member and task counts, the member principals and a group type. The counts are
 * stored as given and are not derived from the members or whereUsed lists. The group type is
 * written through setGroupType and read only through isStaticGroup and isDynamicGroup.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.util.List;

public class ClientRoleBindingEntry extends AbstractClientObject {

    private String id;
    private String groupName;
    private String groupId;
    private String participantRef;
    private List<String> whereUsed;
    private int numberMembers;
    private int numberTasks;
    private List<ClientPrincipal> members;
    /**
     * Defaults to 0, which is GROUP_TYPE_STATIC, so an entry whose type was never set reports
     * itself as static.
     */
    private int groupType;

    public ClientRoleBindingEntry() {
    }

    /**
     * Sets only the listed fields; groupId, participantRef and groupType keep their defaults, so
     * the group counts as static.
     */
    public ClientRoleBindingEntry(String id, String groupName, List<String> whereUsed, int numberMembers, int numberTasks, List<ClientPrincipal> members) {
        this.id = id;
        this.groupName = groupName;
        this.whereUsed = whereUsed;
        this.numberMembers = numberMembers;
        this.numberTasks = numberTasks;
        this.members = members;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    
    public String getParticipantRef() {
        return participantRef;
    }

    public void setParticipantRef(String participantRef) {
        this.participantRef = participantRef;
    }
    

    public List<String> getWhereUsed() {
        return whereUsed;
    }

    public void setWhereUsed(List<String> whereUsed) {
        this.whereUsed = whereUsed;
    }

    public int getNumberMembers() {
        return numberMembers;
    }

    public void setNumberMembers(int numberMembers) {
        this.numberMembers = numberMembers;
    }

    public int getNumberTasks() {
        return numberTasks;
    }

    public void setNumberTasks(int numberTasks) {
        this.numberTasks = numberTasks;
    }

    public List<ClientPrincipal> getMembers() {
        return members;
    }

    public void setMembers(List<ClientPrincipal> members) {
        this.members = members;
    }

    public static final int GROUP_TYPE_STATIC = 0;
    public static final int GROUP_TYPE_DYNAMIC = 1;

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
    
    public boolean isStaticGroup() {
        return groupType == GROUP_TYPE_STATIC;
    }
    
    /**
     * A groupType other than 0 or 1 makes both isStaticGroup and isDynamicGroup return false.
     */
    public boolean isDynamicGroup() {
        return groupType == GROUP_TYPE_DYNAMIC;
    }
}
