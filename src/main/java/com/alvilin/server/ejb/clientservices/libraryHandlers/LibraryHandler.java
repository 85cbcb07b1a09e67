/*
 * Defines the per-type operations the library panel uses on versioned library items. These are
 * listing and single lookup of tree elements, copying, cloning, deleting and renaming, and
 * rewriting or refreshing the references an item holds to others. Each handler is typed by one PO
 * type and its persistent object class.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface for the library panel functionality.
 */
public interface LibraryHandler<T extends POType.WithUUID<T> & POType.IsLibraryItem, P extends AbstractLibraryPO<T>> {

    /**
     * Returns the key under which the handler registry stores this handler.
     */
    public T getPOType();

    Collection<TWTreeElement<T>> getLibraryElements() throws AlraNoException;

    /**
     * Return an element based on the given id.
     */
    TWTreeElement<T> getLibraryElement(ID<T> id) throws AlraNoException;

    TWTreeNode copy(TWTreeNode<T> node, List<String> problems) throws AlraNoException;

    P clonePO(P po) throws AlraNoException;

    boolean delete(TWTreeNode<T> twTreeNode) throws AlraNoException;

    boolean rename( TWTreeNode<T> element, String newName ) throws AlraNoException;

    /**
     * One of two forms: this one locates the item by context and id, while the other works on an
     * already loaded object.
     */
    boolean changeDeps( VersioningContext ctx, ID<T> id, Map<Reference,Reference> refMap, boolean makeCurrent ) throws AlraNoException;

    boolean changeDeps(P po, Map<Reference,Reference> refMap) throws AlraNoException;

    void refreshDeps(VersioningContext ctx, ID<T> id) throws AlraNoException;
}
