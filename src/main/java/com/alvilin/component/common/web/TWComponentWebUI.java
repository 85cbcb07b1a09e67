package com.alvilin.component.common.web;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.servlet.util.LswRequestWrapper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface is invoked at various stages by the Component processing
 * jsp screens.
 */
public interface TWComponentWebUI {

    /** Returns the key used to store the data object
     *  in the http session object.
     */
    String getDataObjectSessionKey(Id id);

    /** Returns the key used to store the WebUI's symbol table
     *  in the http session object.
     */
    String getWebUISessionKey(Id id);

    /**
     * Stores what later screens need in the HTTP session and says where to go next. In
     * TWComponentWebUIImpl this puts the symbol table and data object under keys built from id.
     * getSymbolTable and getDataObject fail with error "10" until this has run for that same id.
     */
    public ChooseScreenResult chooseScreen(LswRequestWrapper requestWrapper, WebUIInteractionData workerContext,
                                           Id id) throws TWComponentException;

    /**
     *
     * Function generates a screen and sends it back as a response.
     *
     * @param id
     * @param request
     * @param response
     * @throws TWComponentException
     *
     */
    public GenerateScreenResult
    generateScreen(Id id, LswRequestWrapper request,
                   HttpServletResponse response) throws TWComponentException;

    /**
     *
     * Function processes a screen on a server side.
     *
     * @param id
     * @param request
     * @param response
     * @param context
     * @throws TWComponentException
     *
     *
     */
    public ProcessScreenResult
    processScreen(Id id,
                  LswRequestWrapper request,
                  HttpServletResponse response,
                  ServletContext context) throws TWComponentException;

    /**
     * Prepares web UI for processing
     *
     * @param id
     * @param request
     * @param response
     * @param context
     * @throws TWComponentException
     */
    public void
    preProcessScreen(Id id,
                     LswRequestWrapper request,
                     HttpServletResponse response,
                     ServletContext context) throws TWComponentException;

}
