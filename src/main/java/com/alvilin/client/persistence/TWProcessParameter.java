/*
 * A service parameter that adds input and output checks, a lazily built name validator and a
 * uniqueness check handed to the owning process on top of its generated base. The remaining
 * methods expose base getters under the names that the callable-parameter interfaces use.
 */
package com.alvilin.client.persistence;

import com.alvilin.bpd.model.impl.validators.ServiceLocalVariableNameValidator;
import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.autogen.TWProcessParameterAutoGen;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableOutputParameter;

/**
 * TW Process Paramter object
 */
public class TWProcessParameter extends TWProcessParameterAutoGen implements Sequence,
    ParameterIface,
    TWProcessLocalVariable,
    UniqueNameContext,
    TWCallableInputParameter<POType.ProcessParameter>,
    TWCallableOutputParameter<POType.ProcessParameter>
{
    private static final long serialVersionUID = -7293558038726291239L;
    /**
     * Transient, so it is null after deserialization and rebuilt on the next request for the name
     * validator.
     */
    private transient ServiceLocalVariableNameValidator nameUniqueValidator = null;

    public TWProcessParameter() {
    }

    public TWProcessParameter(TWProcessDetails parent)
    {
      super(parent);
    }

    public boolean isInputParameter()
    {
      // The constant is the receiver, so a null parameter type gives false instead of an
      // exception.
      return TWProcessParameter.PARAMETER_TYPE_INPUT.equals(getParameterType());
    }

    public boolean isOutputParameter()
    {
        return TWProcessParameter.PARAMETER_TYPE_OUTPUT.equals(getParameterType());
    }

    /**
     * Only the name property gets the special validator, which is made once per object and then
     * reused, limits names to 64 and is bound to this object; other properties use the superclass
     * validators.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String name) {
        if ("name".equals(name)) {
          if (nameUniqueValidator == null) {
            this.nameUniqueValidator = new ServiceLocalVariableNameValidator();
            this.nameUniqueValidator.setPropertyName(name);
            this.nameUniqueValidator.setLength(64);
            this.nameUniqueValidator.setModelObject(this);
          }
          return nameUniqueValidator;
        }
        else
          return super.getPropertyValidator(name);
    }

    public boolean isUnique(String name, Object source, String property) {
        // Requires the parent to be a TWProcess; any other parent fails the cast with a
        // ClassCastException.
        return ((TWProcess)parent).isUnique(name, source, property);
    }

    public boolean isHasDefault() {
      return getHasDefault();
    }

    public Reference<POType.TWClass> getClassRef() {
      return getClassId();
    }

    public boolean isList() {
      return getIsArrayOf();
    }
}
