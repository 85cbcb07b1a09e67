/*
 * Extends the generated DAO for user attribute values with four filter types and a pre-save step
 * that fills the numeric value column. A lookup by key resolves the attribute definition by name
 * through the security delegate, then matches on both the user id and the definition id. Lookups
 * by a list of user ids go through findChunked, optionally restricted to one definition. Before
 * saving, each attribute's definition and its class are looked up. For integer or decimal classes,
 * a non-empty string value is parsed into a BigDecimal.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.google.common.collect.ImmutableMap;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.UserAttribute;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByUserIdFilter;
import com.alvilin.server.ejb.persistence.FindByUserIdsFilter;
import com.alvilin.server.ejb.persistence.FindByUserKeyFilter;
import com.alvilin.server.ejb.persistence.UserIdsAttributeFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.UserAttributeDAOAutoGen;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * DAO for user to attribute association.
 */
public class UserAttributeDAO extends UserAttributeDAOAutoGen
{
   public UserAttributeDAO() {
   }

   public UserAttributeDAO(SimpleJdbcTemplate jdbc) {
       super(jdbc);
   }

    public List<UserAttribute> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByUserKeyFilter) {
            FindByUserKeyFilter fbukf = (FindByUserKeyFilter) filter;
            String attrDefName = fbukf.getKey();
            // The key names a definition rather than giving its id, so it is resolved by name
            // first; the query then matches both the user and the resolved definition id.
            final UserAttributeDefinition attrDef = SecurityDelegateFactory.getInstance().newInstance().getUserAttributeDefinitionByName(attrDefName);
            return find(ImmutableMap.of("USER_ID", fbukf.getUserId(), "USER_ATTR_DEF_ID", attrDef.getId()));
        } else if (filter instanceof FindByUserIdFilter) {
            FindByUserIdFilter fbuif = (FindByUserIdFilter) filter;
            return find(Collections.singletonMap("USER_ID", (Object) fbuif.getUserId()));
        } else if (filter instanceof FindByUserIdsFilter) {
            FindByUserIdsFilter fbuif = (FindByUserIdsFilter) filter;
            // The id list is handed to findChunked against USER_ID with an empty base map, so no
            // other condition applies.
            return findChunked(new HashMap<String, Object>(), "USER_ID", fbuif.getUserIds());
        } else if (filter instanceof UserIdsAttributeFilter) {
            UserIdsAttributeFilter uiaf = (UserIdsAttributeFilter) filter;
            Map<String, Object> whereMap = new HashMap<String, Object>();
            // The definition id is converted to its database value before going into the map,
            // while the find-by-key branch passes the ID objects themselves.
            whereMap.put("USER_ATTR_DEF_ID", ID.getDBValue(uiaf.getAttributeDefinitionId()));
            return findChunked(whereMap, "USER_ID", uiaf.getUserIds());
        } else
            return super.findByFilter(filter);
    }


    protected void preSave(ID<POType.User> userId, Collection<UserAttribute> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
        for (UserAttribute userAttribute : pos) {
            // A delegate call and a class lookup are made for every attribute in the batch, one of
            // each per attribute.
            final UserAttributeDefinition uad = SecurityDelegateFactory.getInstance().newInstance().getUserAttributeDefinition(userAttribute.getUserAttrDefId());
            TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(uad.getVersioningContext(), uad.getClassRef());
            if (twClass.isBaseTypeInteger() || twClass.isBaseTypeDecimal()) {
               final String stringValue = userAttribute.getAttrValue();
               // Null and empty strings leave the number value untouched. A non-numeric string
               // makes the BigDecimal constructor throw NumberFormatException, which ends preSave.
               // For example, "12.50" sets a number value of 12.50.
               if (stringValue != null && ! "".equals(stringValue)) {
                    final BigDecimal numberValue = new BigDecimal(stringValue);
                    userAttribute.setAttrNumberValue(numberValue);
                }
            }
        }
    }
}
