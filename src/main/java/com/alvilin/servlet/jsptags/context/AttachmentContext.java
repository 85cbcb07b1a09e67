/*
 * Exposes an attachment's identifier, file name and content type to nested tags; every getter may
 * throw LswTagException instead of returning a value.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

import java.math.BigDecimal;

public interface AttachmentContext extends Context
{
   BigDecimal getAttachmentId() throws LswTagException;

   String getFileName() throws LswTagException;

   String getContentType() throws LswTagException;
}
