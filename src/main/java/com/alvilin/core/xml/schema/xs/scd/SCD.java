/*
 * Holds a parsed schema component designator as an ordered list of steps and compares designators
 * step by step. create runs the parser over a text path, using a namespace context to resolve
 * prefixes. It wraps any parse failure in an XSException that quotes the source text.
 */
package com.alvilin.core.xml.schema.xs.scd;

import com.alvilin.core.xml.schema.xs.XSException;

import java.util.List;

import javax.xml.namespace.NamespaceContext;

/**
 * Schema Component Designator (SCD) is a modest attempt at the
 * "lite-XPath" for an XS Schema object component structure.
 */
public class SCD
{
   private List<Step> steps;

   public SCD(List<Step> steps)
   {
      // The list is kept as passed, and getSteps returns that same list.
      this.steps = steps;
   }

   public List<Step> getSteps()
   {
      return steps;
   }

   public Step getStep(int index)
   {
      return steps.get(index);
   }

   public int getLength()
   {
      return steps.size();
   }

   public static SCD create(String source, NamespaceContext nsCtx)
      throws XSException
   {
      try {
         SCDParserImpl parser = new SCDParserImpl(source, nsCtx);
         return parser.parseRelativePath();
      } catch (ParseException ex) {
         throw new XSException("Invalid SCD: " + source, ex);
      }
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == null) {
         return false;
      }
      // The exact class check means an instance of a subclass is never equal to a plain SCD.
      if (obj.getClass() != getClass()) {
         return false;
      }
      SCD other = (SCD)obj;
      if (other.getLength() != getLength()) {
         return false;
      }
      int len = steps.size();
      for (int i = 0; i < len; i++) {
         Step s1 = steps.get(i);
         Step s2 = other.steps.get(i);
         if (!s1.equals(s2)) {
            return false;
         }
      }
      return true;
   }

   @Override
   public int hashCode()
   {
      // XOR ignores order and cancels pairs, so steps [A, B] and [B, A] hash alike and [A, A]
      // hashes to 0; equals still tells them apart.
      int hashCode = 0;
      int len = steps.size();
      for (int i = 0; i < len; i++) {
         Step s = steps.get(i);
         hashCode ^= s.hashCode();
      }
      return hashCode;
   }
}
