/*
 * Models weekly time periods as a doubly linked list of nodes, each holding a weekday and start
 * and end times written as four-digit strings such as "0930", ordered by day from mon to sun and
 * then by time. The constructor splits a period that passes midnight into two linked nodes. add
 * folds every node of another list into this one, using getLeftPart and getRightPart to find the
 * neighbours on each side and the merged bounds, and returns the new head. locate uses the same
 * two searches to find which node holds a time or which two nodes surround it.
 */
package com.alvilin.client.calendar;

import com.gartaro.langutil.collections.Pair;

public class PeriodNode implements Comparable<PeriodNode>
{
   /**
    * Times are parsed with Integer.parseInt, so "0930" compares as 930 and "2359" as 2359;
    * ordering is numeric.
    */
   private String start;
   private String end;
   /**
    * Three-letter weekday name; incrementWeekday and the same-day checks in the linking methods
    * match it exactly, while compareDay ignores case.
    */
   private String day;
   private PeriodNode nextPeriod;
   private PeriodNode previousPeriod;
   /**
    * Last node of the list; add sets it only on the head it returns, and the single-period
    * constructor sets it to the node itself.
    */
   private PeriodNode endNode;
   /**
    * When true, add discards this node and returns its argument, so an empty placeholder can start
    * a list.
    */
   private boolean empty = false;

   public PeriodNode()
   {
   }

   /**
    * If end < start, the period runs into the next day and is split into two linked nodes.
    */
   public PeriodNode(String start, String end, String day)
   {
      int startInt = Integer.parseInt(start);
      int endInt = Integer.parseInt(end);

      // Example: "2200" to "0200" on "tue" gives tue 2200-2359 followed by wed 0000-0200; on "sun"
      // it gives mon 0000-0200 followed by sun 2200-2359, because mon sorts first in compareDay.
      if (endInt < startInt)
      {
         String newEnd = "2359";
         String newstart = "0000";

         // A period starting on "sun" wraps to "mon", which sorts first, so the "mon" piece leads.
         boolean wraps = "sun".equals(day);
         this.start = wraps ? newstart : start;//work period - leads in day order
         this.end = wraps ? end : newEnd;
         this.day = wraps ? incrementWeekday(day) : day;

         PeriodNode nextDay = new PeriodNode();//this one follows in day order
         nextDay.start = wraps ? start : newstart;
         nextDay.end = wraps ? newEnd : end;
         nextDay.day = wraps ? day : incrementWeekday(day);

         // The two pieces are on different days, so setNextPeriod links them rather than merging;
         // endNode stays unset on this path.
         setNextPeriod(nextDay);
      }
      else
      {
         // This is equal to something like [9:00-11:00].
         this.start = start;
         this.end = end;
         this.day = day;

         endNode = this;
      }
   }

   public PeriodNode getNextPeriod()
   {
      return nextPeriod;
   }

   public void setNextPeriod(PeriodNode nextPeriod)
   {
      // A successor whose start equals this node's end on the same day is absorbed: this takes its
      // end and links to its successor, recursing so a run of touching nodes collapses. Example:
      // mon 0900-1100 then mon 1100-1200 becomes mon 0900-1200.
      if (nextPeriod != null)
      {
         if (nextPeriod.getStart().equals(this.getEnd()) && day.equals(nextPeriod.getDay()))
         {
            this.end = nextPeriod.end;//merge them together
            setNextPeriod(nextPeriod.nextPeriod);
         }
         else
         {
            int comp = this.compareTo(nextPeriod);
            assert comp <= 0 : "PeriodNode violation: a node can only be followed by a node with a same or higher day";

            // Links are set on both sides; passing null clears only this side, leaving the old
            // successor's previousPeriod as it was.
            this.nextPeriod = nextPeriod;
            this.nextPeriod.previousPeriod = this;
         }

      }
      else
         this.nextPeriod = null;
   }

   public PeriodNode getPreviousPeriod()
   {

      return previousPeriod;
   }

   public void setPreviousPeriod(PeriodNode previousPeriod)
   {
      if (previousPeriod != null)
      {
         // On a touching predecessor this node only takes its start; previousPeriod and the
         // predecessor's links are left as they were.
         if (this.getStart().equals(previousPeriod.getEnd()) && day.equals(previousPeriod.getDay()))
            this.start = previousPeriod.getStart();//merge them together
         else
         {
            int comp = this.compareTo(previousPeriod);
            assert comp >= 0 : "PeriodNode violation: a node can only be followed by a node with a same or higher day";

            this.previousPeriod = previousPeriod;
            this.previousPeriod.nextPeriod = this;
         }

      }
      else
         this.previousPeriod = null;
   }

