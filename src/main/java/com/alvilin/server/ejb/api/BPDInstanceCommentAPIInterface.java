/*
 * Remote EJB interface for adding comments and help requests to a process identified by
 * BigDecimal, and for answering help requests by their BigDecimal ID.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * BPD Instance Comment API
 */
public interface BPDInstanceCommentAPIInterface extends EJBObject
{

    public void addComment(String user_id, BigDecimal process_id, boolean isPublic)
            throws RemoteException, AlraNoException;

    public void addHelpRequest(String text, String category, BigDecimal process_id, boolean isPublic)
            throws RemoteException, AlraNoException;

    /**
     * replyHelpRequest and ignoreHelpRequest share one signature, a help ID and a response string.
     */
    public void replyHelpRequest(BigDecimal helpId, String response)
            throws RemoteException, AlraNoException;

    public void ignoreHelpRequest(BigDecimal helpId, String response)
            throws RemoteException, AlraNoException;

}
