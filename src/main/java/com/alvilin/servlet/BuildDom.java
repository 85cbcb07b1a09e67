/*
 * Builds the same sample coach as BuildCoach, but directly as a JDOM element tree. The tree has a
 * Coach root with Id 1, a Title, three Image and two Text elements, then StdButtons with two
 * Button children and CoachButtons with six. Every element uses no namespace, and flags are
 * written as the strings TRUE and FALSE. dom() creates the root and passes each button group to a
 * helper that appends to the element it is given.
 */
package com.alvilin.servlet;

import java.util.Date;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

public class BuildDom
{
	/**
	 * Returns a root element with no parent. Children appear in the order addContent is called, so
	 * the order of the steps below is the order of the XML.
	 */
	public static Element dom()
	{
		Element root, child;
		Attribute att = null;
		
		// root:
		root = new Element("Coach", Namespace.NO_NAMESPACE);
        
		// The Id is the string "1", matching the coach id that BuildCoach sets.
		att = new Attribute("Id","1", Namespace.NO_NAMESPACE);
		
		root.setAttribute(att);
		
		// child is reused: each element is added to root before the variable moves on, so earlier
		// elements stay in the tree.
		child = new Element("Title", Namespace.NO_NAMESPACE);
		child.addContent("Testing different sorts of buttons");
		root.addContent(child);
		
		// Same-named Image and Text siblings are kept in insertion order.
		child = new Element("Image", Namespace.NO_NAMESPACE);
		child.addContent("one.gif");
		root.addContent(child);
		
		child = new Element("Image", Namespace.NO_NAMESPACE);
		child.addContent("two.gif");
		root.addContent(child);
		
		child = new Element("Image", Namespace.NO_NAMESPACE);
		child.addContent("three.gif");
		root.addContent(child);
		
		child = new Element("Text", Namespace.NO_NAMESPACE);
		child.addContent("first text block");
		root.addContent(child);
		
		child = new Element("Text", Namespace.NO_NAMESPACE);
		child.addContent("second text block");
		root.addContent(child);
		
		child = new Element("StdButtons", Namespace.NO_NAMESPACE);
		
		// The helper fills StdButtons before it is attached; attaching it first would give the
		// same tree.
		addStandardButtons(child);

		root.addContent(child);
		
		child = new Element("CoachButtons", Namespace.NO_NAMESPACE);
		
		addCoachButtons(child);
		
		root.addContent(child);
		
		return(root);
	}
	