   public String getStart()
   {
      return start;
   }

   public String getEnd()
   {
      return end;
   }

   public String getDay()
   {
      return day;
   }

   public void setStart(String start)
   {
      this.start = start;
      if (end != null)
      {
         int intStart = Integer.parseInt(start);
         int intEnd = Integer.parseInt(end);
         // The check runs only with assertions enabled and accepts a start equal to the end.
         assert intStart - intEnd <= 0 : "PeriodNode violation : start < end";
      }
   }

   public void setEnd(String end)
   {
      this.end = end;
      if (start != null)
      {
         int intEnd = Integer.parseInt(end);
         int intStart = Integer.parseInt(start);
         assert intStart - intEnd <= 0 : "PeriodNode violation : start < end";
      }
   }

   public void setDay(String day)
   {
      this.day = day;
   }

   public boolean isEmpty()
   {
      return empty;
   }

   public void setEmpty(boolean empty)
   {
      this.empty = empty;
   }

   /**
    * only allow add when two nodes should not be combined together
    * return 0 only if start = o.start && end = o.end && day = o.day
    * a node can not overlap another one
    */
   public int compareTo(PeriodNode o)
   {
      if (o == null)
         throw new NullPointerException("compare to a null PeriodNode");

      // Day decides first; times are compared only within the same day, so any tue node sorts
      // after every mon node.
      int comp = compareDay(this.day, o.day);
      int thisStartTime;
      int thisEndTime;
      int otherStartTime;
      int otherEndTime;
      if (comp == 0)
      {
         if (this.start.equalsIgnoreCase(o.start) && this.end.equalsIgnoreCase(o.end))
            return 0;
         else
         {
            thisStartTime = Integer.parseInt(this.start);
            thisEndTime = Integer.parseInt(this.end);
            otherStartTime = Integer.parseInt(o.start);
            otherEndTime = Integer.parseInt(o.end);

            assert (thisStartTime < thisEndTime && thisEndTime < otherStartTime && otherStartTime < otherEndTime) || (otherStartTime < otherEndTime && otherEndTime < thisStartTime && thisStartTime < thisEndTime) : "PeriodNode violation: only compare non-overlapped period node";

            // Example: mon 0900-1100 against mon 1200-1300 gives -1 and the reverse gives 1;
            // overlapping periods reach here only with assertions off, ordered by this end against
            // the other start.
            if (thisEndTime < otherStartTime)
               return -1;
            else
               return 1;
         }
      }
      else if (comp < 0)
         return -1;
      else
         return 1;
   }

   public static int compareDay(String day1, String day2)
   {
      day1 = day1.toLowerCase();
      day2 = day2.toLowerCase();

      String week = "mon,tue,wed,thu,fri,sat,sun";
      // indexOf gives 0 for mon, 4 for tue and so on up to 24 for sun, so the difference keeps day
      // order: compareDay("Tue", "mon") is 4. A name not found throws RuntimeException.
      int pos1 = week.indexOf(day1);
      int pos2 = week.indexOf(day2);

      if (pos1 >= 0 && pos2 >= 0)
         return pos1 - pos2;
      else
         throw new RuntimeException("invalid day: " + day1 + " " + day2);
   }

   public static String incrementWeekday(String day)
   {
      // Matches lowercase names only; "sun" and any other string, including "Tue", give "mon".
      if ("mon".equals(day))
         return "tue";
      if ("tue".equals(day))
         return "wed";
      if ("wed".equals(day))
         return "thu";
      if ("thu".equals(day))
         return "fri";
      if ("fri".equals(day))
         return "sat";
      if ("sat".equals(day))
         return "sun";
      return "mon";
   }

