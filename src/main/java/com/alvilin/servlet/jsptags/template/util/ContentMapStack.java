/*
 * Keeps one stack of ContentMaps per request, stored under the request attribute "template-stack"
 * and created on first access. push links each new map to the current top as its parent, so a
 * lookup on the top map searches outward through every map pushed before it.
 */
package com.alvilin.servlet.jsptags.template.util;

import java.util.Stack;

import javax.servlet.jsp.PageContext;

public class ContentMapStack {

   private ContentMapStack() {}

   public static Stack getStack(PageContext pc) {
      Stack stack = (Stack) pc.getAttribute("template-stack", PageContext.REQUEST_SCOPE);
      if(null == stack) {
         stack = new Stack();
         pc.setAttribute("template-stack", stack, PageContext.REQUEST_SCOPE);
      }
      return stack;
   }

   public static ContentMap peek(PageContext pc) {
      // A java.util.Stack throws EmptyStackException here if nothing has been pushed in this
      // request.
      return (ContentMap) getStack(pc).peek();
   }

   public static void push(PageContext pc, ContentMap map) {
      Stack stack = getStack(pc);
      if(stack.isEmpty()) {
         map.setParent(null);
      }
      else {
         map.setParent((ContentMap) stack.peek());
      }
      stack.push(map);
   }

   public static ContentMap pop(PageContext pc) {
      // Pop does not clear the popped map's parent link.
      return (ContentMap) getStack(pc).pop();
   }

}
