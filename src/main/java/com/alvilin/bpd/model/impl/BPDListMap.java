/*
 * Pairs an ArrayList, which keeps insertion order, with a HashMap for lookup by id. put and remove
 * update both, so iterator, values and isEmpty follow the list while get, containsKey and entrySet
 * follow the map.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keeps objects both as an ordered list and as a map keyed by BPMN object id.
 */
public class BPDListMap implements Serializable
{
  private static final Logger log = Logger.getLogger(BPDListMap.class);
  private ArrayList listOfObjects;
  private HashMap mapOfObjects;

  public BPDListMap()
  {
    listOfObjects = new ArrayList();
    mapOfObjects = new HashMap();
  }

  public Object remove(BpmnObjectId key)
  {
    // A null result means no entry, so the list is left alone; the list removal drops the first
    // element equal to the value.
    Object value = mapOfObjects.remove(key);
    if (value != null) {
      // remove from list
      listOfObjects.remove(value);
    }
    if (log.isDebugEnabled())
    {
      log.debug("remove(" + key + ") returning " + value);
    }
    return value;
  }

  public boolean containsKey(BpmnObjectId key)
  {
    return mapOfObjects.containsKey(key);
  }

  public Object get(BpmnObjectId key)
  {
    return mapOfObjects.get(key);
  }

  public void put(BpmnObjectId key, Object value)
  {
    if (containsKey(key)) {
      // replace entry
      Object oldValue = mapOfObjects.get(key);
      // A replacement keeps the old object's position; for example, list [a, b] followed by
      // put(idA, a2) gives [a2, b].
      int i = listOfObjects.indexOf(oldValue);
      listOfObjects.set(i, value);
    } else {
      listOfObjects.add(value);
    }
    mapOfObjects.put(key, value);    
  }

  public List values()
  {
    // Returns the internal list itself, so changes made through it bypass the map.
    return listOfObjects;
  }

  public Iterator iterator()
  {
    return listOfObjects.iterator();
  }

  public Set entrySet()
  {
    return mapOfObjects.entrySet(); 
  }

  public boolean isEmpty()
  {
    return listOfObjects.isEmpty();
  }
}
