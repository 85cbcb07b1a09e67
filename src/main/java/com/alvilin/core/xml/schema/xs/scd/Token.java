package com.alvilin.core.xml.schema.xs.scd;

/**
 * A piece of designator text read by SCDParser: its kind, its text (image) and where it stands
 * (columns count from 1).
 */
public class Token
{
   public static final int EOF = 0;
   public static final int SLASH = 1;
   public static final int DOUBLE_SLASH = 2;
   public static final int AXIS_SEPARATOR = 3;
   public static final int AT = 4;
   public static final int TILDE = 5;
   public static final int STAR = 6;
   public static final int LBRACKET = 7;
   public static final int RBRACKET = 8;
   public static final int NUMBER = 9;
   public static final int NAME = 10;
   public static final int COLON = 11;

   public int kind;
   public String image;
   public int beginColumn;
   public int endColumn;

   /**
    * The no-argument form leaves kind at 0, which is EOF, and image null.
    */
   public Token()
   {
   }

   public Token(int kind, String image, int beginColumn)
   {
      this.kind = kind;
      this.image = image;
      this.beginColumn = beginColumn;
      // endColumn is inclusive: image "abc" starting at column 5 spans columns 5 to 7. A null or
      // empty image gives endColumn one less than beginColumn.
      this.endColumn = beginColumn + (image == null ? 0 : image.length()) - 1;
   }

   @Override
   public String toString()
   {
      return image;
   }
}
