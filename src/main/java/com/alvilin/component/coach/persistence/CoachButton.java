/*
 * Represents one coach button, persisted through its generated parent class. It reads its fields
 * back from an export element on import and leaves label uniqueness to its owning coach.
 */
package com.alvilin.component.coach.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.component.coach.persistence.autogen.CoachButtonAutoGen;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class CoachButton extends CoachButtonAutoGen implements Sequence, UniqueNameContext  {

  public CoachButton() {
  };

  public CoachButton(Coach parent) {
    super(parent);
  };

  /**
   * Delegates to the parent coach, so the label is checked against every sibling button.
   */
  public boolean isUnique(String name, Object source, String propertyName) {
    return getParent().isUnique(name, source, propertyName);
  }

  /**
   * Each child element is read in turn into its setter. The button expression is set only when its
   * element is present, so an export without it keeps the current value. Any exception is wrapped
   * in an ExportImportException.
   */
  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      setSeq(ExportImportUtil.getBigDecimal(ExportImportUtil.getChildElement(element, "seq")));
      setEndStateId(ExportImportUtil.getString(ExportImportUtil.getChildElement(element, "endStateId")));
      setIsSpecial(ExportImportUtil.getBoolean(ExportImportUtil.getChildElement(element, "isSpecial")));
      setIsDisplayed(ExportImportUtil.getBoolean(ExportImportUtil.getChildElement(element, "isDisplayed")));
      setButtonLabel(ExportImportUtil.getString(ExportImportUtil.getChildElement(element, "buttonLabel")));
      setButtonHint(ExportImportUtil.getString(ExportImportUtil.getChildElement(element, "buttonHint")));
      setButtonText(ExportImportUtil.getString(ExportImportUtil.getChildElement(element, "buttonText")));
      setIsCheckBoxVisible(ExportImportUtil.getBoolean(ExportImportUtil.getChildElement(element, "isCheckBoxVisible")));
      setIsUncheckAllowed(ExportImportUtil.getBoolean(ExportImportUtil.getChildElement(element, "isUncheckAllowed")));
      setMetaData(ExportImportUtil.getString(ExportImportUtil.getChildElement(element, "metaData")));
      if( element.getChild("buttonExpression") != null ) {
        setButtonExpression(ExportImportUtil.getString(ExportImportUtil.getChildElement(element, "buttonExpression")));
      }
    } catch (Exception e) {
      throw ExportImportException.asExportImportException(e);
    }
  }
}
