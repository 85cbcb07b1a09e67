/*
 * Forms the root of the performance server settings tree. It combines seven nested beans
 * (analysis, data transfer, representation manager, view manager, lock statements and two loaders)
 * with five int limits. All seven nested beans are built with the object, so a settings tree can
 * be walked through getters without null checks unless a setter was handed null. The ints start at
 * zero, and no accessor validates or relates any value to another.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PerformanceServerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * JavaBeans introspection sees this property as analysisConfig, unlike the sibling properties
     * whose names drop the Config suffix. Renaming it changes the property name exposed.
     */
    private AnalysisConfig analysisConfig = new AnalysisConfig();
    /**
     * These are three column-count limits, one each for datetime, number and string values. They
     * are plain ints with no range check, zero when unset, and nothing here relates them to each
     * other or to maxLengthOfStringColumns.
     */
    private int maxNumberOfDatetimeColumns;
    private int maxNumberOfNumberColumns;
    private int maxNumberOfStringColumns;
    private DataTransferConfig dataTransfer = new DataTransferConfig();
    private RepresentationManagerConfig representationManager = new RepresentationManagerConfig();
    private ViewManagerConfig viewManager = new ViewManagerConfig();
    /**
     * Two distinct LoaderConfig objects, so the tracking-data and tracking-definition factory
     * settings stay independent. Passing one instance to both setters would make them share a
     * single factory setting.
     */
    private LoaderConfig loadTrackingData = new LoaderConfig();
    private LockStatementsConfig lockStatements = new LockStatementsConfig();
    private LoaderConfig loadTrackingDefinition = new LoaderConfig();
    /**
     * A plain int with no range check, left at zero when never set.
     */
    private int maxLengthOfStringColumns;
    /**
     * Zero when unset, and no check here rejects zero or negative values.
     */
    private int transferBlockSize;

    public AnalysisConfig getAnalysisConfig()
    {
        return analysisConfig;
    }

    public void setAnalysisConfig(AnalysisConfig analysisConfig)
    {
        this.analysisConfig = analysisConfig;
    }

    public int getMaxNumberOfDatetimeColumns()
    {
        return maxNumberOfDatetimeColumns;
    }

    public void setMaxNumberOfDatetimeColumns(int maxNumberOfDatetimeColumns)
    {
        this.maxNumberOfDatetimeColumns = maxNumberOfDatetimeColumns;
    }

    public int getMaxNumberOfNumberColumns()
    {
        return maxNumberOfNumberColumns;
    }

    public void setMaxNumberOfNumberColumns(int maxNumberOfNumberColumns)
    {
        this.maxNumberOfNumberColumns = maxNumberOfNumberColumns;
    }

    public int getMaxNumberOfStringColumns()
    {
        return maxNumberOfStringColumns;
    }

    public void setMaxNumberOfStringColumns(int maxNumberOfStringColumns)
    {
        this.maxNumberOfStringColumns = maxNumberOfStringColumns;
    }

    public DataTransferConfig getDataTransfer()
    {
        return dataTransfer;
    }

    public void setDataTransfer(DataTransferConfig dataTransfer)
    {
        this.dataTransfer = dataTransfer;
    }

    public RepresentationManagerConfig getRepresentationManager()
    {
        return representationManager;
    }

    public void setRepresentationManager(RepresentationManagerConfig representationManager)
    {
        this.representationManager = representationManager;
    }

    public ViewManagerConfig getViewManager()
    {
        return viewManager;
    }

    public void setViewManager(ViewManagerConfig viewManager)
    {
        this.viewManager = viewManager;
    }

    public LoaderConfig getLoadTrackingData()
    {
        return loadTrackingData;
    }

    public void setLoadTrackingData(LoaderConfig loadTrackingData)
    {
        this.loadTrackingData = loadTrackingData;
    }

    public LockStatementsConfig getLockStatements()
    {
        return lockStatements;
    }

    public void setLockStatements(LockStatementsConfig lockStatements)
    {
        this.lockStatements = lockStatements;
    }

    public LoaderConfig getLoadTrackingDefinition()
    {
        return loadTrackingDefinition;
    }

    public void setLoadTrackingDefinition(LoaderConfig loadTrackingDefinition)
    {
        this.loadTrackingDefinition = loadTrackingDefinition;
    }

    public int getMaxLengthOfStringColumns()
    {
        return maxLengthOfStringColumns;
    }

    public void setMaxLengthOfStringColumns(int maxLengthOfStringColumns)
    {
        this.maxLengthOfStringColumns = maxLengthOfStringColumns;
    }

    public int getTransferBlockSize()
    {
        return transferBlockSize;
    }

    public void setTransferBlockSize(int transferBlockSize)
    {
        this.transferBlockSize = transferBlockSize;
    }
}
