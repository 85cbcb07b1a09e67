/*
 * Models a coach as a persisted component that holds buttons and resources, and derives from its
 * buttons the end states the coach can finish in. Buttons are read through sorted copies, in which
 * special buttons are ordered by a fixed rank looked up from their sequence number. The coach acts
 * as the naming context, both for the name generator and for each button, which keeps button
 * labels unique. On import, when the context asks for it, the designer XML resource is run through
 * the shared transformer and stored as an HTML resource. A fallback layout is then set if the
 * coach has none.
 */
package com.alvilin.component.coach.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.component.coach.CoachTransformer;
import com.alvilin.component.coach.persistence.autogen.CoachAutoGen;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.UniqueNameGenerator;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.xml.sax.SAXException;

public class Coach extends CoachAutoGen implements UniqueNameContext {
  private static final Logger logger = Logger.getLogger(Coach.class );

  /**
   * Sequence numbers used by special buttons. They also key the display-order map below.
   */
  public static final BigDecimal HELP_BUTTON_SEQ = BigDecimal.valueOf(-1);
  public static final BigDecimal STOP_BUTTON_SEQ = BigDecimal.valueOf(-2);
  public static final BigDecimal BACK_BUTTON_SEQ = BigDecimal.valueOf(-3);
  public static final BigDecimal FORWARD_BUTTON_SEQ = BigDecimal.valueOf(-4);
  public static final BigDecimal POSTPONE_BUTTON_SEQ = BigDecimal.valueOf(-5);
  /**
   * Layout looked up as system data when an imported coach has no layout of its own.
   */
  public static final String COACH_DESIGNER_LAYOUT_GUID = "guid:562c5e319b0abdba:a1d638:101872107a5:-8000";

  /**
   * Maps a special button's sequence to its rank among special buttons, giving the order back,
   * forward, stop, postpone, help. For example, back (-3) ranks -5 and so sorts before help, which
   * ranks -1.
   */
  private static Map<BigDecimal,BigDecimal> specialButtonsDisplayOrder = new HashMap<BigDecimal,BigDecimal>();
  static
  {
    specialButtonsDisplayOrder.put(BACK_BUTTON_SEQ, BigDecimal.valueOf(-5));
    specialButtonsDisplayOrder.put(FORWARD_BUTTON_SEQ, BigDecimal.valueOf(-4));
    specialButtonsDisplayOrder.put(STOP_BUTTON_SEQ, BigDecimal.valueOf(-3));
    specialButtonsDisplayOrder.put(POSTPONE_BUTTON_SEQ, BigDecimal.valueOf(-2));
    specialButtonsDisplayOrder.put(HELP_BUTTON_SEQ, BigDecimal.valueOf(-1));
  }

  @Override
  public List<EndState> getEndStates() throws AlraNoException {
    List<EndState> result = new ArrayList<EndState>();
    Collection<CoachButton> buttons = getCoachButtons();
    for (Iterator<CoachButton> iterator = buttons.iterator(); iterator.hasNext();) {
      CoachButton button = iterator.next();
      // record state 2 marks a deleted button
      if (button.getRecordState() != 2 && (button.getIsDisplayed()|| button.getIsSpecial())) { 
        EndState endState = new EndState(button.getEndStateId(), button.getButtonLabel());
        result.add(endState);
      }
    }
    return result;
  }

  public CoachButton addButton() {
    CoachButton btn = new CoachButton(this);
    // The coach is the naming context, so the generated label is checked against every other
    // button's label through isUnique.
    btn.setButtonLabel(UniqueNameGenerator.getInstance().generateUniqueName(this, btn, "buttonLabel"));
    addCoachButton(btn);
    return btn;
  }

  public CoachResource addResource() {
    CoachResource adding = new CoachResource(this);
    // New resources start as HTML text named Message1, and callers such as overlay rename them as
    // needed.
    adding.setType("Text/HTML");
    adding.setVirtualName("Message1");
    addCoachResource(adding);
    return adding;
  }

  /**
   * The three button and resource properties are answered from the accessors here, and any other
   * name falls through to the generated parent.
   */
  public Object getPropertyValue(String propertyName) {
    if ("coachResources".equals(propertyName)) {
      return getCoachResources();
    }
    if ("coachButtons".equals(propertyName)) {
      return getCoachButtons();
    }
    if ("customCoachButtons".equals(propertyName)) {
      //returns a list of custom buttons in display order
      return getCustomCoachButtons();
    }
    return super.getPropertyValue(propertyName);
  }

