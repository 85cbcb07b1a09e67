/*
 * Extends the generated favourites DAO so that each favourite stores the item it points at in two
 * extra columns, a numeric PO type and the item id. It also offers three lookups. readRow rebuilds
 * the item ID from those two columns. addColumnNames and addColumnValues append them in the same
 * order, type then id, and the two orders must stay aligned. Lookups by user, by user plus one
 * item, and by user plus an item id list are turned into where maps; other filters go to the
 * superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.UserFavorite;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindFavoriteByItemIdFilter;
import com.alvilin.server.ejb.persistence.FindFavoritesByItemIdListFilter;
import com.alvilin.server.ejb.persistence.FindFavoritesByUserIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.UserFavoriteDAOAutoGen;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserFavoriteDAO extends UserFavoriteDAOAutoGen {

    /**
     * Column names are shared by the read, write and filter code; both columns are appended after
     * the generated ones.
     */
    public static final String COLUMN_PO_TYPE = "PO_TYPE";
    public static final String COLUMN_PO_ID = "PO_ID";

    public UserFavoriteDAO() {
    }

    public UserFavoriteDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    protected void readRow(UserFavorite po, ResultSet rs) throws SQLException, AlraNoException {
        super.readRow(po, rs);
        // The type code read from the row is cast to POType.WithUUID before the item ID is built
        // from it and the PO_ID string.
        POType.WithUUID type = (POType.WithUUID) POType.fromID(rs.getInt(COLUMN_PO_TYPE));
        String UUID = rs.getString(COLUMN_PO_ID);
        po.setItemId(ID.<POType.WithUUID>get(type, UUID));
    }

    protected void addColumnValues(UserFavorite po, List<Object> values) throws AlraNoException {
        super.addColumnValues(po, values);
        // A null item writes null for the type column, while the id column value comes from
        // ID.getDBValue in both cases. This keeps exactly two values added to match the two names.
        if(po.getItemId() != null) {
            values.add(Integer.valueOf((((ID<POType.Any>)po.getItemId())).getType().getId()));
        } else {
            values.add(null);
        }
        values.add(ID.getDBValue(po.getItemId()));
    }

    protected void addColumnNames(List<String> columnNames) {
        super.addColumnNames(columnNames);
        columnNames.add(COLUMN_PO_TYPE);
        columnNames.add(COLUMN_PO_ID);
    }

    public List<UserFavorite> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindFavoritesByUserIdFilter) {
            ID<POType.User> userId = ((FindFavoritesByUserIdFilter) filter).getUserId();
            Map<String, Object> whereMap = new HashMap<String, Object>();
            // The user id is passed as a BigDecimal, and the map is wrapped unmodifiable before
            // find.
            whereMap.put("USER_ID", ID.getBigDecimal(userId));
            return find(Collections.unmodifiableMap(whereMap));
        } else if (filter instanceof FindFavoriteByItemIdFilter) {
            ID<?extends POType.WithUUID> id = ((FindFavoriteByItemIdFilter) filter).getId();
            ID<POType.User> userId = ((FindFavoriteByItemIdFilter) filter).getUserId();
            Map<String, Object> whereMap = new HashMap<String, Object>();
            // The item is matched by its UUID string only, not by its type column, together with
            // the user.
            whereMap.put(COLUMN_PO_ID, ID.getUUID(id));
            whereMap.put("USER_ID", ID.getBigDecimal(userId));
            return find(Collections.unmodifiableMap(whereMap));
        } else if (filter instanceof FindFavoritesByItemIdListFilter) {
            ID<POType.User> userId = ((FindFavoritesByItemIdListFilter) filter).getUserId();
            List<ID> ids = ((FindFavoritesByItemIdListFilter) filter).getIds();
            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            whereMap.put("USER_ID", ID.getBigDecimal(userId));
            // The user condition is fixed in the base map, and the item id list is handed to
            // findChunked against PO_ID.
            return findChunked(whereMap, UserFavoriteDAO.COLUMN_PO_ID, ids);
        } else {
            return super.findByFilter(filter);
        }
    }
}
