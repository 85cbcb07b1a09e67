/*
 * Mutable record of how one object is to be imported: an action code, a conflict instruction, the
 * object type, original and new names, the previous database id and a GUID flag. toString prints
 * the action as its constant name followed by the names, id and flag.
 */
package com.alvilin.expimp;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * A record describing how an object should be imported.
 */
public class ImportRecord {

    /**
     * The three action codes that toString can name; any other value is stored without complaint.
     */
    public static final int ACTION_EXCLUDE = 1;
    public static final int ACTION_CREATE = 2;
    public static final int ACTION_OVERLAY = 3;

    /**
     * Package-private, so other classes in this package can read and set them without the
     * accessors.
     */
    int action;
    ImportConflictInstruction conflictInstruction;
    POType type;
    String originalName;
    String newName;
    ID oldDBId;
    private boolean updateGUIDs;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public ID getOldDBId() {
        return oldDBId;
    }

    public void setOldDBId(ID oldDBId) {
        this.oldDBId = oldDBId;
    }

    public POType getType() {
        return type;
    }

    public void setType(POType type) {
        this.type = type;
    }

    public ImportConflictInstruction getConflictInstruction() {
        return conflictInstruction;
    }

    public void setConflictInstruction(ImportConflictInstruction conflictInstruction) {
        this.conflictInstruction = conflictInstruction;
    }

    public boolean isUpdateGUIDs() {
        return updateGUIDs;
    }

    public void setUpdateGUIDs(boolean updateGUIDs) {
        this.updateGUIDs = updateGUIDs;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ImportRecord(");
        // An action that matches no constant, such as the default 0, adds no text, giving
        // "ImportRecord(, originalName = ...".
        switch (action) {
            case ACTION_EXCLUDE:
                buf.append("ACTION_EXCLUDE");
                break;
            case ACTION_CREATE:
                buf.append("ACTION_CREATE");
                break;
            case ACTION_OVERLAY:
                buf.append("ACTION_OVERLAY");
                break;
            default:
                break;
        }
        // Type and conflict instruction are left out of the text.
        buf.append(", originalName = " + originalName);
        buf.append(", newName = " + newName);
        buf.append(", oldDBId = " + oldDBId);
        buf.append(", updateGUIDs = " + updateGUIDs);
        buf.append(")");
        return buf.toString();
    }
}
