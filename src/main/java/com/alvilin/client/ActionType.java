/*
 * Enumerates the kinds of repository history action, each tied to a fixed integer code, and
 * converts codes back to constants. get builds a code-to-constant map on its first call and reuses
 * it afterwards. It throws AlraNoException for a code that no constant carries.
 */
package com.alvilin.client;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.AlraNoException;

import java.util.Map;

public enum ActionType
{
   OBJECT_CREATED(0),
   OBJECT_MODIFED(1),
   OBJECT_DELETED(2),
   ARCHIVED(3),
   UN_ARCHIVED(4),
   WORKSPACES_ENABLED(5),
   WORKSPACES_DISABLED(6),
   USER_ADDED(7),
   USER_REMOVED(8),
   INSTALLED(9),
   UN_INSTALLED(10),
   IMPORT(11),
   EXPORT(12)
   ;

   private int value;
   ActionType(int value)
   {
      this.value = value;
   }
   public int asInt()
   {
      return value;
   }

   public String toString()
   {
      return name() + "(" + value + ")";
   }

   /**
    * Example: get(3) returns ARCHIVED, while get(13) or get(-1) throws, since the codes run from 0
    * to 12.
    */
   public static ActionType get(int value) throws AlraNoException
   {
      if(typeByValueMap == null)
      {
         Map<Integer, ActionType> map = CollectionsFactory.newHashMap();
         for(ActionType t : ActionType.values())
         {
            ActionType old = map.put(t.asInt(), t);
            assert old == null : "Duplicate ActionType with value " + value;
         }
         typeByValueMap = map;
      }
      ActionType rc = typeByValueMap.get(value);
      if(rc == null)
         throw new AlraNoException("Unknown ActionType with value " + value);
      return rc;
   }
   private static
   Map<Integer, ActionType> typeByValueMap;

}
