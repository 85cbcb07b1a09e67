/*
 * JAX-RPC service interface for the collaboration web service with two ports, Soap12 and Soap. For
 * each port it offers a getter for the configured address and two ways to obtain a
 * LombardiCollaborationServiceSoap proxy.
 */
package com.gartaro.office.sharepoint.collaborationservice;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface LombardiCollaborationService extends Service {

    // service addresses and port types
    public String getLombardiCollaborationServiceSoap12Address();

    public LombardiCollaborationServiceSoap getLombardiCollaborationServiceSoap12() throws ServiceException;

    /**
     * Same as the no-argument form, but the proxy targets portAddress instead of the configured
     * address.
     */
    public LombardiCollaborationServiceSoap getLombardiCollaborationServiceSoap12(URL portAddress) throws ServiceException;

    public String getLombardiCollaborationServiceSoapAddress();

    public LombardiCollaborationServiceSoap getLombardiCollaborationServiceSoap() throws ServiceException;

    public LombardiCollaborationServiceSoap getLombardiCollaborationServiceSoap(URL portAddress) throws ServiceException;
}
