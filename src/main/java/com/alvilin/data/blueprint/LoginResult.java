package com.alvilin.data.blueprint;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of a login to a Blueprint server: the status, a message for the user, the account
 * logged in to and, when the user has several, the accounts to choose from.
 */
public class LoginResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    public enum Status
    {
        OK,
        FAILED,
        MULTI_ACCOUNT
    }

    /**
     * Null until setStatus is called; nothing here ties the status to which of the other fields
     * are filled.
     */
    private Status status;
    private String statusMessage;
    private String account;
    /**
     * Null unless set, as when the status is not MULTI_ACCOUNT.
     */
    private List<String> accounts;

    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public List<String> getAccounts()
    {
        return accounts;
    }

    public void setAccounts(List<String> accounts)
    {
        this.accounts = accounts;
    }

    public String toString()
    {
        // The list of accounts is left out.
        return "LoginResult(" + status + ", " + statusMessage + ", account=" + account + ")";
    }
}
