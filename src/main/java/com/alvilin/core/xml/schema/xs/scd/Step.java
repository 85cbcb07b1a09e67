/*
 * Models one step of a designator as an axis and a position; the subclasses add a qualified name,
 * a facet name or nothing. Each subclass treats two steps as equal when they have the same exact
 * class, axis and position, plus the same name where it has one. Each builds its hash from those
 * fields with its own seed. Every constructor starts position at 0 except Any(axis, position), and
 * the parser changes it later through setPosition.
 */
package com.alvilin.core.xml.schema.xs.scd;

import javax.xml.namespace.QName;

/**
 * Identifies one XS object component or a group of components.
 */
public abstract class Step
{
   protected Axis axis;
   /**
    * 0 means no positional predicate was given; the parser stores the predicate's number here.
    */
   protected int position;

   protected Step(Axis axis, int position)
   {
      this.axis = axis;
      this.position = position;
   }

   public Axis getAxis()
   {
      return axis;
   }

   public int getPosition()
   {
      return position;
   }

   /**
    * The change feeds into equals and hashCode, so a step should not be altered while it sits in a
    * hashed collection.
    */
   protected void setPosition(int position)
   {
      this.position = position;
   }

   /**
    * Matches a component by its namespace qualified name.
    */
   public static class Named
      extends Step
   {
      private QName name;

      public Named(Axis axis, QName name)
      {
         super(axis, 0);
         this.name = name;
      }

      public QName getName()
      {
         return name;
      }

      protected void setName(QName name)
      {
         this.name = name;
      }

      @Override
      public boolean equals(Object obj)
      {
         if (obj == null) {
            return false;
         }
         if (obj.getClass () != getClass ()) {
            return false;
         }
         Named other = (Named)obj;
         // QName.equals compares the namespace URI and local part but not the prefix, so steps
         // written with different prefixes for one namespace are equal.
         return other.axis == axis && other.name.equals(name) && other.position == position;
      }

      @Override
      public int hashCode()
      {
         // The hash works out to 37*(37*(37*3 + axis hash) + name hash) + position; seed 3 differs
         // from the other subclasses' 1, 2 and 4.
         int result = 3;
         result = 37 * result + axis.hashCode();
         result = 37 * result + name.hashCode();
         result = 37 * result + position;
         return result;
      }
   }

   /**
    * Indicates matching any component. The namespace qualified name is omitted.
    */
   public static class Any
      extends Step
   {
      /**
       * Starts at position 0, the same as a step with no predicate.
       */
      public Any(Axis axis)
      {
         this(axis, 0);
      }

      public Any(Axis axis, int position)
      {
         super(axis, position);
      }

      @Override
      public boolean equals(Object obj)
      {
         if (obj == null) {
            return false;
         }
         if (obj.getClass () != getClass ()) {
            return false;
         }
         Any other = (Any)obj;
         return other.axis == axis && other.position == position;
      }

      @Override
      public int hashCode()
      {
         int result = 1;
         result = 37 * result + axis.hashCode();
         result = 37 * result + position;
         return result;
      }
   }

   /**
    * Indicates anonymous component's type.
    */
   public static class AnonymousType
      extends Step
   {
      public AnonymousType(Axis axis)
      {
         super(axis, 0);
      }

      @Override
      public boolean equals(Object obj)
      {
         if (obj == null) {
            return false;
         }
         if (obj.getClass () != getClass ()) {
            return false;
         }
         AnonymousType other = (AnonymousType)obj;
         return other.axis == axis && other.position == position;
      }

      @Override
      public int hashCode()
      {
         // An AnonymousType and an Any with the same axis and position hash 1369*seed +
         // 37*axisHash + position, so they differ by 1369*(2-1) = 1369.
         int result = 2;
         result = 37 * result + axis.hashCode();
         result = 37 * result + position;
         return result;
      }
   }

   /**
    * Matches a facet by its name, which is kept as a plain string rather than a QName.
    */
   public static class Facet
      extends Step
   {
      private String name;

      public Facet(Axis axis, String name)
      {
         super(axis, 0);
         this.name = name;
      }

      public String getName()
      {
         return name;
      }

      protected void setName(String name)
      {
         this.name = name;
      }

      @Override
      public boolean equals(Object obj)
      {
         if (obj == null) {
            return false;
         }
         if (obj.getClass () != getClass ()) {
            return false;
         }
         Facet other = (Facet)obj;
         // Facet names are compared with String.equals, so the match is case sensitive.
         return other.axis == axis && other.name.equals(name) && other.position == position;
      }

      @Override
      public int hashCode()
      {
         int result = 4;
         result = 37 * result + axis.hashCode();
         result = 37 * result + name.hashCode();
         result = 37 * result + position;
         return result;
      }
   }
}
