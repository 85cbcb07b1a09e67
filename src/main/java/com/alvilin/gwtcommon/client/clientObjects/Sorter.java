/*
 * Describes how a list should be sorted: a sort type code plus an ascending flag, serializable for
 * transfer to the client. Each sort type has an int code and a matching string tag; the String
 * constructor maps a tag to its code, while the other constructors and setSortType take the code
 * directly. A new Sorter defaults to DATE ascending.
 */
package com.alvilin.gwtcommon.client.clientObjects;

import java.io.Serializable;

public class Sorter implements Serializable
{
   private static final long serialVersionUID = -6204594509156865656L;
   
   public static final int RECENTLY_OPENED = 0;
   public static final String RECENTLY_OPENED_TAG = "RECENTLY_OPENED";

   public static final int RECENTLY_UPDATED = 1;
   public static final String RECENTLY_UPDATED_TAG = "RECENTLY_UPDATED";

   public static final int NAME = 2;
   public static final String NAME_TAG = "NAME";

   public static final int DATE = 3;
   public static final String DATE_TAG = "DATE";

   public static final int NONE = 4;
   public static final String NONE_TAG = "NONE";

   /**
    * Defaults apply to every constructor that does not set them, so new Sorter() sorts by DATE
    * ascending.
    */
   private boolean ascendingOrder = true;
   private int sortType = DATE;


   /**
    * Returns a fresh instance each call, with sort type NONE and ascending order.
    */
   public static Sorter getNoneSort()
   {
      return new Sorter(Sorter.NONE);
   }

   //empty constructor for Gwt serialization
   public Sorter()
   {
   }

   public Sorter(String type)
   {
      // A tag that matches none of the five constants leaves the DATE default in place; a null tag
      // throws NullPointerException here.
      if (type.equals(RECENTLY_OPENED_TAG))
      {
         sortType = RECENTLY_OPENED;
      }
      else if (type.equals(RECENTLY_UPDATED_TAG))
      {
         sortType = RECENTLY_UPDATED;
      }
      else if (type.equals(NAME_TAG))
      {
         sortType = NAME;
      }
      else if (type.equals(DATE_TAG))
      {
         sortType = DATE;
      }
      else if (type.equals(NONE_TAG))
      {
         sortType = NONE;
      }
   }

   public Sorter(int sortType)
   {
      // Any int is accepted, including values outside the 0 to 4 constants.
      this.sortType = sortType;
   }

   public Sorter(int type, boolean asc)
   {
      this.sortType = type;
      this.ascendingOrder = asc;
   }

   public boolean isAscendingOrder() {
      return ascendingOrder;
   }

   public void setAscendingOrder(boolean ascendingOrder) {
      this.ascendingOrder = ascendingOrder;
   }

   public int getSortType() {
      return sortType;
   }

   public void setSortType(int sortType) {
      this.sortType = sortType;
   }
}