  public List getCustomCoachButtons() {
    // Sorting happens before the special buttons are removed, so the remaining buttons keep the
    // comparator's order.
    List<CoachButton> buttons = new ArrayList<CoachButton>(super.getCoachButtons());
    Collections.sort(buttons, new ButtonComparator());
    Iterator<CoachButton> iter = buttons.iterator();
    while (iter.hasNext()) {
      CoachButton btn = iter.next();
      if (btn.getIsSpecial()) {
        iter.remove();
      }
    }
    return buttons;
  }

  public List<CoachButton> getCoachButtons() {
    List<CoachButton> buttons = new ArrayList<CoachButton>(super.getCoachButtons());
    Iterator<CoachButton> iter = buttons.iterator();
    while (iter.hasNext()) {
      CoachButton btn = iter.next();
      // Null entries are removed before sorting, because the comparator reads each button's
      // sequence.
      if (btn == null) {
        iter.remove();
      }
    }

    Collections.sort(buttons, new ButtonComparator());
    return buttons;
  }

  /**
   * Buttons with a null sequence sort last. Two special buttons compare by their rank in the
   * display-order map. Otherwise buttons whose sequences have the same sign compare numerically,
   * and the higher sign comes first: positive before zero, and zero before negative. For example,
   * comparing 3 with -2 returns -1, which puts 3 first.
   */
  private class ButtonComparator implements Comparator<CoachButton> {
    public int compare(CoachButton button1, CoachButton button2) {
      BigDecimal seq1 = button1.getSeq();
      BigDecimal seq2 = button2.getSeq();
      if (seq1 == null) {
        return 1;
      } else if (seq2 == null) {
        return -1;
      }
      if (button1.getIsSpecial() && button2.getIsSpecial()) {
        BigDecimal display1 = specialButtonsDisplayOrder.get(seq1);
        BigDecimal display2 = specialButtonsDisplayOrder.get(seq2);
        return display1.compareTo(display2);
      }
      if (seq1.signum() == seq2.signum()) {
        return seq1.compareTo(seq2);
      } else {
        return seq1.signum() > seq2.signum() ? -1 : 1; // higher sign comes first
      }
    }
  }

  public TWComponentPO cloneTWComponentPO() throws AlraNoException {
    return (TWComponentPO)clonePO();
  }

