/*
 * Singleton factory for per-user attribute values. Its finders query psDelegate with no versioning
 * context. Its save rewrites how the value is held according to the attribute's definition. The
 * two bulk setters share one routine: it loads the attributes that already exist for the given
 * users and definition, applies the change to each, creates the missing ones, and saves them all
 * in one call.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByUserIdFilter;
import com.alvilin.server.ejb.persistence.FindByUserIdsFilter;
import com.alvilin.server.ejb.persistence.FindByUserKeyFilter;
import com.alvilin.server.ejb.persistence.UserIdsAttributeFilter;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserAttributeFactory extends AbstractUnversionedPOFactory<POType.UserAttribute, UserAttribute>
{
  static UserAttributeFactory factory = new UserAttributeFactory();
  
  private UserAttributeFactory() // Always use the singleton instance; don't instantiate a new one!
  {
  }
  
  public static UserAttributeFactory getInstance()
  {
    return factory;
  }
  
  protected POType.UserAttribute getPOType()
  {
    return POType.UserAttribute;
  }
  
  public UserAttribute createUserAttribute()
  {
    return(create());
  }
  
  public UserAttribute create()
  {
    return(new UserAttribute());
  }

  /**
   * Finds the single attribute for one user and key; the delegate result is cast to UserAttribute.
   */
  public UserAttribute findByUserKey(ID<POType.User> userId, String key) throws AlraNoException
  {
    return (UserAttribute) psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(), new FindByUserKeyFilter(userId,key));
  }

  public List<UserAttribute> findByUser(ID<POType.User> userId) throws AlraNoException
  {
    return psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindByUserIdFilter(userId));
  }
  
  public List<UserAttribute> findByUserIds(Collection<ID<POType.User>> userIds) throws AlraNoException
  {
    return psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindByUserIdsFilter(userIds));
  }
  
  /**
   * Every attribute must name its definition, which is fetched through a new security delegate on
   * each save.
   */
  @Override
  public void save(UserAttribute userAttribute) throws AlraNoException
  {
		ID<POType.UserAttributeDefinition> userAttributeDefinitionId = userAttribute.getUserAttrDefId(); 
		if(userAttributeDefinitionId == null)
		{
			throw new BusinessDelegateException("User atttibute definition id is not specified for the user attribute");
		}
		UserAttributeDefinition userAttributeDefinition = SecurityDelegateFactory.getInstance().newInstance().getUserAttributeDefinition(userAttributeDefinitionId);
		// For a list-valued definition, text that matches a defined value is replaced by that
		// value's ID. Unmatched non-null text is kept and the ID cleared. When the text is null,
		// the ID is left as set: findValueByValue finds no match for a null filter value, so IDs
		// set by setUserAttributeValueId survive.
		if(userAttributeDefinition.isPredefinedValueList())
		{
			UserAttributeDefValue filter = new UserAttributeDefValue();
			filter.setValue(userAttribute.getAttrValue());
			UserAttributeDefValue res = userAttributeDefinition.findValueByValue(filter);
			if(res != null)
			{
				userAttribute.setUserAttrDefValueId(res.getId());
				userAttribute.setAttrValue(null);				
			}
			else if(userAttribute.getAttrValue() != null)
			{
				userAttribute.setUserAttrDefValueId(null);
			}
		}
		else
		{
			// Definitions without a predefined list hold only the free-text value, so any value ID
			// is dropped.
			userAttribute.setUserAttrDefValueId(null);
		}
		super.save(userAttribute);
  }

  /**
   * Sets the same text value on this definition's attribute for every listed user; save may later
   * turn it into a value ID.
   */
  public void setUserAttributeValue(List<ID<POType.User>> userIds, ID<POType.UserAttributeDefinition> attributeDefinitionId, final String value) throws AlraNoException
  {
    setUserAttributeValueInterval(userIds,attributeDefinitionId,new UnaryFunction<UserAttribute, Object, RuntimeException>()
    {
      public Object execute(UserAttribute att)
      {
        att.setAttrValue(value);
        return null;
      }
    });
  }
  
  /**
   * Sets the same predefined value ID for every listed user.
   */
  public void setUserAttributeValueId(List<ID<POType.User>> userIds, ID<POType.UserAttributeDefinition> attributeDefinitionId, final ID<POType.UserAttributeDefinitionValue> valueId) throws AlraNoException
  {
    setUserAttributeValueInterval(userIds, attributeDefinitionId, new UnaryFunction<UserAttribute, Object, RuntimeException>()
        {
          @Override
          public Object execute(UserAttribute att)
          {
            att.setUserAttrDefValueId(valueId);
            return null;
          }
        });
  }
  
  /**
   * Existing attributes are keyed by user ID and updated with exec. An attribute is created only
   * for users that have none, and the created set stops a user ID listed twice from producing two
   * new attributes. Example: users [A, B, B, C] with only A existing gives sizes 4 > 1, so B and C
   * are created once each and three attributes are saved.
   */
  private <X extends Throwable> void setUserAttributeValueInterval(List<ID<POType.User>> userIds, ID<POType.UserAttributeDefinition> attributeDefinitionId, UnaryFunction<UserAttribute, ?, X> exec) throws X, AlraNoException
  {
    List<UserAttribute> existing = psDelegate.findByFilter(VersioningContext.none(), getPOType(), new UserIdsAttributeFilter(userIds,attributeDefinitionId));
    Map<ID<POType.User>, UserAttribute> attsByUserId = CollectionsFactory.buildMap(existing, new UnaryFunction<UserAttribute, ID<POType.User>, RuntimeException>()
    {
      @Override
      public ID<POType.User> execute(UserAttribute att)
      {
        return att.getUserId();
      }
    });
    
    // Update everything we got
    for (UserAttribute att : attsByUserId.values()) exec.execute(att);
    
    // Create new user attributes for all user IDs missing existing attribute values
    List<UserAttribute> toSave = CollectionsFactory.newArrayList(userIds.size());
    // Sized for the requested users, since it can hold at most one attribute per distinct user.
    toSave.addAll(attsByUserId.values());
    // When every listed user already has an attribute, the creation loop is skipped.
    if (userIds.size() > attsByUserId.size())
    {
      Set<ID<POType.User>> created = new HashSet<ID<POType.User>>();
      for (ID<POType.User> userId : userIds)
      {
        if (!attsByUserId.containsKey(userId) && created.add(userId))
        {
          UserAttribute att = create();
          att.setUserId(userId);
          att.setUserAttrDefId(attributeDefinitionId);
          exec.execute(att);
          toSave.add(att);
        }
      }
    }
    
    // Updated and newly created attributes go to the store together in one save call.
    save(toSave);
  }
}
