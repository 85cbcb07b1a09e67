/*
 * A set of environment variables. The variable list is exposed under the property name
 * "environmentVariables" next to the generated properties. overlay fills the set from XML, and
 * addEnvironmentVariable adopts an instance the caller already has.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.EnvironmentVariableSetAutoGen;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;
import java.util.List;

import org.jdom.Element;

public class EnvironmentVariableSet extends EnvironmentVariableSetAutoGen {

    
    private static final String PROPERTY_ENVIRONMENT_VARIABLES = "environmentVariables";

    @Override
    public Object getPropertyValue(String propertyName) {
        if (propertyName.equals(PROPERTY_ENVIRONMENT_VARIABLES)) {
            return environmentVariables;
        } else {
            return super.getPropertyValue(propertyName);
        }
    }
    
    @Override
    public Collection<String> getPropertyNames() {
        // Adds to the collection the superclass returns, so that collection must be mutable.
        Collection<String> names = super.getPropertyNames();
        names.add(PROPERTY_ENVIRONMENT_VARIABLES);
        return names;    
    }

    @Override
    public void overlay(Element element, ExportImportContext eiContext) throws ExportImportException {
        try {
            setName(ExportImportUtil.getString(element, "name"));
            setDescription(ExportImportUtil.getString(element, "description"));
            setGuid(ExportImportUtil.getString(element, "guid"));

            // Each envVar element is appended as a new variable; existing variables are not
            // matched or replaced.
            List<Element> elementChildren = element.getChildren("envVar");
            for (Element currentElement : elementChildren) {
                EnvironmentVariable current;
                current = addEnvironmentVariable();
                current.overlay(currentElement, eiContext);
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public EnvironmentVariable addEnvironmentVariable(final EnvironmentVariable result) {
        // adds the supplied instance instead of creating a new environment variable
        if (environmentVariables == null) {
            environmentVariables = CollectionsFactory.<EnvironmentVariable>newArrayList();
        }
        // An instance that was removed from this set earlier is taken off the removed list and set
        // to record state 3; a state-2 instance is set to 1 along with its children.
        if (removed_environmentVariables != null && removed_environmentVariables.remove(result)) {
            result.setRecordState(3);
        }
        if (result.getRecordState() == 2) {
            result.setRecordStateRecursively(1);
        }
        environmentVariables.add(result);
        // The parent link is set before listeners are notified, so handlers see a fully attached
        // variable.
        result.setParent(this);
        fireObjectAdded(result);
        return result;
    }
}
