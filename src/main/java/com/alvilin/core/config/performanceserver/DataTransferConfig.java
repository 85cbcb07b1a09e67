/*
 * Collects nineteen properties for a data-transfer step: eighteen strings named as statements and
 * one int, claimTimeToLive. By name, the strings form a main-row block set (claim, select, delete
 * block, delete one row, release) and a matching error-row block set. Alongside these sit error
 * count, select, insert and update statements and the "some" and "all" variants of reprocess and
 * delete. Each accessor only reads or writes its own field, so this class enforces no order of use
 * and no link between the sets. Any statement left unset simply reads as null.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class DataTransferConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The error count and select statements and the reprocess and delete variants are independent
     * strings. Setting reprocessAllErrorsStatement, for example, leaves
     * reprocessSomeErrorsStatement null.
     */
    private String errorCountStatement;
    private String errorSelectStatement;
    private String reprocessSomeErrorsStatement;
    private String reprocessAllErrorsStatement;
    private String deleteSomeErrorsStatement;
    private String deleteAllErrorsStatement;
    /**
     * The only numeric setting in this bean, held as a primitive int with no range check. It is
     * zero when never set, and negative or very large values are stored as given.
     */
    private int claimTimeToLive;
    /**
     * These main-row block statements are mirrored one for one by the error-row set starting at
     * claimErrorBlockStatement. Nothing here compares the two sets, so keeping them in step
     * depends entirely on the settings supplied.
     */
    private String claimBlockStatement;
    private String selectBlockStatement;
    private String deleteBlockStatement;
    private String deleteOneRowStatement;
    private String releaseBlockStatement;
    /**
     * The error insert statement sits between the two block sets but is its own property, with no
     * tie in code to either set.
     */
    private String errorInsertStatement;
    /**
     * These are error-row counterparts of the claim, select, delete block, delete one row and
     * release statements above. Each may be set or left null on its own.
     */
    private String claimErrorBlockStatement;
    private String selectErrorBlockStatement;
    private String deleteErrorBlockStatement;
    private String deleteOneErrorRowStatement;
    private String releaseErrorBlockStatement;
    /**
     * The error update statement is separate from errorInsertStatement. Supplying only one leaves
     * the other null.
     */
    private String errorUpdateStatement;

    public String getErrorCountStatement()
    {
        return errorCountStatement;
    }

    public void setErrorCountStatement(String errorCountStatement)
    {
        this.errorCountStatement = errorCountStatement;
    }

    public String getErrorSelectStatement()
    {
        return errorSelectStatement;
    }

    public void setErrorSelectStatement(String errorSelectStatement)
    {
        this.errorSelectStatement = errorSelectStatement;
    }

    public String getReprocessSomeErrorsStatement()
    {
        return reprocessSomeErrorsStatement;
    }

    public void setReprocessSomeErrorsStatement(String reprocessSomeErrorsStatement)
    {
        this.reprocessSomeErrorsStatement = reprocessSomeErrorsStatement;
    }

    public String getReprocessAllErrorsStatement()
    {
        return reprocessAllErrorsStatement;
    }

    public void setReprocessAllErrorsStatement(String reprocessAllErrorsStatement)
    {
        this.reprocessAllErrorsStatement = reprocessAllErrorsStatement;
    }

    public String getDeleteSomeErrorsStatement()
    {
        return deleteSomeErrorsStatement;
    }

    public void setDeleteSomeErrorsStatement(String deleteSomeErrorsStatement)
    {
        this.deleteSomeErrorsStatement = deleteSomeErrorsStatement;
    }

    public String getDeleteAllErrorsStatement()
    {
        return deleteAllErrorsStatement;
    }

    public void setDeleteAllErrorsStatement(String deleteAllErrorsStatement)
    {
        this.deleteAllErrorsStatement = deleteAllErrorsStatement;
    }

    public int getClaimTimeToLive()
    {
        return claimTimeToLive;
    }

    /**
     * Takes a primitive int, so a value outside int range cannot be stored. If the setter is never
     * called the field keeps its default of zero.
     */
    public void setClaimTimeToLive(int claimTimeToLive)
    {
        this.claimTimeToLive = claimTimeToLive;
    }

    public String getClaimBlockStatement()
    {
        return claimBlockStatement;
    }

    public void setClaimBlockStatement(String claimBlockStatement)
    {
        this.claimBlockStatement = claimBlockStatement;
    }

    public String getSelectBlockStatement()
    {
        return selectBlockStatement;
    }

    public void setSelectBlockStatement(String selectBlockStatement)
    {
        this.selectBlockStatement = selectBlockStatement;
    }

    public String getDeleteBlockStatement()
    {
        return deleteBlockStatement;
    }

    public void setDeleteBlockStatement(String deleteBlockStatement)
    {
        this.deleteBlockStatement = deleteBlockStatement;
    }

    public String getDeleteOneRowStatement()
    {
        return deleteOneRowStatement;
    }

    public void setDeleteOneRowStatement(String deleteOneRowStatement)
    {
        this.deleteOneRowStatement = deleteOneRowStatement;
    }

    public String getReleaseBlockStatement()
    {
        return releaseBlockStatement;
    }

    public void setReleaseBlockStatement(String releaseBlockStatement)
    {
        this.releaseBlockStatement = releaseBlockStatement;
    }

    public String getErrorInsertStatement()
    {
        return errorInsertStatement;
    }

    public void setErrorInsertStatement(String errorInsertStatement)
    {
        this.errorInsertStatement = errorInsertStatement;
    }

    public String getClaimErrorBlockStatement()
    {
        return claimErrorBlockStatement;
    }

    public void setClaimErrorBlockStatement(String claimErrorBlockStatement)
    {
        this.claimErrorBlockStatement = claimErrorBlockStatement;
    }

    public String getSelectErrorBlockStatement()
    {
        return selectErrorBlockStatement;
    }

    public void setSelectErrorBlockStatement(String selectErrorBlockStatement)
    {
        this.selectErrorBlockStatement = selectErrorBlockStatement;
    }

    public String getDeleteErrorBlockStatement()
    {
        return deleteErrorBlockStatement;
    }

    public void setDeleteErrorBlockStatement(String deleteErrorBlockStatement)
    {
        this.deleteErrorBlockStatement = deleteErrorBlockStatement;
    }

    public String getDeleteOneErrorRowStatement()
    {
        return deleteOneErrorRowStatement;
    }

    public void setDeleteOneErrorRowStatement(String deleteOneErrorRowStatement)
    {
        this.deleteOneErrorRowStatement = deleteOneErrorRowStatement;
    }

    public String getReleaseErrorBlockStatement()
    {
        return releaseErrorBlockStatement;
    }

    public void setReleaseErrorBlockStatement(String releaseErrorBlockStatement)
    {
        this.releaseErrorBlockStatement = releaseErrorBlockStatement;
    }

    public String getErrorUpdateStatement()
    {
        return errorUpdateStatement;
    }

    public void setErrorUpdateStatement(String errorUpdateStatement)
    {
        this.errorUpdateStatement = errorUpdateStatement;
    }
}
