/*
 * An environment variable with one optional default value per environment type, each kept as a
 * child EnvironmentVariableDefault found by matching env type id. The setter updates, adds or
 * removes that child, and the getters search the children, returning "" or null when nothing
 * matches. overlay loads the variable from an XML element and reuses an existing child for each
 * env type it meets. isLocallyModified also reports pending child removals.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.EnvironmentVariableAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.List;

import org.jdom.Element;

public class EnvironmentVariable extends EnvironmentVariableAutoGen {
	
	/**
	 * Plain fields on this object, not among the generated persistent fields, and overlay does not
	 * set them.
	 */
	private boolean intermediate = false;
    private VersioningContext context = null;
	
	public EnvironmentVariable() {
		super();
	}

    public EnvironmentVariable(final EnvironmentVariableSet parent) {
        super(parent);
    }
	
	public void setDefaultForEnvironment(String newValue, EnvironmentType envType) {
		setDefaultForEnvironment(newValue, envType.getId());
	}
	
	/**
	 * A null or blank value, such as "  ", removes the first matching default. Any other value
	 * updates the first match, or else adds a new child; the value is stored untrimmed.
	 */
	void setDefaultForEnvironment(String newValue, ID<POType.EnvironmentType> typeID) {
      ThunderdomeMarker.todo("THU-1174");

      if (newValue == null || newValue.trim().length() == 0) {
          for (EnvironmentVariableDefault defaultValue : getDefaultValues()) {
              if (defaultValue.getEnvTypeId().equals(typeID) ) {
                  defaultValue.remove();
                  // Stops after the first match, so at most one default is removed even if several
                  // share the type.
                  break;
              }
          }
          return;
      }

      boolean found = false;
      for (EnvironmentVariableDefault defaultValue : getDefaultValues()) {
          if (defaultValue.getEnvTypeId().equals(typeID) ) {
              defaultValue.setValue(newValue);
              found = true;
              break;
          }
      }
      if (!found) {
          final EnvironmentVariableDefault newDefault = new EnvironmentVariableDefault();
          newDefault.setValue(newValue);
          newDefault.setEnvTypeId(typeID);
          addDefaultValue(newDefault);
      }
	}
	
	/**
	 * Because the loop does not break, the last matching default wins, unlike the setter, which
	 * works on the first.
	 */
	public String getDefaultForEnvironment(EnvironmentType envType) {
      ThunderdomeMarker.todo("THU-1174");

      String defaultVal = "";
      for (EnvironmentVariableDefault defaultValue : getDefaultValues()) {
          if (defaultValue.getEnvTypeId().equals(envType.getEnvTypeId()) ) {
              defaultVal = defaultValue.getValue();
          }
      }
      return defaultVal;
	}


    /**
     * Returns "" for a null id or when no default matches.
     */
    public String getDefaultValForEnvTypeId(ID<POType.EnvironmentType> envTypeId) {
        ThunderdomeMarker.todo("THU-1174");

        String defaultVal = "";
        if (envTypeId != null) {
        	for (EnvironmentVariableDefault defaultValue : getDefaultValues()) {
                if (defaultValue.getEnvTypeId().equals(envTypeId) ) {
                    defaultVal = defaultValue.getValue();
                }
            }
        }

        return defaultVal;
    }

    /**
     * Same search as above but returns the child itself, or null.
     */
    private EnvironmentVariableDefault getDefaultForEnvTypeId(ID<POType.EnvironmentType> envTypeId) {
        ThunderdomeMarker.todo("THU-1174");

        EnvironmentVariableDefault defaultVal = null;
        if (envTypeId != null) {
        	for (EnvironmentVariableDefault defaultValue : getDefaultValues()) {
                if (defaultValue.getEnvTypeId().equals(envTypeId) ) {
                    defaultVal = defaultValue;
                }
            }

        }
        return defaultVal;
    }

    @Override
	public void overlay(Element element, ExportImportContext eiContext) throws ExportImportException {
          ThunderdomeMarker.todo("THU-1174");

          try {
            setEnvVarId(ExportImportUtil.getID(POType.EnvironmentVariable, element, "envVarId"));
            setDefaultValue(ExportImportUtil.getString(element, "defaultValue"));
            setName(ExportImportUtil.getString(element, "name"));
            setDescription(ExportImportUtil.getString(element, "description"));
            // Keeps the guid from the XML if present, and otherwise generates a new one.
            if (null == element.getChild("guid")) {
                setGuid(GUID.generateGUID());
            } else {
                setGuid(ExportImportUtil.getString(element, "guid"));
            }

            List<Element> elementChildren = element.getChildren("envVarDefault");
            for (Element currentElement : elementChildren) {
                EnvironmentVariableDefault current;
                // Reusing the child for the same env type prevents duplicate defaults per type
                // when overlay runs on a variable that is already filled.
                current = getDefaultForEnvTypeId(ExportImportUtil.getID(POType.EnvironmentType, currentElement, "envTypeId"));
                if (current == null) {
                    current = addDefaultValue();
                }
                current.overlay(currentElement, eiContext);

            }
        } catch (Exception e) {
            // Every exception, runtime ones included, reaches the caller as an
            // ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
	}

	// get/set Intermediate

	public boolean isIntermediate() {
		return intermediate;
	}

	public void setIntermediate(boolean intermediate) {
		this.intermediate = intermediate;
	}

    public VersioningContext getContext() {
        return context;
    }

    public void setContext(VersioningContext context) {
        this.context = context;
    }

    /**
     * EnvironmentVariable also checks whether any of their collections contain removed elements
     * @return true if this EnvironmentVariable is modified or if one of its referenced collections
     *  contains removed elements.
     */
    @Override
    public boolean isLocallyModified() {
        if (super.isLocallyModified()) {
            return true;
        }
        // A variable whose own fields are unchanged still counts as modified while child removals
        // are pending.
        return (removed_defaultValues != null && removed_defaultValues.size() > 0);
    }
}
