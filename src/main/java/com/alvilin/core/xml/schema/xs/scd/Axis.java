package com.alvilin.core.xml.schema.xs.scd;

/**
 * Axes of a schema component designator step, similar to XPath notions.
 */
public enum Axis
{
   /**
    * Each Step holds one of these, and step equality compares axes by identity.
    */
   ROOT,
   DESCENDANTS,
   TYPE_DEFINITION,
   ATTRIBUTE,
   ELEMENT,
   ATTRIBUTE_GROUP,
   SUBSTITUTION_GROUP,
   BASE_TYPE,
   PRIMITIVE_TYPE,
   ITEM_TYPE,
   MEMBER_TYPE,
   SCOPE,
   MODEL_GROUP_DECL,
   IDENTITY_CONSTRAINT,
   REFERENCED_KEY,
   NOTATION,
   ANNOTATION,
   MODEL_GROUP_SEQUENCE,
   MODEL_GROUP_CHOICE,
   MODEL_GROUP_ALL,
   MODEL_GROUP_ANY,
   WILDCARD,
   ATTRIBUTE_WILDCARD,
   FACET
}
