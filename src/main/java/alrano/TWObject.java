package alrano;

import java.util.Set;

/**
 * The structured object (record) view that integration code gets of a business object.
 */
public interface TWObject
{
    Object getPropertyValue(String name);

    void setPropertyValue(String name, Object value);

    Set<String> getPropertyNames();
}
