package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.InvocationException;
import com.google.gwt.user.client.ui.FormHandler;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.FormSubmitCompleteEvent;
import com.google.gwt.user.client.ui.FormSubmitEvent;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Basic callback class for AsyncCallback calls
 * 
 * 
 */
public abstract class TWCallbackCommand<T> implements AsyncCallback<T>, Command {
    
    private final String XML_REQUEST_ERROR_STRING = "XmlHttpRequest.status";

    /**
     * Dispatches a failure to login, connection or general failure handling
     * 
     * @param caught
     */
    public final void onFailure(Throwable caught) {
        //for client side communication problems, we should say that the server is unreachable or something
        //similar
        if (isLoginError(caught)) {
            handleLoginError();
        } else if ((caught instanceof InvocationException) || (isRuntimeXMLRequestError(caught))) {
            handleConnectionException(caught);
        } else {
            handleFailure(caught);
        }
    }

    /**
     * A login error has occurred. Outside AE we invalidate the session, otherwise we login again using the configured credentials
     */
    private void handleLoginError() {
        if (!CommonUtils.isRunningInAE()) {
            CommonUtils.invalidateSession();
        } else {
            loginUsingAECredentials();
        }
    }

    /**
     * The server has rejected our communication attempt because we are using an invalid session. We must
     * login again, silently submitting the configured login user and password.
     */
    private void loginUsingAECredentials() {
        // The hidden form posts the stored credentials to j_security_check. It is added to
        // RootPanel twice, and is removed and the exception popup closed only when the submit
        // completes.
        final FormPanel form = new FormPanel();
        RootPanel.get().add(form);
        form.setMethod(FormPanel.METHOD_POST);
        form.setAction("j_security_check");

        VerticalPanel formContents = new VerticalPanel();
        form.setWidget(formContents);
        form.setVisible(false);
        TextBox userText = new TextBox();
        formContents.add(userText);
        userText.setName("j_username");
        String userName = CommonUtils.getLoginUser();
        userText.setText(userName);
        PasswordTextBox pwText = new PasswordTextBox();
        formContents.add(pwText);
        pwText.setName("j_password");
        String loginPassword = CommonUtils.getLoginPassword();
        pwText.setText(loginPassword);
        form.addFormHandler(new FormHandler() {

            public void onSubmit(FormSubmitEvent event) {
            }

            public void onSubmitComplete(FormSubmitCompleteEvent event) {
                RootPanel.get().remove(form);
                ExceptionPopup.closeException();
            }

        });
        RootPanel.get().add(form);
        form.submit();
    }

    /**
     * @param e
     * @return true if this is a login error
     */
    private boolean isLoginError(final Throwable e) {
        final String message = e.getMessage();
        // A null message never counts as a login error. Otherwise the message matches if it
        // contains either login path or is exactly "LOGIN" after trimming.
        return message != null && (message.indexOf("ProcessAdmin/login") >= 0 || message.indexOf("ProcessCenter/login") >= 0 || "LOGIN".equals(message
                .trim()));
    }

    /**
     * Standard message for when we cannot connect to server.
     * @param caught
     */
    protected void handleConnectionException(Throwable caught) {
        ExceptionPopup.showException(caught, CommonUtils.getCommonMessages().errorServerUnreachable());
    }

    /**
     * Implement handling the data returned on success
     * 
     * @param result
     */
    public abstract void onSuccess(T result);

    /**
     * Handles non-special failure messages as well as non-special exceptions Show a message in a popup of the exception and getFailureMessage()
     * 
     * 
     * @param caught
     */
    protected void handleFailure(Throwable caught) {
        ExceptionPopup.showException(caught, getFailureMessage(caught));
    }

    /**
     * Override to provide a better human readable failure message
     * 
     * @param caught
     * @return
     */
    protected String getFailureMessage(Throwable caught) {
        // May return null when the throwable has no message.
        return caught.getMessage();
    }

    /**
     * Implement the request here and return the result
     */
    public abstract void execute();

    private boolean isRuntimeXMLRequestError(Throwable ex) {
        // Only RuntimeExceptions whose message contains "XmlHttpRequest.status" count as
        // connection errors.
        if ((ex instanceof RuntimeException) && ex.getMessage() != null && (ex.getMessage().contains(XML_REQUEST_ERROR_STRING))) {
            return true;
        } else {
            return false;
        }
    }

}
