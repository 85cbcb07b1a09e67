/*
 * An activity parameter mapping that can wrap a persistence ParameterMapping. When one is
 * attached, the getters read from it and most setters write to it as well as to the inherited
 * fields; when none is attached, values come from the inherited fields alone. The owning
 * bean-properties object is kept only to find the diagram. Cloning copies the wrapped mapping
 * through clonePO and detaches the copy from its owner, and XML reading accepts either of two
 * child names for the parameter id.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;

import org.jdom.Element;

@SuppressWarnings({"JavaDoc"})
public class BPDActivityParameterMappingImpl extends BPDActivityParameterMappingImplAG implements BPDViewActivityParameterMapping, Serializable {
  public static final String ELEMENT_NAME = "parameterMapping";

  // Null when built with the two-argument constructor, until setParameterMapping is called; while
  // set, it is the value source for the getters below.
  private ParameterMapping parameterMapping;
  // Owner used only by getDiagram; clone sets it to null in the copy.
  private BPDBeanPropertiesImpl activity;

  public BPDActivityParameterMappingImpl(BPDObjectIdImpl id, BPDBeanPropertiesImpl taskActivity) {
    super(id);
    this.activity = taskActivity;
  }

  public BPDActivityParameterMappingImpl(BPDObjectIdImpl id, BPDBeanPropertiesImpl taskActivity, ParameterMapping parameterMapping) {
    super(id);
    this.activity = taskActivity;
    this.parameterMapping = parameterMapping;
  }

  public ParameterMapping getParameterMapping() {
    return parameterMapping;
  }

  public void setParameterMapping(ParameterMapping parameterMapping) {
    this.parameterMapping = parameterMapping;
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  // Requires a wrapped mapping to be attached, because there is no inherited field to fall back on
  // here.
  public ID<POType.ParameterMapping> getParameterMappingId() {
    return parameterMapping.getParameterMappingId();
  }

  public ID<POType.ParameterMappingParent> getParentId() {
    return parameterMapping.getParentId();
  }

  public ID<POType.ProcessParameter> getParameterId() {
    if (parameterMapping != null) {
      return parameterMapping.getParameterId();
    }
    return super.getParameterId();
  }

  public void setParameterId(ID<POType.ProcessParameter> newValue) {
    // The old value is read through getParameterId, so it is the wrapped mapping's value when one
    // is attached; the change event is fired under the name "processParameterId".
    ID<POType.ProcessParameter> oldValue = getParameterId();
    if (parameterMapping != null) {
      parameterMapping.setParameterId(newValue);
    }
    // The inherited field is updated as well, so the same id is still reported if
    // setParameterMapping(null) later detaches the wrapped mapping.
    this.parameterId = newValue;
    // The new value is read back through getParameterId, so listeners see what the wrapped mapping
    // now reports.
    firePropertyChange("processParameterId", oldValue, getParameterId());
  }

  public String getValue() {
    if (parameterMapping != null) {
      return parameterMapping.getValue();
    }
    return super.getValue();
  }

  public boolean isUseDefault() {
    if (parameterMapping != null) {
      return parameterMapping.getUseDefault();
    }
    return super.isUseDefault();
  }

  // Same precondition as getParentId: a wrapped mapping must be attached, and there is no
  // inherited parent field to update.
  public void setParentId(ID<POType.ParameterMappingParent> parentId) {
    ID<POType.ParameterMappingParent> oldValue = getParentId();
    parameterMapping.setParameterMappingParentId(parentId);
    firePropertyChange("parentId", oldValue, getParentId());
  }

  // Like the other setters below, this writes both copies, so the wrapped mapping and the fallback
  // fields agree and the getters answer the same way before and after the wrapped mapping is
  // removed.
  public void setUseDefault(boolean useDefault) {
    if (parameterMapping != null) {
      parameterMapping.setUseDefault(useDefault);
    }
    super.setUseDefault(useDefault);
  }

  public void setValue(String value) {
    if (parameterMapping != null) {
      parameterMapping.setValue(value);
    }
    super.setValue(value);
  }

  public boolean isArray() {
    // The array flag is stored in the wrapped mapping as its list flag.
    if (parameterMapping != null) {
      return parameterMapping.isList();
    }
    return super.isArray();
  }

  public void setArray(boolean array) {
    if (parameterMapping != null) {
      parameterMapping.setIsList(array);
    }
    super.setArray(array);
  }

  public boolean isInput() {
    if (parameterMapping != null) {
      return parameterMapping.getIsInput();
    }
    return super.isInput();
  }

  public void setInput(boolean input) {
    if (parameterMapping != null) {
      parameterMapping.setIsInput(input);
    }
    super.setInput(input);
  }

  public void setName(String name) {
    if (parameterMapping != null) {
      parameterMapping.setName(name);
    }
    super.setName(name);
  }

  public String getName() {
    if (parameterMapping != null) {
      return parameterMapping.getName();
    }
    return super.getName();
  }

  public Reference<POType.TWClass> getClassId() {
    // The class id is stored in the wrapped mapping as its class reference.
    if (parameterMapping != null) {
      return parameterMapping.getClassRef();
    }
    return super.getClassId();
  }

  public void setClassId(Reference<POType.TWClass> classId) {
    if (parameterMapping != null) {
      parameterMapping.setClassRef(classId);
    }
    super.setClassId(classId);
  }

  public void setActivity(BPDBeanPropertiesImpl activity) {
    this.activity = activity;
  }

  // Returns null when there is no owner, which is the state of a fresh clone until setActivity is
  // called.
  public BpmnBusinessProcessDiagram getDiagram() {
    if (activity != null) {
      return activity.getDiagram();
    }
    return null;
  }

  public BPDActivityParameterMappingImpl getSelf() {
    return this;
  }

  public Object clone() throws CloneNotSupportedException {
    // super.clone gives a shallow copy, so without the next steps the clone would share the
    // wrapped mapping and the owner with this object.
    BPDActivityParameterMappingImpl cloning = (BPDActivityParameterMappingImpl)super.clone();
    try {
      if (parameterMapping != null) {
        // clonePO gives the copy its own persistence mapping, so setters on the clone do not write
        // into the original's mapping.
        cloning.parameterMapping = (ParameterMapping)parameterMapping.clonePO();
      }
      cloning.activity = null;
      return cloning;
    }
    catch (AlraNoException e) {
      // The AlraNoException is turned into text because CloneNotSupportedException cannot carry
      // a cause in this constructor.
      throw new CloneNotSupportedException(e.toString());
    }
  }

  /**
   * Override this since we need to deal with old BPDs, which used a differently named property
   * @param element the XML form of the model
   * @throws com.alvilin.bpd.model.bpmn.BpmnException
   */
  protected void parameterIdFromXML(Element element) throws BpmnException {
    // Example: an element with only a processParameterId child is read like one with a parameterId
    // child; if both are present, parameterId wins; if neither is present, the current field value
    // is left unchanged.
    Element child = element.getChild("parameterId");
    if (child == null) child = element.getChild("processParameterId"); //old name
    if (child != null) {
      parameterId = XMLHelper.idFromXML(POType.ProcessParameter, child);
    }
  }
}
