/*
 * Loads and saves process items together with the component object each item points to. Every
 * component kind has its own DAO, chosen by the item's component name. Reading a row retypes the
 * component ID with the type of that DAO. Saving first stores the components in one batch per
 * component name, then copies their IDs and the error handler IDs back onto the items. Loading
 * resolves error handlers within the loaded list and fetches components with one lookup per
 * component name.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.autogen.TWProcessItemDAOAutoGen;
import com.alvilin.utility.ThunderdomeMarker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWProcessItemDAO extends TWProcessItemDAOAutoGen {
    static { ThunderdomeMarker.todo("THU-958"); }

    /**
     * Component DAOs keyed by component name. Every name used by an item must have an entry,
     * because each lookup here uses the result directly.
     */
    private final Map<String, VersionedPODAO<? extends POType.Component, ? extends TWComponentPO>> componentDaos;

    /**
     * Initial size hint for the maps that group items by component name.
     */
    private static final int NUM_COMPONENT_TYPES = 20;
    public TWProcessItemDAO() {
        this.componentDaos = null;
    }

    public TWProcessItemDAO(SimpleJdbcTemplate jdbc, Map componentDaos, TWProcessItemPrePostDAO tWProcessItemPrePostDAO) {
        super(jdbc, tWProcessItemPrePostDAO);
        this.componentDaos = componentDaos;
    }

    @Override
    protected void readRow(TWProcessItem po, ResultSet rs) throws SQLException, AlraNoException {
        super.readRow(po, rs);

        // The ID read by the base is replaced with one that keeps the same UUID but takes the type
        // reported by that component name's DAO. For example, an item whose component DAO reports
        // type T ends up with a T-typed ID for the same UUID.
        String componentName = po.getTWComponentName();
        ID<POType.Component> oldId = po.getTWComponentId();
        ID<POType.Component> newId = ID.get(getComponentType(componentName), ID.getUUID(oldId));
        po.setTWComponentId(newId);
    }

    private POType.Component getComponentType(String componentName) {
        VersionedPODAO componentDao = componentDaos.get(componentName);
        return (POType.Component)componentDao.getPOType();
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TWProcessItem> pos, List<Map> results ) throws AlraNoException
    {
        super.preSave(userId, pos, results);
        // Groups the items' components by component name, so each component DAO saves its whole
        // group in a single call.
        Map<String, List<TWComponentPO>> componentsByType = CollectionsFactory.newHashMapToFit(NUM_COMPONENT_TYPES);
        // Maps each component to its item's parent ID. The whole map goes to every DAO call, not
        // just the entries for that DAO's group.
        Map<AbstractPO, ID> rootIds = CollectionsFactory.newHashMap();

        for (TWProcessItem processItem : pos)
        {
            String componentName = processItem.getTWComponentName();
            List<TWComponentPO> components = componentsByType.get(componentName);
            if (components == null)
            {
                components = CollectionsFactory.newArrayList();
                componentsByType.put(componentName, components);
            }
            components.add(processItem.getTWComponentPO());
            rootIds.put((AbstractPO) processItem.getTWComponentPO(), processItem.getParentId());
        }
        for (Map.Entry<String, List<TWComponentPO>> entry : componentsByType.entrySet())
        {
            VersionedPODAO dao = getComponentDao(entry.getKey());
            //handle roots
            dao.save(userId, entry.getValue(), rootIds);
        }

        // This runs only after all component saves, so each item takes the ID its component holds
        // once saved. The error handler ID comes from the referenced item, or is null when there
        // is none.
        for (TWProcessItem processItem : pos) {
            TWComponentPO component = processItem.getTWComponentPO();
            processItem.setTWComponentId(component.getId());
            TWProcessItem errorHandler = processItem.getErrorHandlerItem();
            processItem.setErrorHandlerItemId(errorHandler == null ? null : errorHandler.getId());
        }
    }

    @Override
    public void postLoad(List<TWProcessItem> pos) throws AlraNoException {
        super.postLoad(pos);
        // Set error handler,  we have the DAO so it avoids several round trips to the DB
        Map<ID<POType.ProcessItem>, TWProcessItem> processItemsById = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());
        for (TWProcessItem processItem : pos) {
            processItem.setErrorHandlerItem(processItemsById.get(processItem.getErrorHandlerItemId()));
        }

        // Collects component IDs per component name, so each component DAO is queried once with
        // all of its IDs.
        Map<String, List<ID<POType.Component>>> componentIdsByType = CollectionsFactory.newHashMap(NUM_COMPONENT_TYPES);
        for (TWProcessItem processItem : pos)
        {
            String componentName = processItem.getTWComponentName();
            List<ID<POType.Component>> componentIds = componentIdsByType.get(componentName);
            if (componentIds == null)
            {
                componentIds = CollectionsFactory.newArrayList();
                componentIdsByType.put(componentName, componentIds);
            }
            componentIds.add(processItem.getTWComponentId());
        }
        // Results from all the DAOs are merged into one map keyed by component ID, sized for one
        // component per item.
        Map<ID, TWComponentPO> allComponents = CollectionsFactory.newHashMapToFit(pos.size());
        for (Map.Entry<String, List<ID<POType.Component>>> entry : componentIdsByType.entrySet())
        {
            String componentName = entry.getKey();
            List ids = entry.getValue();
            VersionedPODAO<?, ?> dao = getComponentDao(componentName);
            Map components = dao.findByPrimaryKeys(ids);
            for (Object component : components.values())
            {
                TWComponentPO twc = (TWComponentPO)component;
                allComponents.put(twc.getId(), twc);
            }
        }
        // An item whose component was not returned by its DAO gets a null component.
        for (TWProcessItem processItem : pos)
        {
            TWComponentPO component = allComponents.get(processItem.getTWComponentId());
            processItem.setTWComponentPO(component);
        }
    }

    private VersionedPODAO<?, ?> getComponentDao(String componentName) throws TWComponentException
    {
        return componentDaos.get(componentName);
    }
}
