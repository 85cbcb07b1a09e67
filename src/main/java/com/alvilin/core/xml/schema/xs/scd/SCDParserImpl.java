/*
 * Turns the parse events of the SCDParser base into Step objects and collects them into an SCD. A
 * qualified name becomes a Named step, a facet name a Facet step and an anonymous type an
 * AnonymousType step. Every other production, such as the root, wildcards, model groups and
 * annotations, becomes an Any step that keeps only its axis. A predicate sets the position of the
 * step it belongs to.
 */
package com.alvilin.core.xml.schema.xs.scd;

import java.io.StringReader;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

public class SCDParserImpl
   extends SCDParser<Step>
{
   public SCDParserImpl(NamespaceContext nsCtx)
   {
      super(nsCtx);
   }

   public SCDParserImpl(String source, NamespaceContext nsCtx)
   {
      super(source, nsCtx);
   }

   public SCD parseRelativePath()
      throws ParseException
   {
      return new SCD(RelativePath());
   }

   public SCD parseRelativePath(String source)
      throws ParseException
   {
      // Resetting the input lets one parser instance parse many strings in turn.
      ReInit(new StringReader(source));
      return parseRelativePath();
   }

   @Override
   protected Step processRoot(Axis axis)
   {
      // A root step carries no name, so it is an Any step that differs from other Any steps only
      // by its axis.
      return new Step.Any(axis);
   }

   @Override
   protected Step processName(Axis axis, QName name)
   {
      return new Step.Named(axis, name);
   }

   @Override
   protected Step processAny(Axis axis)
   {
      return new Step.Any(axis);
   }

   @Override
   protected Step processAnonymousType(Axis axis)
   {
      return new Step.AnonymousType(axis);
   }

   @Override
   protected Step processWildcard(Axis axis)
   {
      return new Step.Any(axis);
   }

   @Override
   protected Step processModelGroup(Axis axis)
   {
      return new Step.Any(axis);
   }

   @Override
   protected Step processFacetWildcard(Axis axis)
   {
      return new Step.Any(axis);
   }

   @Override
   protected Step processFacetName(Axis axis, String name)
   {
      return new Step.Facet(axis, name);
   }

   @Override
   protected Step processComponentWildcard(Axis axis)
   {
      return new Step.Any(axis);
   }

   @Override
   protected Step processAnnotation(Axis axis)
   {
      return new Step.Any(axis);
   }

   @Override
   protected int processPredicate(Step step, Token token)
   {
      // The trimmed token image is read as a decimal int. Text that is not a number makes parseInt
      // throw NumberFormatException rather than ParseException.
      int position = Integer.parseInt(trim(token.image));
      step.setPosition(position);
      return position;
   }
}
