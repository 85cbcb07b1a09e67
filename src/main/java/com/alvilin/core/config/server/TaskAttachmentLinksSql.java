/*
 * Holds six named text values as plain bean properties, each a private String whose getter returns
 * exactly what its setter last stored. Nothing here parses, checks or runs the text, and an unset
 * property reads as null.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class TaskAttachmentLinksSql implements java.io.Serializable
{
    /**
     * Fixed at 1, so Java serialization still treats an instance as the same class after fields
     * are added or removed. A new field reads back as null from older serialized data.
     */
    private static final long serialVersionUID = 1L;

    private String filesByTask;
    private String tasksByFile;
    private String maxSeq;
    private String insert;
    private String deleteByTaskAndFile;
    private String deleteByTask;

    public String getFilesByTask()
    {
        return filesByTask;
    }

    public void setFilesByTask(String filesByTask)
    {
        this.filesByTask = filesByTask;
    }

    public String getTasksByFile()
    {
        return tasksByFile;
    }

    public void setTasksByFile(String tasksByFile)
    {
        this.tasksByFile = tasksByFile;
    }

    public String getMaxSeq()
    {
        return maxSeq;
    }

    public void setMaxSeq(String maxSeq)
    {
        this.maxSeq = maxSeq;
    }

    public String getInsert()
    {
        return insert;
    }

    public void setInsert(String insert)
    {
        this.insert = insert;
    }

    public String getDeleteByTaskAndFile()
    {
        return deleteByTaskAndFile;
    }

    public void setDeleteByTaskAndFile(String deleteByTaskAndFile)
    {
        this.deleteByTaskAndFile = deleteByTaskAndFile;
    }

    public String getDeleteByTask()
    {
        return deleteByTask;
    }

    public void setDeleteByTask(String deleteByTask)
    {
        this.deleteByTask = deleteByTask;
    }
}