   /**
    * This method is only correct when this PeriodNode contains only one PeriodNode.
    */
   public void simpleAdd(PeriodNode o)
   {
      // A null node or one whose start equals its end adds nothing. The day of o is never checked,
      // so both are treated as the same day.
      if (o == null || o.end.equalsIgnoreCase(o.start))
         return;

      int thisStartTime = Integer.parseInt(this.start);
      int thisEndTime = Integer.parseInt(this.end);
      int otherStartTime = Integer.parseInt(o.start);
      int otherEndTime = Integer.parseInt(o.end);

      // this      0 0 0 0 0 0 1 1 1 1 ?? ?? ?
      // other     1 1 1 1 1 1 0 0 0 0 ?? ?? ?
      //              ===>
      // this      0 0 0 0 0 0 1 1 1 1 ?? ?? ?
      // other     . . . . . . 1 1 1 1 ?? ?? ?
      if (thisStartTime < thisEndTime && thisEndTime < otherStartTime && otherStartTime < otherEndTime)
         this.setNextPeriod(o);//just link the nodes in this case

         // this      1 1 1 1 0 0 0 0 0 0 ?? ?? ?
         // other     ? ? ? ? 1 1 1 1 1 1 ?? ?? ?
         //              ===>
         // this      1 1 1 1 . . . . . . ?? ?? ?
         // other     ? ? ? ? 1 1 1 1 1 1 ?? ?? ?
      else if (otherStartTime < otherEndTime && otherEndTime < thisStartTime && thisStartTime < thisEndTime)
         this.setPreviousPeriod(o);

         // this      2 2 2 2 1 1 1 1 1 1 ?? ?? ?
         // other     ? ? ? ? ? ? 0 0 0 0 ?? ?? ?
         //              ===>
         // this      2 2 2 2 . . 1 1 1 1 ?? ?? ?
         // other     ? ? ? ? ? ? . . . . ?? ?? ?
      else
      {
         // Overlapping or touching periods merge into their union: this 0900-1100 with o 1000-1300
         // becomes 0900-1300, and 0900-1100 with 1100-1200 becomes 0900-1200.
         this.end = thisEndTime > otherEndTime ? this.end : o.end;
         this.start = thisStartTime < otherStartTime ? this.start : o.start;
      }
   }

   public PeriodNode add(final PeriodNode node)
   {
      if (empty)
         return node;

      PeriodNode res = this;

      // get the working period
      for (PeriodNode cur = node; cur != null; cur = cur.getNextPeriod())
      {
         // get node and middle bit on left
         Pair<PeriodNode, String> leftPair = res.getLeftPart(cur.getStart(), cur.getDay());
         // leftPart is the node that will precede the inserted period, or null when it becomes the
         // head; startMiddlePart is cur's start, or the start of an existing node that already
         // covers it.
         PeriodNode leftPart = leftPair.getFirst();
         String startMiddlePart = leftPair.getSecond();

         // get node and middle bit on right
         Pair<PeriodNode, String> rightPair = res.getRightPart(cur.getEnd(), cur.getDay());
         String endMiddlePart = rightPair.getSecond();
         // rightPart is the node that will follow, or null; endMiddlePart is cur's end, or the end
         // of a node covering it. Nodes between leftPart and rightPart drop out of the list
         // through the relinking below.
         PeriodNode rightPart = rightPair.getFirst();

         // middle part
         PeriodNode middle = new PeriodNode(startMiddlePart, endMiddlePart, cur.day);

         // set new links
         middle.setPreviousPeriod(leftPart);
         // Example: list mon 0900-1100, mon 1400-1600 plus mon 1000-1500 gives leftPart null with
         // "0900" and rightPart null with "1600", so the whole list becomes one node, mon
         // 0900-1600.
         middle.setNextPeriod(rightPart);

         // set left and right nodes...
         res = leftPart == null ? middle : leftPart;

         // move res back to the head of the list
         while (res.getPreviousPeriod() != null)
            res = res.getPreviousPeriod();
      }

      // set the end node: scroll to the end of the list
      PeriodNode tmpEndNode = res;
      // The walk starts from the head found after the last node of the argument, and only that
      // head receives endNode.
      while (tmpEndNode != null && tmpEndNode.getNextPeriod() != null)
         tmpEndNode = tmpEndNode.getNextPeriod();

      res.endNode = tmpEndNode;
      return res;
   }

