/*
 * Before links are saved, brings each link's stored from and to item IDs into line with the item
 * objects it references. This runs after the base preSave.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.EqualityUtils;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.autogen.TWProcessLinkDAOAutoGen;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWProcessLinkDAO extends TWProcessLinkDAOAutoGen {
    public TWProcessLinkDAO() {
    }

    public TWProcessLinkDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TWProcessLink> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
        //Checks if from and to Items in possible move are changed, because changing processItem, also must change its processItemId.
        for (TWProcessLink po : pos) {
            // A missing item maps to a null ID, and the setter runs only when the stored ID
            // differs. For example, a link stored with from ID A whose from item is now B gets B's
            // ID, while an unchanged link is left untouched.
            TWProcessItem fromItem = po.getFromItem();
            ID<POType.ProcessItem> fromItemId = fromItem == null ? null : fromItem.getId();
            if (!EqualityUtils.objectsEqual(po.getFromProcessItemId(), fromItemId))
                po.setFromProcessItemId(fromItemId);

            TWProcessItem toItem = po.getToItem();
            ID<POType.ProcessItem> toItemId = toItem == null ? null : toItem.getId();
            if (!EqualityUtils.objectsEqual(po.getToProcessItemId(), toItemId))
                po.setToProcessItemId(toItemId);
        }
    }
}
