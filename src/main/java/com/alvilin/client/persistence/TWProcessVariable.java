/*
 * A service-local variable that adds to its generated base only a lazily built name validator,
 * limited to 64 and bound to this object, and a uniqueness check handed to the owning process.
 */
package com.alvilin.client.persistence;

import com.alvilin.bpd.model.impl.validators.ServiceLocalVariableNameValidator;
import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.autogen.TWProcessVariableAutoGen;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.UniqueNameContext;

/**
 * TW Process Variable object
 */
public class TWProcessVariable extends TWProcessVariableAutoGen implements Sequence,
    TWProcessLocalVariable,
    UniqueNameContext
{
  private static final long serialVersionUID = -5423196038964793180L;
  /**
   * Transient, so it is null after deserialization and rebuilt on the next request for the name
   * validator.
   */
  private transient ServiceLocalVariableNameValidator nameUniqueValidator = null;

  public TWProcessVariable() {
  }

  public TWProcessVariable(TWProcessDetails parent)
  {
    super(parent);
  }

  @Override
  public TWPropertyValidator getPropertyValidator(String name) {
    if ("name".equals(name)) {
      if (nameUniqueValidator == null) {
        this.nameUniqueValidator = new ServiceLocalVariableNameValidator();
        this.nameUniqueValidator.setLength(64);
        this.nameUniqueValidator.setPropertyName(name);
        this.nameUniqueValidator.setModelObject(this);
      }
      return nameUniqueValidator;
    }
    else
      return super.getPropertyValidator(name);
  }

  @Override
  public boolean isUnique(String name, Object source, String property) {
    // The parent must be a TWProcess; otherwise the cast throws a ClassCastException.
    return ((TWProcess)parent).isUnique(name, source, property);
  }
}
