/*
 * Orders Sequence objects by their seq number and offers helpers to pick the next free number and
 * to swap two numbers.
 */
package com.alvilin.core;

import com.alvilin.client.delegate.common.Sequence;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class SequenceComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		Sequence v1 = (Sequence) o1;
		Sequence v2 = (Sequence) o2;

		BigDecimal v1Seq = v1.getSeq();
		BigDecimal v2Seq = v2.getSeq();
		// A null seq on the first item returns 1, so items without a number sort after numbered
		// ones.
		if (v1Seq == null) {
			return 1;
		}
		else if (v2Seq == null) {
			return -1;
		}
		else {
			return v1Seq.compareTo(v2Seq);
		}
	}

	/**
	 * Returns one above the highest non-null seq, starting from zero: seqs 2, 5 and null give 6;
	 * an empty collection gives 1.
	 */
	static public BigDecimal getNextSequenceNumber(Collection sequences) {
		BigDecimal max = BigDecimal.valueOf(0);
		Iterator it = sequences.iterator();
		Sequence seq = null;
		while (it.hasNext()) {
			seq = (Sequence) it.next();
			BigDecimal seqNum = seq.getSeq();
			if (seqNum != null) {
				max = max.max(seq.getSeq());
			}
		}
		return max.add(BigDecimal.valueOf(1));
	}

	public static void switchSequences(Sequence seq1, Sequence seq2) {
		try {
			// Only integer parts are swapped, so 3.7 and 5 become 5 and 3; a null seq fails and is
			// rethrown as RuntimeException.
			BigDecimal temp1 = new BigDecimal(seq1.getSeq().toBigInteger());
			BigDecimal temp2 = new BigDecimal(seq2.getSeq().toBigInteger());
			seq1.setSeq(temp2);
			seq2.setSeq(temp1);
		}
		catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	static public SequenceComparator getInstance() {
		return new SequenceComparator();
	}

}
