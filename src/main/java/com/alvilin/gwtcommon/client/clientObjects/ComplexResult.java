package com.alvilin.gwtcommon.client.clientObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The result of a data query sent to the client: the page of objects found.
 */
public class ComplexResult<T> implements Serializable {

   private static final long serialVersionUID = 1L;

   /**
    * The list starts empty, so a query that finds nothing gives size 0.
    */
   private ArrayList<T> list = new ArrayList<T>();

   public ComplexResult() {
   }

   public List<T> getList() {
      // This returns the internal list itself, so changes made through it change this result.
      return list;
   }

   public void add(T object) {
      list.add(object);
   }

   public void addAll(Collection<? extends T> objects) {
      list.addAll(objects);
   }

   public int size() {
      return list.size();
   }
}