   /**
    * a node in the left part should meet either
    * 1. day < inputDay
    * 2. node is in the date of the inputDay && and currentNode.getEnd() <= inputDate
    */
   public Pair<PeriodNode, String> getLeftPart(String start, String day)
   {
      String currentStart;
      String currentEnd;
      // The walk moves from this node backward or forward until it reaches the node or gap where
      // the given time on the given day falls.
      int number = Integer.parseInt(start);
      int currentStartInt;
      int currentEndInt;

      PeriodNode cur = this;
      while (true)
      {
         currentStart = cur.getStart();
         currentEnd = cur.getEnd();
         currentStartInt = Integer.parseInt(currentStart);
         currentEndInt = Integer.parseInt(currentEnd);

         int compDay = compareDay(day, cur.getDay());

         if (compDay < 0)
         {
            PeriodNode prv = cur.getPreviousPeriod();
            // Target day is earlier: stop once the previous node is missing or on an earlier day,
            // returning it as the left neighbour.
            if (prv == null || compareDay(prv.getDay(), day) < 0)
               return new Pair<PeriodNode, String>(prv, start);
            else
               cur = prv;
         }
         else if (compDay > 0)
         {
            PeriodNode nxt = cur.getNextPeriod();
            // Target day is later: cur is the last node before it once the next node is missing or
            // on a later day.
            if (nxt == null || compareDay(day, nxt.getDay()) < 0)
               return new Pair<PeriodNode, String>(cur, start);
            else
               cur = nxt;
         }
         else //when getting to the same day
         {
            // if the input date is before the current node's start time, go to the previous node
            if (number < currentStartInt)
            {
               PeriodNode prv = cur.getPreviousPeriod();
               // A predecessor ending at or before the time is the left neighbour; ending exactly
               // at the time leaves the new period touching it.
               if (prv == null || compareDay(prv.getDay(), day) < 0 || number >= Integer.parseInt(prv.end))
                  return new Pair<PeriodNode, String>(prv, start);
               else
                  cur = prv;
            }
            // node contains the input time, return cur.getPreviousPeriod() and cur.getStart()
            else if (currentStartInt <= number && number <= currentEndInt)
            {
               // The time lies inside cur, so the new period takes cur's start and cur's
               // predecessor becomes the left neighbour, letting add replace cur.
               return new Pair<PeriodNode, String>(cur.getPreviousPeriod(), cur.start);
            }
            // number > currentEndTime
            else
            {
               PeriodNode nxt = cur.getNextPeriod();
               // Example: in mon 0900-1100, mon 1400-1600, the time 1200 on mon passes 1100 and
               // stops before 1400, returning the first node with "1200".
               if (nxt == null || compareDay(day, nxt.getDay()) < 0 || number <= Integer.parseInt(nxt.start))
                  return new Pair<PeriodNode, String>(cur, start);
               else
                  cur = nxt;
            }
         }
      }
   }

   /**
    * return the node and time on the right part
    */
   public Pair<PeriodNode, String> getRightPart(String start, String day)
   {
      String currentStart;
      String currentEnd;
      // Here start is the end time of the period being placed; the result is the node that will
      // follow it and the end to use.
      int number = Integer.parseInt(start);
      int currentStartInt;
      int currentEndInt;

      PeriodNode cur = this;
      while (true)
      {
         currentStart = cur.getStart();
         currentEnd = cur.getEnd();
         currentStartInt = Integer.parseInt(currentStart);
         currentEndInt = Integer.parseInt(currentEnd);

         int compDay = compareDay(day, cur.getDay());

         if (compDay < 0)
         {
            PeriodNode prv = cur.getPreviousPeriod();
            // The target day comes before cur and before any predecessor's day, so cur is the
            // first node after it.
            if (prv == null || compareDay(prv.getDay(), day) < 0)
               return new Pair<PeriodNode, String>(cur, start);
            else
               cur = prv;
         }
         else if (compDay > 0)
         {
            PeriodNode nxt = cur.getNextPeriod();
            // Past the last node on earlier days, the follower is the next node, or null at the
            // end of the list.
            if (nxt == null || compareDay(day, nxt.getDay()) < 0)
               return new Pair<PeriodNode, String>(nxt, start);
            else
               cur = nxt;
         }
         else //when getting to the same day
         {
            // if the input date is before the current node's start time, go to the previous node
            if (number < currentStartInt)
            {
               PeriodNode prv = cur.getPreviousPeriod();
               // The time falls in the gap before cur, so cur follows the new period and the time
               // stays as its end.
               if (prv == null || compareDay(prv.getDay(), day) < 0 || number >= Integer.parseInt(prv.end))
                  return new Pair<PeriodNode, String>(cur, start);
               else
                  cur = prv;
            }
            // node contains the input time, return cur.getNextPeriod() and cur.getEnd()
            else if (currentStartInt <= number && number <= currentEndInt)
               return new Pair<PeriodNode, String>(cur.getNextPeriod(), cur.end);

            else
            {
               PeriodNode nxt = cur.getNextPeriod();
               // Example: in mon 0900-1100, mon 1400-1600, the time 1500 on mon is past 1100 and
               // after 1400, so the walk moves on; inside the second node it returns null with
               // "1600".
               if (nxt == null || compareDay(day, nxt.getDay()) < 0 || number <= Integer.parseInt(nxt.start))
                  return new Pair<PeriodNode, String>(nxt, start);
               else
                  cur = nxt;
            }
         }
      }
   }

