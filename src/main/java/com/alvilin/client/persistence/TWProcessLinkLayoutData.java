/*
 * Holds the drawing data for one link in a service diagram: an ordered list of control points and
 * the showEndState and showName flags. Changes to the list go through insertControlPoint and
 * removeControlPoint, which mark the list as locally modified and fire object events, while the
 * flag setters mark their own flag and fire a property change. toXML and loadFromXML write and
 * read the same element names, and isLocallyModified combines the object's own flags with those of
 * each control point until clearLocalModificationState resets them all.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.jdom.Element;

public class TWProcessLinkLayoutData extends TWModelObjectImpl implements Cloneable
{
    private static final Category logger = Category.getInstance(TWProcessLinkLayoutData.class);
  
    // Property Names
    private static final String PROPERTY_SHOW_END_STATE = "showEndState";
    private static final String PROPERTY_SHOW_NAME = "showName";
    private static final String PROPERTY_CONTROL_POINTS = "controlPoints";
    
    // Parent Info not-persisted
    private TWModelObject parent;

  // the list of control points describing this link.
  private List controlPoints;

    /**
     * Set whenever a point is inserted or removed and reset only by clearLocalModificationState;
     * changes inside a point are tracked by the point itself.
     */
    private boolean isControlPointsListLocallyModified;
    
    // Should the end arrow be shown.
    private boolean showEndState = false;
    private boolean isShowEndStateModified = false;
    
    // Should the link name be shown
    private boolean showName = false;
    private boolean isShowNameModified = false;
    
    /**
     * The list starts empty, so a new link has no control points until some are added or loaded.
     */
    public TWProcessLinkLayoutData(TWModelObject parent)
    {
        super();
        this.parent = parent;
        this.controlPoints = new ArrayList();
  }

  /**
   * Callers get a read-only view that throws on add or remove, so list changes must go through
   * insertControlPoint or removeControlPoint to set the flag and fire events.
   */
  public List getControlPoints()
  {
      return Collections.unmodifiableList(this.controlPoints);
  }

  /**
   * Only the two display flags are answered here, boxed as Boolean; any other name goes to the
   * superclass.
   */
  public Object getPropertyValue(String propName) {
    if (PROPERTY_SHOW_END_STATE.equals(propName)) {
      return showEndState ? Boolean.TRUE : Boolean.FALSE;
    }
    else if (PROPERTY_SHOW_NAME.equals(propName)) {
      return showName ? Boolean.TRUE : Boolean.FALSE;
    }
    else {
      return super.getPropertyValue(propName);
    }
  }

  /**
   * Appends at the end: with three points already present the new one gets index 3.
   */
  public TWProcessLinkControlPoint createControlPoint(int x, int y)
  {
    return insertControlPoint(controlPoints.size(), x, y);
  }

  void setParent(TWModelObject parent)
  {
      this.parent = parent;
  }

  public void setShowEndState(boolean showEndState)
  {
	  boolean old = this.showEndState;
    this.showEndState = showEndState;
    this.isShowEndStateModified = true;
    // old is read before the assignment so the event can carry both the previous and the new
    // value.
    this.firePropertyChange( PROPERTY_SHOW_END_STATE, old, showEndState );
  }

  public void setShowName(boolean showName)
  {
	  boolean old = this.showName;
    this.showName = showName;
    this.isShowNameModified = true;
    this.firePropertyChange( PROPERTY_SHOW_NAME, old, showName );
  }

  public boolean isShowEndState()
  {
    return showEndState;
  }

  public boolean isShowName()
  {
    return showName;
  }

  /**
   * The index must lie from 0 to the current size; outside that range ArrayList throws before the
   * flag is set or the event fired.
   */
  public TWProcessLinkControlPoint insertControlPoint(int index, int x, int y)
  {
    TWProcessLinkControlPoint point = new TWProcessLinkControlPoint(this, x, y);

    this.controlPoints.add(index, point);
    isControlPointsListLocallyModified = true;
    // Listeners are told only after the point is in the list, so they can find it there.
    fireObjectAdded( point );

    return point;
  }

  public void removeControlPoint(TWProcessLinkControlPoint point)
  {
    controlPoints.remove(point);
    isControlPointsListLocallyModified = true;
    fireObjectRemoved(point);
  }

    /**
     * Writes one controlPoint child per point in list order, then showEndState and showName as the
     * text true or false, the names loadFromXML reads back.
     */
    public void toXML(Element layoutDataElement)
    {
        Element controlPointsElement = new Element("controlPoints");
        layoutDataElement.addContent(controlPointsElement);
        for (Iterator iter = controlPoints.iterator(); iter.hasNext();)
        {
            TWProcessLinkControlPoint current = (TWProcessLinkControlPoint)iter.next();
            
            Element currentElement = new Element("controlPoint");
            controlPointsElement.addContent(currentElement);
            current.toXML(currentElement);
        }
        
        // add showEndState element
        Element showEndStateE = new Element("showEndState");
        showEndStateE.setText("" + this.showEndState);
        layoutDataElement.addContent(showEndStateE);

        // add showName element
        Element showNameE = new Element("showName");
        showNameE.setText("" + this.showName);
        layoutDataElement.addContent(showNameE);
    }
    
    /**
     * Points are appended to whatever the list already holds. A missing showEndState or showName
     * element leaves that flag unchanged, and these direct assignments fire no event and set no
     * modified flag.
     */
    public void loadFromXML(Element root)
    {
        Element controlPointsElement = root.getChild("controlPoints");
        if (controlPointsElement != null)
        {
            // create every control points
            List controlPointList = controlPointsElement.getChildren("controlPoint");
            for (Iterator iterator = controlPointList.iterator(); iterator.hasNext();)
            {
                Element currentElement = (Element)iterator.next();
                // Each point is created at 0,0 and then filled from its element; because this goes
                // through createControlPoint, loading one or more points sets the list flag, so
                // isLocallyModified stays true until clearLocalModificationState is called.
                TWProcessLinkControlPoint point = createControlPoint(0,0);
                point.loadFromXML(currentElement);
            }
        }
        Element showEndStateE = root.getChild("showEndState");
        if (showEndStateE != null)
        {
            // parseBoolean gives true only for the text true in any letter case; yes or 1 give
            // false.
            showEndState = Boolean.parseBoolean(showEndStateE.getText());
        }
        Element showNameE = root.getChild("showName");
        if (showNameE != null)
        {
            showName = Boolean.parseBoolean(showNameE.getText());
        }
    }
    
    /**
     * The three flags are checked first; the loop over the points runs only when all of them are
     * false.
     */
    public boolean isLocallyModified()
    {
        return isControlPointsListLocallyModified || isShowEndStateModified || isShowNameModified || areControlPointsModified();
    }
    
    private boolean areControlPointsModified()
    {
        for (Iterator iter = controlPoints.iterator(); iter.hasNext();)
        {
            TWProcessLinkControlPoint current = (TWProcessLinkControlPoint)iter.next();
            if (current.isLocallyModified())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Resets this object and each point currently in the list; a point removed earlier is not
     * touched.
     */
    public void clearLocalModificationState()
    {
        isControlPointsListLocallyModified = false;
        for (Iterator iter = controlPoints.iterator(); iter.hasNext();)
        {
            TWProcessLinkControlPoint current = (TWProcessLinkControlPoint)iter.next();
            current.clearLocalModificationState();
        }
        isShowEndStateModified = false;
        isShowNameModified = false;
    }
    
    /**
     * super.clone copies the fields, so the clone shares the parent and starts with the same
     * modified flags; the list is replaced below so the two objects don't share control points.
     */
    public Object clone()
    {
        TWProcessLinkLayoutData clone = null;
        try
        {
            clone = (TWProcessLinkLayoutData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // don't occur
        }
        if (controlPoints != null)
        {
            clone.controlPoints = new ArrayList();
            for (Iterator iter = controlPoints.iterator(); iter.hasNext();)
            {
                TWProcessLinkControlPoint current = (TWProcessLinkControlPoint)iter.next();
                // Each point is cloned on its own, so the clone's list holds copies in the same
                // order.
                clone.controlPoints.add(current.clone());
            }
        }
        return clone;
    }
}
