/*
 * Contract for storing, versioning, deleting and reading BpdDocument records by long id, with
 * every operation declared to throw AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.BpdDocument;

/**
 * The annotation names a JNDI constant and the remote EJB interface that this delegate is tied to.
 */
@DelegateBean (
        jndiConstant = "EJB_BPD_DOCUMENT_API",
        remoteInterfaceName = "com.alvilin.server.ejb.api.BPDDocumentAPIInterface"
)
public interface BPDDocumentAPIDelegate extends AbstractDelegate {
    public void createDocument(BpdDocument document) throws AlraNoException;

    public void deleteDocumentById(long docId) throws AlraNoException;

    public void createDocumentVersion(BpdDocument document) throws AlraNoException;

    public BpdDocument getDocumentById(long id) throws AlraNoException;

    public BpdDocument[] getDocumentsByBPDId(long id) throws AlraNoException;

    public BpdDocument[] getDocumentVersionsByBPDId(long id) throws AlraNoException;
}
