/*
 * Declares comment and help-request operations on instances, all void and all throwing
 * AlraNoException. Adding a comment or help request targets a BigDecimal instance id with a
 * validate flag, while replies and ignores address an activity instance id instead.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;

@DelegateBean(jndiConstant = "EJB_BPDINSTANCECOMMENT_API", remoteInterfaceName = "com.alvilin.server.ejb.api.BPDInstanceCommentAPIInterface")
public interface BPDInstanceCommentAPIDelegate extends AbstractDelegate {
    public void addComment(String comment, BigDecimal biid, boolean validate) throws AlraNoException;

    public void addHelpRequest(String helpRequest, String originator, BigDecimal biid, boolean validate) throws AlraNoException;

    public void replyHelpRequest(BigDecimal activityInstanceId, String reply) throws AlraNoException;

    public void ignoreHelpRequest(BigDecimal activityInstanceId, String reason) throws AlraNoException;
}
