/*
 * A scheduling reason that names one UCA directly by reference, together with the snapshot root
 * context that holds its definition. The constructor rejects a null context, a null reference and
 * any context that is not a snapshot. createFromXML and toXML store both values as element
 * attributes, and the superclass reads and writes the rest of the reason's state.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import org.jdom.Element;

public class DirectMessage extends MessageReason {
  private final VersioningContext rootContext;
  private final Reference<POType.UCA> ucaRef;

  private static final String TAG_ROOT_CONTEXT = "rootContext";
  private static final String TAG_UCA_REF = "ucaRef";

  public DirectMessage(VersioningContext rootContext, Reference<POType.UCA> ucaRef) {
    super(UCASchedulingReason.Type.DirectMessage);
    if (rootContext == null) {
      throw new IllegalArgumentException("rootContext may not be null");
    }
    if (ucaRef == null) {
      throw new IllegalArgumentException("ucaRef may not be null");
    }
    // The null checks come first, so getType is never called on null. The snapshot check is what
    // lets getRootContext promise a snapshot.
    if (rootContext.getType() != VersioningContext.Type.Snapshot) {
      throw new IllegalArgumentException("rootContext must be a snapshot context");
    }
    this.rootContext = rootContext;
    this.ucaRef = ucaRef;
  }

  /**
   * Return a snapshot root context containing the UCA definition;
   * this will always be a snapshot.
   *
   * @return a snapshot root context containing the UCA definition
   */
  public VersioningContext getRootContext() {
    return rootContext;
  }

  public Reference<POType.UCA> getUcaRef() {
    return ucaRef;
  }

  /**
   * Parses both attributes first, because the constructor needs them. It then calls readFromXML on
   * the new object to restore the state that the superclass wrote.
   */
  static DirectMessage createFromXML(Element element) {
    VersioningContext rootContext = VersioningContext.fromExternalString(element.getAttributeValue(TAG_ROOT_CONTEXT));
    Reference<POType.UCA> ucaRef = POType.UCA.cast(Reference.fromExternalString(element.getAttributeValue(TAG_UCA_REF)));
    DirectMessage rc = new DirectMessage(rootContext, ucaRef);
    rc.readFromXML(element);
    return rc;
  }

  @Override
  protected void toXML(Element element) {
    super.toXML(element);

    // These attribute names must match the ones that createFromXML reads, or the round trip loses
    // the values.
    element.setAttribute(TAG_ROOT_CONTEXT, VersioningContext.toExternalString(rootContext));
    element.setAttribute(TAG_UCA_REF, Reference.toExternalString(ucaRef));
  }
}
