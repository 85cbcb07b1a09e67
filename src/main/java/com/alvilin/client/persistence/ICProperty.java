/*
 * Accessor contract shared by IC input and output properties, so code can read or set key, name,
 * value, description and class type without knowing the direction. It also carries the Sequence
 * and TWModelObject contracts.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.common.TWModelObject;

public interface ICProperty extends Sequence, TWModelObject {
    public String getClassType();
    public String getDescription();
    public String getKey();
    public String getName();
    public String getValue();
    public void setClassType(String classType);
    public void setDescription(String value);
    public void setKey(String key);
    public void setName(String value);
    public void setValue(String value);
}
