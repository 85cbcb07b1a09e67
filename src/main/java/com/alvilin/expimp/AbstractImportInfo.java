/*
 * Base for import settings that decide, for each object XML id, how a conflict with existing
 * content is handled and which author folder path to use. Subclasses fix a default action code and
 * value through the constructor. Instructions registered with addConflictInstruction override that
 * default for their id. The two raw maps are keyed by the XML id string, and a second entry for
 * the same id replaces the first.
 */
package com.alvilin.expimp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractImportInfo implements Serializable {

    /**
     * Action codes 1 to 6. defaultAction is stored as a plain int and is not checked against these
     * values.
     */
    public static final int CONFLICT_ACTION_EXCLUDE = 1;
    public static final int CONFLICT_ACTION_OVERLAY = 2;
    public static final int CONFLICT_ACTION_RENAME = 3;
    public static final int CONFLICT_ACTION_RENAME_APPEND_PREFIX = 4;
    public static final int CONFLICT_ACTION_RENAME_APPEND_SUFFIX = 5;
    public static final int CONFLICT_ACTION_CREATE = 6;

    private String clientId;
    private Map conflictInstructions = new HashMap();
    private Map newAuthorFolders = new HashMap();
    private int defaultAction;
    private String value;

    protected AbstractImportInfo(int defaultAction, String value) {
        this.defaultAction = defaultAction;
        this.value = value;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void addConflictInstruction(String xmlId, ImportConflictInstruction instruction) {
        conflictInstructions.put(xmlId, instruction);
    }

    /**
     * When no instruction is registered for the id, each call builds a new
     * ImportConflictInstruction from defaultAction and value. Changes to that returned object are
     * therefore not kept for later calls.
     */
    public ImportConflictInstruction getConflictInstruction(String objectXmlId) {
        ImportConflictInstruction instruction = (ImportConflictInstruction) conflictInstructions.get(objectXmlId);
        if (instruction == null) {
            instruction = new ImportConflictInstruction(defaultAction, value);
        }
        return instruction;
    }

    /**
     * Returns null when no folder path was set for the id.
     */
    public String getAuthorFolderPath(String objectXmlId) {
        return (String) newAuthorFolders.get(objectXmlId);
    }

    public void setAuthorFolderPath(String objectXmlId, String newFolderPath) {
        newAuthorFolders.put(objectXmlId, newFolderPath);
    }

    /**
     * The first two appends produce two spaces before the action. For example, default action 2
     * with one instruction and no folders gives "default action  2 conflictInstructions[(a =
     * ...)], newAuthorFolderPaths[]". clientId and value are not included.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("default action ");
        buf.append(" ");
        buf.append(defaultAction);
        buf.append(" ");
        buf.append("conflictInstructions");
        appendMap(buf, conflictInstructions);
        buf.append(", ");
        buf.append("newAuthorFolderPaths");
        appendMap(buf, newAuthorFolders);
        return buf.toString();
    }

    private void appendMap(StringBuffer buf, Map map) {
        // The first flag puts ", " only between entries, so an empty map prints as "[]".
        boolean first = true;
        buf.append('[');
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (first) {
                first = false;
            } else {
                buf.append(", ");
            }
            buf.append("(" + entry.getKey() + " = " + entry.getValue() + ")");
        }
        buf.append(']');
    }
}
