/*
 * Carries default attribute values as independent flat fields: a few string IDs for folders and
 * ranking, and many int limits for lengths and counts of task, process, coach, text and string
 * values. Each setter stores its argument as given, with no range check, and each getter returns
 * it unchanged. No field depends on another, so the setters can be called in any order.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class AttributeDefaultsConfig implements java.io.Serializable
{
    /**
     * Kept fixed at 1 so serialized instances still read back after fields change; fields absent
     * from the stream keep their Java defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The string settings start as null and stay null until the loader sets them.
     */
    private String folderId;
    private String folderFilterId;
    private String folderStart;
    /**
     * The int settings start at 0 when never set, so a 0 here can mean either an explicit zero or
     * an entry missing from the settings file.
     */
    private int folderRequestedNumber;
    private String folderAllowsActionFolderId;
    /**
     * The length settings are plain ints; nothing in this class checks their sign or size, so 0 or
     * a negative value is held as is.
     */
    private int taskSubjectLength;
    private int taskPriorityDescriptionLength;
    private String folderDisplayActionFolderId;
    private String matchesRankingTaskPriorityRanking;
    private int taskSendToLength;
    private int taskAttentionLength;
    private int processNameLength;
    private int bpdNameLength;
    private int coachTitleLength;
    /**
     * The two count settings follow the same rule as the lengths: any int is accepted, 0 included.
     */
    private int coachMessageMessageNumber;
    private int coachImageImageNumber;
    private int textLength;
    private int stringLength;

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getFolderFilterId()
    {
        return folderFilterId;
    }

    public void setFolderFilterId(String folderFilterId)
    {
        this.folderFilterId = folderFilterId;
    }

    public String getFolderStart()
    {
        return folderStart;
    }

    public void setFolderStart(String folderStart)
    {
        this.folderStart = folderStart;
    }

    public int getFolderRequestedNumber()
    {
        return folderRequestedNumber;
    }

    /**
     * Stores the value as given; for example, a requested number of -1 is kept as -1 and returned
     * unchanged by the getter.
     */
    public void setFolderRequestedNumber(int folderRequestedNumber)
    {
        this.folderRequestedNumber = folderRequestedNumber;
    }

    public String getFolderAllowsActionFolderId()
    {
        return folderAllowsActionFolderId;
    }

    public void setFolderAllowsActionFolderId(String folderAllowsActionFolderId)
    {
        this.folderAllowsActionFolderId = folderAllowsActionFolderId;
    }

    public int getTaskSubjectLength()
    {
        return taskSubjectLength;
    }

    /**
     * Overwrites the previous length outright; no minimum or maximum is applied.
     */
    public void setTaskSubjectLength(int taskSubjectLength)
    {
        this.taskSubjectLength = taskSubjectLength;
    }

    public int getTaskPriorityDescriptionLength()
    {
        return taskPriorityDescriptionLength;
    }

    public void setTaskPriorityDescriptionLength(int taskPriorityDescriptionLength)
    {
        this.taskPriorityDescriptionLength = taskPriorityDescriptionLength;
    }

    public String getFolderDisplayActionFolderId()
    {
        return folderDisplayActionFolderId;
    }

    public void setFolderDisplayActionFolderId(String folderDisplayActionFolderId)
    {
        this.folderDisplayActionFolderId = folderDisplayActionFolderId;
    }

    /**
     * Returns null when the ranking string was never set.
     */
    public String getMatchesRankingTaskPriorityRanking()
    {
        return matchesRankingTaskPriorityRanking;
    }

    public void setMatchesRankingTaskPriorityRanking(String matchesRankingTaskPriorityRanking)
    {
        this.matchesRankingTaskPriorityRanking = matchesRankingTaskPriorityRanking;
    }

    public int getTaskSendToLength()
    {
        return taskSendToLength;
    }

    public void setTaskSendToLength(int taskSendToLength)
    {
        this.taskSendToLength = taskSendToLength;
    }

    public int getTaskAttentionLength()
    {
        return taskAttentionLength;
    }

    public void setTaskAttentionLength(int taskAttentionLength)
    {
        this.taskAttentionLength = taskAttentionLength;
    }

    public int getProcessNameLength()
    {
        return processNameLength;
    }

    public void setProcessNameLength(int processNameLength)
    {
        this.processNameLength = processNameLength;
    }

    public int getBpdNameLength()
    {
        return bpdNameLength;
    }

    public void setBpdNameLength(int bpdNameLength)
    {
        this.bpdNameLength = bpdNameLength;
    }

    public int getCoachTitleLength()
    {
        return coachTitleLength;
    }

    public void setCoachTitleLength(int coachTitleLength)
    {
        this.coachTitleLength = coachTitleLength;
    }

    public int getCoachMessageMessageNumber()
    {
        return coachMessageMessageNumber;
    }

    /**
     * Accepts any int for the message count, negative values included.
     */
    public void setCoachMessageMessageNumber(int coachMessageMessageNumber)
    {
        this.coachMessageMessageNumber = coachMessageMessageNumber;
    }

    public int getCoachImageImageNumber()
    {
        return coachImageImageNumber;
    }

    public void setCoachImageImageNumber(int coachImageImageNumber)
    {
        this.coachImageImageNumber = coachImageImageNumber;
    }

    public int getTextLength()
    {
        return textLength;
    }

    public void setTextLength(int textLength)
    {
        this.textLength = textLength;
    }

    public int getStringLength()
    {
        return stringLength;
    }

    /**
     * Last of the length setters; like the others it replaces the stored value with no validation.
     */
    public void setStringLength(int stringLength)
    {
        this.stringLength = stringLength;
    }
}
