/*
 * Builds a fixed in-memory Coach for testing button rendering: id 1, a title, two special buttons
 * and six coach buttons. Its values match those BuildDom.dom() writes as XML, with each routing
 * sequence equal to the Id attribute there.
 */
package com.alvilin.servlet;

import com.alvilin.data.Button;
import com.alvilin.data.Coach;
import com.alvilin.data.CoachButton;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Builds a sample coach with standard buttons and coach buttons.
 */
public class BuildCoach
{
	public static Coach coach()
	{
		Coach c = new Coach();
		Button b = null;
		CoachButton cb = null;
		Button[] standardButtons;
		CoachButton[] buttons;
		
		c.setId(1);
		c.setTitle("Testing different sorts of buttons");
		
		String[] images = {"one.gif", "two.gif", "three.gif" };
		String[] text = {"first text block", "second text block" };
		
		b = null;
		
		// StandardButtons:
		standardButtons = new Button[2];
		
		b = new Button();
		
		// Routing sequences run from 1 to 8 across all eight buttons, so no two buttons share one.
		b.setRoutingSeq(BigDecimal.valueOf(1l));
		b.setDisplayOrder(93);
		b.setIsDisplayable(true);
		b.setLabel("Stop");
		b.setToolTip("Stop the process");

		standardButtons[0] = b;
		
		b = new Button();
		
		b.setRoutingSeq(BigDecimal.valueOf(2l));
		b.setDisplayOrder(95);
		b.setIsDisplayable(true);
		b.setLabel("Postpone");
		b.setToolTip("Postpone the process");
		
		standardButtons[1] = b;
		
		c.setSpecialButtons(standardButtons);
		
		cb = null;
		
		// The six coach buttons cover three combinations of displayCheck and allowUnCheck, each
		// once with a completion date and once without; display order goes from 10 to 60 in steps
		// of 10.
		buttons = new CoachButton[6];
		
		cb = new CoachButton();
		
		cb.setRoutingSeq(BigDecimal.valueOf(3l));
		cb.setDisplayOrder(10);
		cb.setIsDisplayable(true);
		cb.setLabel("Button one");
		cb.setToolTip("Press me");
		cb.setDisplayCheck(true);
		cb.setAllowUnCheck(false);
		cb.setDescription("Completion date, display checkbox, can not be unchecked");
		// Each dated button takes the current time when its Date is created, so the three dates
		// can differ by a few milliseconds.
		cb.setDateCompleted(new Date());
		
		buttons[0] = cb;
		
		cb = new CoachButton();
		
		cb.setRoutingSeq(BigDecimal.valueOf(4l));
		cb.setDisplayOrder(20);
		cb.setIsDisplayable(true);
		cb.setLabel("Button two");
		cb.setToolTip("Press me too");
		cb.setDisplayCheck(true);
		cb.setAllowUnCheck(true);
		cb.setDescription("Completion date, display checkbox, can be unchecked");
		cb.setDateCompleted(new Date());
		
		buttons[1] = cb;
		
		cb = new CoachButton();
		
		cb.setRoutingSeq(BigDecimal.valueOf(5l));
		cb.setDisplayOrder(30);
		cb.setIsDisplayable(true);
		cb.setLabel("Button three");
		cb.setToolTip("your message goes here");
		cb.setDisplayCheck(false);
		cb.setAllowUnCheck(false);
		cb.setDescription("Completion date, don't display checkbox");
		cb.setDateCompleted(new Date());
		
		buttons[2] = cb;
		
		cb = new CoachButton();
		
		cb.setRoutingSeq(BigDecimal.valueOf(6l));
		cb.setDisplayOrder(40);
		cb.setIsDisplayable(true);
		cb.setLabel("Button four");
		cb.setToolTip("Press me too");
		cb.setDisplayCheck(true);
		cb.setAllowUnCheck(false);
		cb.setDescription("No completion date, display checkbox, can not be unchecked");
		// Buttons four to six get a null completion date, the case their descriptions call no
		// completion date.
		cb.setDateCompleted(null);
		
		buttons[3] = cb;

		cb = new CoachButton();
		
		cb.setRoutingSeq(BigDecimal.valueOf(7l));
		cb.setDisplayOrder(50);
		cb.setIsDisplayable(true);
		cb.setLabel("Button five");
		cb.setToolTip("Press me too");
		cb.setDisplayCheck(true);
		cb.setAllowUnCheck(true);
		cb.setDescription("No completion date, display checkbox, can be unchecked");
		cb.setDateCompleted(null);
		
		buttons[4] = cb;
		
		cb = new CoachButton();
		
		cb.setRoutingSeq(BigDecimal.valueOf(8l));
		cb.setDisplayOrder(60);
		cb.setIsDisplayable(true);
		cb.setLabel("Button six");
		cb.setToolTip("Press me also");
		cb.setDisplayCheck(false);
		cb.setAllowUnCheck(false);
		cb.setDescription("No completion date, don't display checkbox");
		cb.setDateCompleted(null);
		
		buttons[5] = cb;
		
		// The array order here is the order of the coach's buttons, and it matches the rising
		// display order.
		c.setCoachButtons(buttons);
		
		return c;
	}
}
