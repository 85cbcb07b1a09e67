/*
 * Home interface; create returns a remote BPDInstanceCommentAPIInterface object.
 */
package com.alvilin.server.ejb.api;

import java.rmi.RemoteException;

public interface BPDInstanceCommentAPIHome extends javax.ejb.EJBHome
{

    BPDInstanceCommentAPIInterface create() throws RemoteException, javax.ejb.CreateException;
}