	/**
	 * Appends the two standard buttons, Id 1 and 2, with Order 93 and 95 and Label and ToolTip
	 * children. They carry none of the check or completion attributes.
	 */
	private static void addStandardButtons(Element localRoot)
	{
		Element child = null;
		Element grandchild = null;
		
		child = new Element("Button", Namespace.NO_NAMESPACE);
		
		// Id, Order and Displayable mirror routingSeq, displayOrder and isDisplayable of
		// BuildCoach's first standard button.
		child.setAttribute("Id","1");
		
		child.setAttribute("Order","93");
		
		child.setAttribute("Displayable","TRUE");
		
		grandchild = new Element("Label", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Stop");
		
		child.addContent(grandchild);
		
		// ToolTip follows Label in every Button, standard or coach; coach buttons add Description
		// after it.
		grandchild = new Element("ToolTip", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Stop the process");
		
		child.addContent(grandchild);
		
		localRoot.addContent(child);
		
		child = new Element("Button", Namespace.NO_NAMESPACE);
		
		child.setAttribute("Id","2");
		
		child.setAttribute("Order","95");
		
		child.setAttribute("Displayable","TRUE");
		
		grandchild = new Element("Label", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Postpone");
		
		child.addContent(grandchild);
		
		grandchild = new Element("ToolTip", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Postpone the process");
		
		child.addContent(grandchild);
		
		localRoot.addContent(child);
	}
	
	/**
	 * Calls the six builders in order, so the Buttons appear with Id 3 to 8 and Order 10 to 60.
	 */
	private static void addCoachButtons(Element localRoot)
	{
		addCoachButtonOne(localRoot);
		addCoachButtonTwo(localRoot);
		addCoachButtonThree(localRoot);
		addCoachButtonFour(localRoot);
		addCoachButtonFive(localRoot);
		addCoachButtonSix(localRoot);
	}
	
	/**
	 * Button Id 3: checkbox shown, cannot be unchecked, completed, so it also gets a
	 * CompletionDate child.
	 */
	private static void addCoachButtonOne(Element localRoot)
	{
		Element child = null;
		Element grandchild = null;
		
		child = new Element("Button", Namespace.NO_NAMESPACE);
		
		child.setAttribute("Id","3");
		
		child.setAttribute("Order","10");
		
		child.setAttribute("Displayable","TRUE");
		
		child.setAttribute("DisplayCheck","TRUE");
		
		child.setAttribute("AllowUnCheck","FALSE");
		
		// Completed is TRUE for exactly the buttons that get a CompletionDate element, Ids 3 to 5.
		child.setAttribute("Completed","TRUE");		
		
		grandchild = new Element("Label", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Button one");
		
		child.addContent(grandchild);
		
		grandchild = new Element("ToolTip", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Press me");
		
		child.addContent(grandchild);
		
		grandchild = new Element("Description", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Completion date, display checkbox, can not be unchecked");
		
		child.addContent(grandchild);
		
		// The date is written as decimal milliseconds since the epoch, for example 1000 for one
		// second after it. It is taken separately for each button, so the three values can differ.
		grandchild = new Element("CompletionDate", Namespace.NO_NAMESPACE);
		
		// completion date is the current time
		grandchild.addContent(Long.toString((new Date()).getTime()));
		
		child.addContent(grandchild);
		
		localRoot.addContent(child);
	}
	
	/**
	 * Button Id 4: like Id 3, but AllowUnCheck is TRUE.
	 */
	private static void addCoachButtonTwo(Element localRoot)
	{
		Element child = null;
		Element grandchild = null;
		
		child = new Element("Button", Namespace.NO_NAMESPACE);
		
		child.setAttribute("Id","4");
		
		child.setAttribute("Order","20");
		
		child.setAttribute("Displayable","TRUE");
		
		child.setAttribute("DisplayCheck","TRUE");
		
		child.setAttribute("AllowUnCheck","TRUE");
		
		child.setAttribute("Completed","TRUE");		
		
		grandchild = new Element("Label", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Button two");
		
		child.addContent(grandchild);
		
		grandchild = new Element("ToolTip", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Press me too");
		
		child.addContent(grandchild);
		
		grandchild = new Element("Description", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Completion date, display checkbox, can be unchecked");
		
		child.addContent(grandchild);
		
		grandchild = new Element("CompletionDate", Namespace.NO_NAMESPACE);
		
		// completion date is the current time
		grandchild.addContent(Long.toString((new Date()).getTime()));
		
		child.addContent(grandchild);
		
		localRoot.addContent(child);
	}
	
	/**
	 * Button Id 5: completed with a date, but DisplayCheck and AllowUnCheck are both FALSE.
	 */
	private static void addCoachButtonThree(Element localRoot)
	{
		Element child = null;
		Element grandchild = null;
		
		child = new Element("Button", Namespace.NO_NAMESPACE);
		
		child.setAttribute("Id","5");
		
		child.setAttribute("Order","30");
		
		child.setAttribute("Displayable","TRUE");
		
		child.setAttribute("DisplayCheck","FALSE");
		
		child.setAttribute("AllowUnCheck","FALSE");
		
		child.setAttribute("Completed","TRUE");		
				
		grandchild = new Element("Label", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Button three");
		
		child.addContent(grandchild);
		
		grandchild = new Element("ToolTip", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("your message goes here");
		
		child.addContent(grandchild);
		
		grandchild = new Element("Description", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Completion date, don't display checkbox");
		
		child.addContent(grandchild);
		
		grandchild = new Element("CompletionDate", Namespace.NO_NAMESPACE);
		
		// completion date is the current time
		grandchild.addContent(Long.toString((new Date()).getTime()));
		
		child.addContent(grandchild);
		
		localRoot.addContent(child);
	}
	
	/**
	 * Button Id 6: Completed is FALSE and there is no CompletionDate child at all, rather than an
	 * empty one; otherwise it is like Id 3.
	 */
	private static void addCoachButtonFour(Element localRoot)
	{
		Element child = null;
		Element grandchild = null;
		
		child = new Element("Button", Namespace.NO_NAMESPACE);
		
		child.setAttribute("Id","6");
		
		child.setAttribute("Order","40");
		
		child.setAttribute("Displayable","TRUE");
		
		child.setAttribute("DisplayCheck","TRUE");
		
		child.setAttribute("AllowUnCheck","FALSE");
		
		child.setAttribute("Completed","FALSE");		
				
		grandchild = new Element("Label", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Button four");
		
		child.addContent(grandchild);
		
		grandchild = new Element("ToolTip", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Press me too");
		
		child.addContent(grandchild);
		
		grandchild = new Element("Description", Namespace.NO_NAMESPACE);
		
		// The same text as BuildCoach's fourth coach button.
		grandchild.addContent("No completion date, display checkbox, can not be unchecked");
		
		child.addContent(grandchild);
		
		localRoot.addContent(child);
	}

	/**
	 * Button Id 7: no completion date, checkbox shown and can be unchecked.
	 */
	private static void addCoachButtonFive(Element localRoot)
	{
		Element child = null;
		Element grandchild = null;
		
		child = new Element("Button", Namespace.NO_NAMESPACE);
		
		child.setAttribute("Id","7");
		
		child.setAttribute("Order","50");
		
		child.setAttribute("Displayable","TRUE");
		
		child.setAttribute("DisplayCheck","TRUE");
		
		child.setAttribute("AllowUnCheck","TRUE");
		
		child.setAttribute("Completed","FALSE");		
				
		grandchild = new Element("Label", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Button five");
		
		child.addContent(grandchild);
		
		grandchild = new Element("ToolTip", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Press me too");
		
		child.addContent(grandchild);
		
		grandchild = new Element("Description", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("No completion date, display checkbox, can be unchecked");
		
		child.addContent(grandchild);
		
		localRoot.addContent(child);
	}
	
	/**
	 * Button Id 8: every flag except Displayable is FALSE, and there is no CompletionDate.
	 */
	private static void addCoachButtonSix(Element localRoot)
	{
		Element child = null;
		Element grandchild = null;
		
		child = new Element("Button", Namespace.NO_NAMESPACE);
		
		child.setAttribute("Id","8");
		
		child.setAttribute("Order","60");
		
		child.setAttribute("Displayable","TRUE");
		
		child.setAttribute("DisplayCheck","FALSE");
		
		child.setAttribute("AllowUnCheck","FALSE");
		
		child.setAttribute("Completed","FALSE");		
				
		grandchild = new Element("Label", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Button six");
		
		child.addContent(grandchild);
		
		grandchild = new Element("ToolTip", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("Press me also");
		
		child.addContent(grandchild);
		
		grandchild = new Element("Description", Namespace.NO_NAMESPACE);
		
		grandchild.addContent("No completion date, don't display checkbox");
		
		child.addContent(grandchild);
		
		// Appended last, so it is the final Button under CoachButtons.
		localRoot.addContent(child);
	}
}
