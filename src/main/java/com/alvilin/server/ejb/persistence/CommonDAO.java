/*
 * Gives DAOs their type and display-name hooks and delegates id creation for numeric and UUID
 * types to the PKGeneratorSingleton. It also builds not-found and null-id errors from message
 * keys, with the PO name and id as arguments.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.PKGeneratorSingleton;

import java.math.BigDecimal;
import java.util.List;

/**
 * Shared helpers for DAOs: id generation through PKGeneratorSingleton and null checks that throw
 * localized AlraNoExceptions.
 */
public abstract class CommonDAO<T extends POType> {

    /**
     * Both constants equal one.
     */
    public static final BigDecimal INITIAL_VERSION = BigDecimal.valueOf(1l);
    public static final BigDecimal VERSION_INCREMENT = BigDecimal.valueOf(1l);

    public abstract T getPOType();
    public abstract String getPOName();

    /**
     * The two generateId overloads are chosen at compile time by the type bound, numeric-id or
     * UUID, and each asks the generator for one new id.
     */
    protected <X extends POType.WithNumericID<X>> ID<X> generateId(X type)
        throws AlraNoException {
        return PKGeneratorSingleton.getInstance().getNewId(type);
    }    

    protected <X extends POType.WithUUID<X>> ID<X> generateId(X type)
        throws AlraNoException {
        return PKGeneratorSingleton.getInstance().getNewId(type);
    }

    /**
     * Fetches count ids in a single generator call.
     */
    protected <X extends POType<X>> List<ID<X>> getNewIds(int count, X type)
           throws AlraNoException {
        return PKGeneratorSingleton.getInstance().getNewIds(count, type);
    }

    protected void assertIdNotNull(Object id)
        throws AlraNoException {
        assertNotNull(id, "server.ejb.persistence.AbstractDAO.id_is_null", new Object[] {getPOName(), id});
    }

    /**
     * Fails with the not_found message when the loaded map is null, naming the PO and the id that
     * was looked up.
     */
    protected void assertMapNotNull(Object map, Object id)
        throws AlraNoException {
        assertNotNull(map, "server.ejb.persistence.AbstractDAO.not_found", new Object[] {getPOName(), id});
    }

    protected String getNotFoundMessage(Object id) throws AlraNoException {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.AbstractDAO.not_found", new Object[] {getPOName(), id});
    }

    protected void assertNotNull(Object id, String messageKey) throws AlraNoException
    {
        if(id == null)
            throw new AlraNoException(MessageCache.getInstance().getMessage(messageKey));
    }

    /**
     * Throws an AlraNoException whose text is the localized message for messageKey formatted with
     * args; non-null values pass without effect.
     */
    protected void assertNotNull(Object id, String messageKey, Object[] args) throws AlraNoException
    {
        if(id == null)
            throw new AlraNoException(MessageCache.getInstance().getMessage(messageKey, args));
    }
}
