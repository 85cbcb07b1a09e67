/*
 * Immutable, serializable pair of a content string and a direct flag. toString returns only the
 * string, so a Content prints as its raw text.
 */
package com.alvilin.servlet.jsptags.template.util;

import java.io.Serializable;

public class Content implements Serializable {

   private final String content;
   private final boolean direct;

   public Content(String content, boolean direct) {
      this.content = content;
      this.direct = direct;
   }

   public String getContent() { return content; }

   public boolean isDirect() { return direct; }

   public String toString() { return content; }
}
