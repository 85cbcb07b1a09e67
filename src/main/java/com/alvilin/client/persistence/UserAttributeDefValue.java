/*
 * Value entry of a user attribute definition, created either detached or bound to a parent
 * definition, which then supplies its definition id.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.UserAttributeDefValueAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class UserAttributeDefValue extends UserAttributeDefValueAutoGen {

   public UserAttributeDefValue() {
      super();
   }

   public UserAttributeDefValue(UserAttributeDefinition parent) {
      super(parent);
   }

   public ID<POType.UserAttributeDefinition> getUserAttributeDefId() {
      // The stored id is used only when there is no parent.
      return parent != null ? parent.getUserAttributeId() : super.getUserAttributeDefId();
   }

}
