package com.alvilin.psapi.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The sort of a task, comment or document list on the process details page: a first and a
 * second column. Setting a new first column moves the old first column to second place;
 * choosing the current first column again reverses its order. Only the column names listed here
 * are accepted, since the SQL column name is put into the ORDER BY text of the query.
 */
public class ColumnSorter implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Maps display name to SQL column. Only values from this map reach ORDER BY; a display name
     * that is not a key is ignored.
     */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();
    static {
        COLUMNS.put("Task Priority", Task.COL_PRIORITY_ID);
        COLUMNS.put("Task Received Date", Task.COL_RCVD_DATETIME);
        COLUMNS.put("Task Due Date", Task.COL_DUE_DATE);
        COLUMNS.put("Task Subject", Task.COL_SUBJECT);
        COLUMNS.put("Task Status", Task.COL_STATUS);
        COLUMNS.put("Task Sent Date", Task.COL_SENT_DATETIME);
        COLUMNS.put("Task Closed Date", Task.COL_CLOSE_DATETIME);
        COLUMNS.put("Participant", Task.COL_TASK_USER_NAME);
        COLUMNS.put("Received From", Task.COL_RCVD_USER_NAME);
        COLUMNS.put("Closed By", Task.COL_CLOSED_USER_NAME);
        COLUMNS.put("Activity", Task.COL_ACTIVITY_NAME);
    }

    /**
     * Both are null until a valid name is set, and getSecondColumn then returns null too.
     */
    private SortColumn firstColumn;
    private SortColumn secondColumn;

    public SortColumn getFirstColumn()
    {
        return firstColumn;
    }

    /**
     * The second column; with only one column set it is the first one.
     */
    public SortColumn getSecondColumn()
    {
        return secondColumn != null ? secondColumn : firstColumn;
    }

    /**
     * Makes the named column the first sort column (ascending); the previous first column
     * becomes the second. An unknown name changes nothing.
     */
    public void setFirstColumn(String displayName)
    {
        String columnName = COLUMNS.get(displayName);
        if (columnName == null) {
            return;
        }
        // Choosing the current first column here resets it to ascending and keeps the second.
        // changeSorting toggles it instead.
        if (firstColumn != null && !firstColumn.getDisplayName().equals(displayName)) {
            // The old object moves with its order. For example, Task Due Date DESC then
            // setFirstColumn("Participant") gives Participant ASC, Task Due Date DESC.
            secondColumn = firstColumn;
        }
        firstColumn = new SortColumn(displayName, columnName, "ASC");
    }

    /**
     * Makes the named column the second sort column (ascending). An unknown name changes nothing.
     */
    public void setSecondColumn(String displayName)
    {
        String columnName = COLUMNS.get(displayName);
        if (columnName != null) {
            secondColumn = new SortColumn(displayName, columnName, "ASC");
        }
    }

    /**
     * The user clicked the header of the named column: the current first column reverses its
     * order, another one becomes the first column. Null or empty changes nothing.
     */
    public void changeSorting(String displayName)
    {
        if (displayName == null || displayName.length() == 0) {
            return;
        }
        if (firstColumn != null && firstColumn.getDisplayName().equals(displayName)) {
            firstColumn.toggleOrder();
        } else {
            // An unknown display name changes nothing.
            setFirstColumn(displayName);
        }
    }
}
