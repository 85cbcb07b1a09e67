/*
 * Serves persistence requests by delegating to a DAO and running the subclass hook doAfterFind on
 * each object a find returns. When name uniqueness is enabled, it rejects saves whose name is
 * already held by another record. The DAO comes either from the constructor or from the class
 * named in the configuration. setConfig creates and keeps one instance when the configured DAO is
 * marked thread safe; otherwise getDAO creates a new instance on each call while no DAO is held.
 * Saves pass the objects' current ids as root ids and return the per-object update maps produced
 * by the DAO.
 */
package com.alvilin.server.ejb.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.server.PersistenceServiceHandlerConfig;
import com.alvilin.core.util.MessageCache;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class DefaultHandler<T extends POType<T>, P extends AbstractPO<T>> implements PersistenceServiceHandler<T, P> {
    private PersistenceServiceHandlerConfig config;
    private PersistenceServicesDAO<T, P> dao;
    /**
     * When true, new and changed objects must carry a name that no other record owns.
     */
    private boolean isNameUnique;

    public DefaultHandler() {
    }

    public DefaultHandler(final PersistenceServicesDAO<T, P> dao, final boolean nameUnique) {
        this.dao = dao;
        this.isNameUnique = nameUnique;
    }

    public boolean handlesVersionedObjects() {
        return false;
    }

    /**
     * A thread-safe DAO class is instantiated here once and replaces any DAO given to the
     * constructor. isNameUnique takes its value from the last property named "isNameUnique". With
     * no property array it is reset to false; with an array lacking that name it keeps its
     * previous value.
     */
    public void setConfig(PersistenceServiceHandlerConfig config) throws AlraNoException {
        this.config = config;
        try {
            if (config.getDao().isIsThreadSafe()) {
                this.dao = (PersistenceServicesDAO<T, P>)Class.forName(config.getDao().getClassName()).newInstance();
            }
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
        if (config.getProperty() != null) {
            for (int i = 0; i < config.getProperty().length; i++) {
                if ("isNameUnique".equals(config.getProperty()[i].getName())) {
                    this.isNameUnique = Boolean.valueOf(config.getProperty()[i].getValue());
                }
            }
        } else {
            this.isNameUnique = false;
        }
    }

    /**
     * Without a held DAO, each call builds a fresh instance from the configured class name, so
     * setConfig must have run first; reflection failures surface as AlraNoException.
     */
    private PersistenceServicesDAO<T, P> getDAO() throws AlraNoException {
        if (this.dao != null) {
            return this.dao;
        } else {
            try {
                return (PersistenceServicesDAO<T, P>)Class.forName(this.config.getDao().getClassName()).newInstance();
            } catch (Exception e) {
                throw AlraNoException.asAlraNoException(e);
            }
        }
    }

    /**
     * Called for each object a find returns, with the requesting user, so subclasses can adjust or
     * check it.
     */
    protected abstract void doAfterFind(ID<User> userId, P po) throws AlraNoException;

    public List<P> findAll(final ID<User> userId) throws AlraNoException {
        List<P> result = getDAO().findAll();
        if(result != null) {
            for(P po : result) {
                doAfterFind(userId, po);
            }
        }
        return result;
    }

    public P findByPrimaryKey(final ID<User> userId, final ID<T> id) throws AlraNoException {
        P result = getDAO().findByPrimaryKey(id);
        doAfterFind(userId, result);
        return result;
    }

    /**
     * Unlike findByPrimaryKey, the hook is skipped when nothing is found.
     */
    public P findQuietlyByPrimaryKey(final ID<User> userId, final ID<T> id) throws AlraNoException {
        P result = getDAO().findQuietlyByPrimaryKey(id);
        if (result != null) {
            doAfterFind(userId, result);
        }
        return result;
    }

    public Map<ID<T>, P> findByPrimaryKeys(final ID<User> userId, final Collection<ID<T>> ids) throws AlraNoException {
        Map<ID<T>, P> result = getDAO().findByPrimaryKeys(ids);
        for (P po : result.values()) {
            doAfterFind(userId, po);
        }
        return result;
    }

    public List<P> findByFilter(final ID<User> userId, final Filter filter) throws AlraNoException {
        List<P> result = getDAO().findByFilter(filter);
        if(result != null) {
            for(P po : result) {
                doAfterFind(userId, po);
            }
        }
        return result;
    }

    /**
     * An object in record state 1 is checked as new, so any existing holder of its name fails the
     * save. State 3 is checked as a change, so the name may be held only by the object itself.
     * Example: renaming record 7 to a name owned by record 9 throws name_must_be_unique, while
     * resaving record 7 under its own name passes. Other states skip the check.
     */
    public Map save(final ID<User> userId, final P persistentObject) throws AlraNoException {
        final PersistenceServicesDAO<T, P> dao = getDAO();
        if (isNameUnique) {
            if (persistentObject.getRecordState() == 1) {
                if (dao.getIdByName((dao.getName(persistentObject))) != null) {
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                        "server.ejb.persistence.DefaultHandler.name_must_be_unique",
                        new Object[]{dao.getPOName(), dao.getName(persistentObject)}));
                }
            } else if (persistentObject.getRecordState() == 3) {
                Object existingId = dao.getIdByName((dao.getName(persistentObject)));
                if ((existingId != null) && (!existingId.equals(persistentObject.getId()))) {
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                        "server.ejb.persistence.DefaultHandler.name_must_be_unique",
                        new Object[]{dao.getPOName(), dao.getName(persistentObject)}));
                }
            }
        } 
        // The object's own id serves as its root id; the single map returned is the DAO's update
        // map for this object.
        final List<Map> allUpdates = dao.save(userId, Collections.singletonList(persistentObject), 
            Collections.singletonMap(persistentObject, persistentObject.getId()));
        return allUpdates.get(0);
    }

    private final UnaryFunction<P, String, AlraNoException> getObjectNameFunction = new UnaryFunction<P, String, AlraNoException>() {
        public String execute(final P o) throws AlraNoException {
            return DefaultHandler.this.dao.getName(o);
        }
    };

    @SuppressWarnings("unchecked")
    public List<Map> save(final ID<User> userId, final List<P> objects) throws AlraNoException {
        final PersistenceServicesDAO<T, P> dao = getDAO();
        int len = objects.size();
        List<P> newObjects = CollectionsFactory.newArrayList(len);
        List<P> changedObjects = CollectionsFactory.newArrayList(len);
        List<P> deletedObjects = CollectionsFactory.newArrayList(len);
        List<String> newOrChangedNames = CollectionsFactory.newArrayList(len);
        for (P p : objects) {
            switch (p.getRecordState()) {
                case 1 :
                    newObjects.add(p);
                    if(isNameUnique) newOrChangedNames.add(dao.getName(p));
                    break;
                case 3 :
                    changedObjects.add(p);
                    if(isNameUnique) newOrChangedNames.add(dao.getName(p));
                    break;
                case 2 :
                    deletedObjects.add(p);
                    break;
            }
        }

        if(isNameUnique) {
            final Map<String, ID<T>> idsByName = dao.getIdsByName(newOrChangedNames);

            for (P p : newObjects) {
                final String name = dao.getName(p);
                if (idsByName.get(name) != null) {
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                        "server.ejb.persistence.DefaultHandler.name_must_be_unique",
                        new Object[]{dao.getPOName(), name})); 
                }
            }

            for (P p : changedObjects) {
                final String name = dao.getName(p);
                final ID<T> existingId = idsByName.get(name);
                if ((existingId != null) && (!existingId.equals(p.getId()))) {
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                        "server.ejb.persistence.DefaultHandler.name_must_be_unique",
                        new Object[]{dao.getPOName(), name})); 
                }
            }
        }

        // Each object maps to its id as it stands before the save.
        Map<AbstractPO, ID> rootIds = CollectionsFactory.newHashMapToFit(objects.size());
        for(P po : objects) {
            rootIds.put(po, po.getId());
        }
        List<Map> updates = dao.save(userId, objects, rootIds);
        List<Map> result = CollectionsFactory.newArrayList(len);
        // Copies the DAO's maps in order, so result i belongs to objects.get(i).
        for (int i = 0; i < len; i++) {
            P p = objects.get(i);
            Map thisUpdates = updates.get(i);
            result.add(thisUpdates);
        }
        return result;
    }

    /**
     * A single removal goes through the list-based DAO call.
     */
    public void removePO(ID<User> userId, ID<T> id) throws AlraNoException {
        getDAO().removePOs(Collections.singletonList(id));
    }

    public void removePOs(ID<User> userId, List<ID<T>> ids) throws AlraNoException {
        getDAO().removePOs(ids);
    }

    public BigDecimal getVersionNumber(final ID<T> id) throws AlraNoException {
        return getDAO().getVersionNumber(id);
    }

    public Map<ID<T>, BigDecimal> getVersionNumbers(final Collection<ID<T>> ids) throws AlraNoException {
        return getDAO().getVersionNumbers(ids);
    }

    public String getName(final P persistentObject) throws AlraNoException {
        return getDAO().getName(persistentObject);
    }

    public String getPOName() throws AlraNoException {
        return getDAO().getPOName();
    }

    public Collection<PODependency> whereUsed(ID<T> id) throws AlraNoException {
        return getDAO().whereUsed(id);
    }

    protected PersistenceServiceHandlerConfig getConfig() {
        return config;
    }

    /**
     * Returns the held field only, without the instantiation fallback of getDAO.
     */
    protected PersistenceServicesDAO<T, P> getDao() {
        return dao;
    }
}
