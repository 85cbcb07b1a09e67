package com.alvilin.analysis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * An object that can write itself to a JDOM element and read itself back. Implementations need a
 * public no-arg constructor, because {@link Helper} restores them by class name.
 */
public interface XmlSerializable
{
   public Element toXmlElement();

   public void fromXmlElement(Element element) throws IllegalAccessException, ClassNotFoundException, InstantiationException;

   /**
    * Writes and restores XmlSerializable children. Each object is wrapped in an element that names
    * the object's class in its "class" attribute, so the reader can create it again.
    */
   public static final class Helper
   {
      public static final String ATTR_CLASS = "class";
      private static final String TAG_ITEM = "item";

      private Helper()
      {
      }

      /**
       * Adds &lt;tag class="..."&gt; holding the object's element to the parent. A null object adds
       * nothing, and restoreChildElement then returns null.
       */
      public static void addChildElement(Element parent, XmlSerializable object, String tag)
      {
         if (object != null)
         {
            parent.addContent(wrap(object, tag));
         }
      }

      /**
       * Adds &lt;tag&gt; with one &lt;item class="..."&gt; per element of the list. A null list adds
       * nothing, and restoreList then returns an empty list.
       */
      public static void addChildList(Element parent, List list, String tag)
      {
         if (list != null)
         {
            Element listElement = new Element(tag);
            for (Iterator it = list.iterator(); it.hasNext();)
            {
               // Every element must implement XmlSerializable, or this cast throws
               // ClassCastException. A null element throws NullPointerException in wrap.
               listElement.addContent(wrap((XmlSerializable) it.next(), TAG_ITEM));
            }
            parent.addContent(listElement);
         }
      }

      /**
       * Restores the object written under the given tag, or returns null when there is no such child.
       */
      public static Object restoreChildElement(Element parent, String tag) throws IllegalAccessException, ClassNotFoundException, InstantiationException
      {
         // JDOM returns only the first child with this tag, so any later ones are ignored.
         Element wrapper = parent.getChild(tag);
         if (wrapper == null)
         {
            return null;
         }
         return unwrap(wrapper);
      }

      /**
       * Restores the list written under the given tag; a missing tag gives an empty list.
       */
      public static List restoreList(Element parent, String tag) throws IllegalAccessException, ClassNotFoundException, InstantiationException
      {
         List result = new ArrayList();
         Element listElement = parent.getChild(tag);
         if (listElement != null)
         {
            // Only item children are read; other children of the list element are ignored.
            for (Iterator it = listElement.getChildren(TAG_ITEM).iterator(); it.hasNext();)
            {
               result.add(unwrap((Element) it.next()));
            }
         }
         return result;
      }

      private static Element wrap(XmlSerializable object, String tag)
      {
         Element wrapper = new Element(tag);
         // The runtime class name is stored, so subclasses come back as themselves. Renaming or
         // moving a class makes XML written earlier unreadable.
         wrapper.setAttribute(ATTR_CLASS, object.getClass().getName());
         wrapper.addContent(object.toXmlElement());
         return wrapper;
      }

      private static Object unwrap(Element wrapper) throws IllegalAccessException, ClassNotFoundException, InstantiationException
      {
         String className = wrapper.getAttributeValue(ATTR_CLASS);
         if (className == null)
         {
            throw new ClassNotFoundException("No class attribute on element " + wrapper.getName());
         }
         // The class must be visible to the loader of this interface. Passing true runs its static
         // initialisation.
         Class clazz = Class.forName(className, true, XmlSerializable.class.getClassLoader());
         // Needs a public no-arg constructor. A class that is not XmlSerializable fails here with
         // ClassCastException.
         XmlSerializable object = (XmlSerializable) clazz.newInstance();
         List children = wrapper.getChildren();
         // The object's own element is the single child of the wrapper.
         if (!children.isEmpty())
         {
            object.fromXmlElement((Element) children.get(0));
         }
         return object;
      }
   }
}