   public boolean equals(Object o)
   {
      if (o instanceof PeriodNode)
      {
         PeriodNode per = (PeriodNode) o;
         // Matches on start, end and day ignoring case; links, endNode and the empty flag are not
         // compared.
         return per.getStart().equalsIgnoreCase(this.start) &&
            per.getEnd().equalsIgnoreCase(this.end) &&
            per.getDay().equalsIgnoreCase(this.day);
      }
      else
         return false;
   }

   /**
    * endNode is the node with only (maybe empty) previous nodes.
    */
   public PeriodNode getEndNode()
   {
      // Null on nodes from the no-arg or midnight-splitting constructor until add sets it on a
      // head.
      return endNode;
   }

   /**
    * Returns (node, null) when the time lies inside node, or the two nodes around a gap; gaps
    * before the first node or after the last wrap round the week, pairing the last node with the
    * head. Call it on the head, since it reads this node's endNode.
    */
   public Pair<PeriodNode, PeriodNode> locate(final String time, final String inputDay)
   {
      PeriodNode node = this;
      final String day = inputDay.toLowerCase();
      int tmpStart;
      int tmpEnd;

      Pair<PeriodNode, String> leftPair = node.getLeftPart(time, day);
      PeriodNode leftPart = leftPair.getFirst();

      Pair<PeriodNode, String> rightPair = node.getRightPart(time, day);
      PeriodNode rightPart = rightPair.getFirst();

      int t = Integer.parseInt(time);

      // Both searches return null only when the list has one node and that node holds the time.
      if (leftPart == null)
      {
         if (rightPart == null)
         {
            tmpStart = Integer.parseInt(node.getStart());
            tmpEnd = Integer.parseInt(node.getEnd());
            assert t >= tmpStart && t <= tmpEnd;
            return new Pair<PeriodNode, PeriodNode>(node, null);
         }
         else
         {
            // No predecessor means the time comes before the first node, so the gap runs from the
            // last node round to rightPart.
            if (rightPart.getPreviousPeriod() == null)
            {
               tmpStart = Integer.parseInt(rightPart.getEnd());
               assert t < tmpStart;
               return new Pair<PeriodNode, PeriodNode>(node.getEndNode(), rightPart);

            }
            else
            {
               // Otherwise the time lies inside the first node, whose successor getRightPart
               // returned.
               assert rightPart.getPreviousPeriod().equals(node);
               tmpStart = Integer.parseInt(rightPart.getPreviousPeriod().getStart());
               tmpEnd = Integer.parseInt(rightPart.getPreviousPeriod().getEnd());
               String tmpDay = rightPart.getPreviousPeriod().getDay();
               assert (t >= tmpStart && t <= tmpEnd) && day.equals(tmpDay);
               return new Pair<PeriodNode, PeriodNode>(rightPart.getPreviousPeriod(), null);
            }

         }
      }
      else
      {
         if (rightPart == null)
         {
            // No successor means the time is after the last node, so the gap runs from leftPart
            // round to the head.
            if (leftPart.getNextPeriod() == null)
            {
               assert t > Integer.parseInt(leftPart.getEnd());
               return new Pair<PeriodNode, PeriodNode>(leftPart, node);
            }
            else
            {
               // Otherwise the time lies inside the node after leftPart, which is the last node.
               PeriodNode location = leftPart.getNextPeriod();
               assert (t > Integer.parseInt(location.getStart()) && t > Integer.parseInt(location.getStart())) &&
                  day.equals(location.getDay());
               return new Pair<PeriodNode, PeriodNode>(leftPart.getNextPeriod(), null);
            }

         }
         else
         {
            assert rightPart.getPreviousPeriod() != null;
            tmpStart = Integer.parseInt(leftPart.getStart());
            tmpEnd = Integer.parseInt(leftPart.getEnd());
            int tmpLfEnd = tmpEnd;

            tmpStart = Integer.parseInt(rightPart.getStart());
            int tmpRtStart = tmpStart;

            assert (compareDay(leftPart.getDay(), day) < 0 || t > tmpLfEnd) &&
               (compareDay(day, rightPart.getDay()) < 0 || t < tmpRtStart);
            // Adjacent neighbours mean the time sits in the gap between them; otherwise the single
            // node between them contains it.
            if (rightPart.getPreviousPeriod().equals(leftPart))
               return new Pair<PeriodNode, PeriodNode>(leftPart, rightPart);
            else
            {
               PeriodNode location = rightPart.getPreviousPeriod();
               assert (t > Integer.parseInt(location.getStart()) && t > Integer.parseInt(location.getStart())) &&
                  day.equals(location.getDay());
               return new Pair<PeriodNode, PeriodNode>(rightPart.getPreviousPeriod(), null);
            }
         }
      }
   }
}
