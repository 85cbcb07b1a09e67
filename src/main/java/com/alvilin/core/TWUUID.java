package com.alvilin.core;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.UUID;

/**
  * RFC 4122 "variant 2" (Leach-Salz) UUID respresentation. Not GUID as in DCE UUID.
  */
public final class TWUUID implements Serializable, Comparable<TWUUID> {

	private static final long serialVersionUID = 39227699276623176L;

	private final long msb;
	private final long lsb;

	///
	/// static methods for conversion
	///

	public static TWUUID fromString(String uuidString) {
		if (uuidString == null)
			return null;
		// breaks if any of the format chars ('-') isn't there
		if (36 != uuidString.length()
				|| '-' != uuidString.charAt(8)
				|| '-' != uuidString.charAt(13)
				|| '-' != uuidString.charAt(18)
				|| '-' != uuidString.charAt(23))
		{
			invalid(uuidString);
		}
		// The three fields are shifted to bits 63-32, 31-16 and 15-0. Adding them acts as OR
		// because they never overlap.
		long msb = (parse(uuidString,  0, 8) << 32)
		          +(parse(uuidString,  9, 4) << 16)
		          +(parse(uuidString, 14, 4));
		// lsb is the 4-digit group in bits 63-48 followed by the 12-digit group in bits 47-0.
		long lsb = (parse(uuidString, 19, 4) << 48)
		          +(parse(uuidString, 24,12));
		return new TWUUID(msb,lsb);
	}

	public static String getDBValue(TWUUID id) {
		if (id == null)
			return null;
		return id.toString();
	}

	public static TWUUID newUUID() {
		UUID u = UUID.randomUUID();
		return new TWUUID(u.getMostSignificantBits(),u.getLeastSignificantBits());
	}

	public static <T extends POType.WithUUID<T>> ID<T> newID(T type) {
		return ID.get(type, newUUID());
	}

	///
	/// general methods
	///
	private TWUUID(long msb, long lsb) {
		this.msb = msb;
		this.lsb = lsb;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		TWUUID uuid = (TWUUID) o;
		return msb == uuid.msb && lsb == uuid.lsb;
	}

	@Override
	public String toString() {
		// format: 00112233-4455-6677-8899-aabbccddeeff
		//		msb 00112233-4455-6677
		//		lsb 8899-aabbccddeeff
		return
			digits(msb>>32, 8) + '-' +// upper half
			digits(msb>>16, 4) + '-' +// first 4 digits of lower half
			digits(msb,     4) + '-' +// last  4 digits of lower half
			digits(lsb>>48, 4) + '-' +// upper 16 bits
			digits(lsb, 12);          // lower 48 bits
	}

	/**
	  * Hashcode for normal use like for java.util.Map
	  */
	@Override
	public int hashCode() {
		// Only the top 32 bits of msb are hashed. With random UUIDs these bits are already well
		// spread.
		return (int) (msb>>32);
	}

	/**
	  * Replacement for String.hashCode for database / persistence use
	  */
	public int dbHashCode() {
		return hashCode();
	}

	private static long parse(String id, int pos, int digits) {
		long rc = 0;
		for (int end = pos + digits; pos < end; ++pos) {
			int v = Character.digit(id.charAt(pos), 16);
			if (v < 0) invalid(id);
			rc = (rc<<4) + v;
		}
		return rc;
	}

	private static void invalid(String id) {
		throw new IllegalArgumentException("Invalid UUID string '" + id + "'");
	}

	private static String digits(long val, int digits) {
		// A sentinel bit above the wanted digits keeps leading zeros, and substring(1) then drops
		// it. For example, digits(0xA, 4) gives "1000a", then "000a".
		long hi = 1L << (digits*4);
		return Long.toHexString(hi | (val & (hi-1))).substring(1);
	}

	@Override
	public int compareTo(TWUUID o) {
		// This is a signed long comparison, so IDs whose high bit is set sort before the others.
		if ( msb < o.msb ) {
			return -1;
		} else if(msb > o.msb ) {
			return 1;
		} else if(lsb < o.lsb) {
			return -1;
		} else if(lsb > o.lsb) {
			return 1;
		}
		return 0;
	}
	
	   /**
     * Compares the bits directly, without class or null checks.
     * @param other TWUUID object to be compared
     * @return boolean true if two UUID are equal else return false
     */
    public boolean fastEquals(TWUUID other){
        // This throws NullPointerException when other is null.
        return (other.msb == this.msb) && (other.lsb == this.lsb);
    }
    
    public static final String DUMMY_UUID = "46ab33d6-3cf8-4cd3-bb72-8258fbc340c6";	
}