  // also updates references held inside the coach designer XML resources
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    boolean haveUpdates = super.updateExternalDependencies(dependencyUpdates);
    // The compound |= always evaluates its right side, so XML resources are updated even when the
    // parent has already reported changes.
    haveUpdates |= updateReferencesInXmlResources(dependencyUpdates);
    return haveUpdates;
  }

  /**
   * Replaces the external string form of each old reference with that of its new reference in the
   * raw text of every designer XML resource. Returns true when any text changed.
   */
  private boolean updateReferencesInXmlResources(Map<Reference, Reference> dependencyUpdates) {
    boolean haveUpdates = false;
    for (CoachResource resource : getXmlResources()) {
      for (Reference oldRef : dependencyUpdates.keySet()) {
        String oldRefText = Reference.toExternalString(oldRef);
        String newRefText = Reference.toExternalString(dependencyUpdates.get(oldRef));
        if (resource.getResourceData().contains(oldRefText)) {
          resource.setResourceData(resource.getResourceData().replace(oldRefText, newRefText));
          haveUpdates = true;
        }
      }
    }
    return haveUpdates;
  }

  private List<CoachResource> getXmlResources() {
    List<CoachResource> xmlResources = new ArrayList<CoachResource>();
    for (CoachResource resource : getCoachResources()) {
      if (resource.getVirtualName().equals("CoachDesignerXML")) {
        xmlResources.add(resource);
      }
    }
    return xmlResources;
  }

  /**
   * Transient, so the cache is not serialized and is recreated on first use.
   */
  private transient ScriptCache compiledScripts;

  /**
   * Synchronized, so concurrent callers get one cache per coach. The cache is built with the coach
   * optimization level from the JavaScript engine configuration.
   */
  public synchronized ScriptCache getCompiledJSCache(){
    if (compiledScripts == null) {
      compiledScripts =
          new ScriptCache(TWConfiguration.getInstance().getCommon().getJavascriptEngine().getCoachOptimizationLevel());
    }
    return compiledScripts;
  }

  /**
   * Looks up the layout named by the Coach component's DefaultLayout parameter. When no layout has
   * that name, the layout reference is left as it was.
   */
  public void assignDefaultValues(String processItemName) throws AlraNoException {
    setTitle(processItemName);
    String defaultLayoutName = TWConfiguration.getInstance().getCommon().getProcessItemComponents().
          getComponentByName("Coach").getParameterValue("DefaultLayout");
    Reference<POType.Layout> defaultLayout = ReferenceHelper.getLayoutByName(getVersioningContext(), defaultLayoutName);
    if (defaultLayout != null) {
        setLayoutRef(defaultLayout);
    }
  }

  public boolean requiredFieldsFilled() {
    return getTitle() != null && getLayoutRef() != null;
  }

  /**
   * Falls back from the button label to its hint, and then to the parent's display. With no
   * matching button it returns a placeholder that carries the end-state id.
   */
  public String displayEndState(EndState state) {
  //find the CoachButton with the given endStateId
    CoachButton button = getCoachButtonForEndState(state);
    if (button == null) {
      return "<missing button id='" + state.getId() + "'>";

    } else if (button.getButtonLabel()!= null){
      return button.getButtonLabel();

    } else if (button.getButtonHint() != null){
      return button.getButtonHint();

    }else{
      return super.displayEndState(state);

    }

  }

  /**
   * Scans the sorted, null-free button list and returns the first button whose end-state id equals
   * the state's id, or null when none does.
   */
  public CoachButton getCoachButtonForEndState(EndState state){
    List<CoachButton> buttons = getCoachButtons();
    Iterator<CoachButton> iter = buttons.iterator();
    while (iter.hasNext()) {
      CoachButton button = iter.next();
      if (button.getEndStateId().equals(state.getId())){
        return button;
      }
    }
    return null;
  }

  public void removeCoachButton(CoachButton button) {
    super.removeCoachButton(button);
    // Also drops the matching end state, built from the button's end-state id and label.
    removeEndState(new EndState(button.getEndStateId(), button.getButtonLabel()));
  }

  public void unlistCoachButton(CoachButton button) {
    super.unlistCoachButton(button);
    removeEndState(new EndState(button.getEndStateId(), button.getButtonLabel()));
  }

  /**
   * Only button labels are checked. The source may be a button, which is skipped by identity so it
   * does not clash with itself, or the CoachButton class when no instance exists yet. Any other
   * source is always treated as unique.
   */
  public boolean isUnique(String name, Object source, String propertyName) {
    if (source instanceof CoachButton || source == CoachButton.class) {
      for (Iterator<CoachButton> iter = getCoachButtons().iterator(); iter.hasNext();) {
        CoachButton btn = iter.next();
        if (btn != source && btn.getButtonLabel() != null && btn.getButtonLabel().equals(name)) {
          return false;
        }
      }
    }
    return true;
  }

  public boolean shouldAlwaysSaveExecutionContext() {
    return true;
  }

  /**
   * The transform runs only when the import context asks for it. Resources are told apart by
   * virtual name, and if names repeat, the last match wins.
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    super.overlay(element, exportImportContext);
    if (exportImportContext.isCoachTransformRequired()) {
      CoachResource htmlRes = null;
      CoachResource xmlRes = null;
      for (CoachResource resource : getCoachResources())
      {
        if( "CoachDesignerHTML".equals(resource.getVirtualName()))
        {
          htmlRes = resource;
        } 
        else if( "CoachDesignerXML".equals(resource.getVirtualName()))
        {
          xmlRes = resource;
        }        
      }
      // Without designer XML there is nothing to transform. Returning here also means the fallback
      // layout below is not set.
      if (xmlRes == null) {
        logger.warn("Coach with id '" + ID.toExternalString(getId()) + "' has no XML resource");
        return;
      }
      if (htmlRes == null) {
        // addResource names the new resource Message1, so it is renamed at once in order to be
        // found on later imports.
        htmlRes = addResource();
        htmlRes.setVirtualName("CoachDesignerHTML");
      }
      try {
        // Uses the configured stylesheet URL, and the generated HTML replaces any earlier data in
        // the HTML resource.
        String html = CoachTransformer.getInstance().transform(xmlRes.getResourceData());
        htmlRes.setResourceData(html);
      } catch (IOException e) {
        logger.error("Exception while trying to transform legacy coach XML", e);
        throw ExportImportException.asExportImportException(e);
      } catch (ParserConfigurationException e) {
        logger.error("Exception while trying to transform legacy coach XML", e);
        throw ExportImportException.asExportImportException(e);
      } catch (SAXException e) {
        logger.error("Exception while trying to transform legacy coach XML", e);
        throw ExportImportException.asExportImportException(e);
      } catch (TransformerException e) {
        logger.error("Exception while trying to transform legacy coach XML", e);
        throw ExportImportException.asExportImportException(e);
      } catch (JDOMException e) {
        logger.error("Exception while trying to transform legacy coach XML", e);
        throw ExportImportException.asExportImportException(e);
      }

      // The system layout found by the designer-layout guid fills in only a missing layout
      // reference.
      if (getLayoutRef() == null) {
        Reference<POType.Layout> layoutRef = ReferenceHelper.findSystemDataByGuid(exportImportContext.getVersioningContext(), POType.Layout, COACH_DESIGNER_LAYOUT_GUID);
        setLayoutRef(layoutRef);
      }
    }
  }



}
