package com.alvilin.server.core;

import com.alvilin.core.TWUUID;

import java.util.List;

/**
 * Immutable-looking key over an ordered list of UUIDs. The hash is computed once at construction,
 * and equality is element-by-element in order, so the same UUIDs in a different order form a
 * different key.
 */
public class UUIDListKey {

  private final TWUUID[] uuids;
  private final int hashCode;

  private UUIDListKey(TWUUID[] uuids, int hashCodeA) {
    this.uuids = uuids;
    this.hashCode = hashCodeA;
  }

  public static UUIDListKey get(List<TWUUID> arrays) {
    int hashCodeA = 0;
    TWUUID[] uuids = new TWUUID[arrays.size()];
    // Iterating from the end makes the last element the most significant term of the hash. For [a,
    // b] the hash is hash(b)*31 + hash(a). A null element throws NullPointerException here.
    for (int i = arrays.size() - 1; i >= 0; i--) {
      TWUUID arr = arrays.get(i);
      uuids[i] = arr;
      hashCodeA = hashCodeA * 31 + arr.hashCode();
    }
    // all of these arrays are mutable, and we could recursively create a
    // tuple for them, or clone them, but doesn't seem worth it
    return new UUIDListKey(uuids, hashCodeA);
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof UUIDListKey))
      return false;
    final TWUUID[] that = ((UUIDListKey) o).uuids;
    if (uuids.length != that.length)
      return false;
    for (int i = 0; i < uuids.length; i++) {
      // Compares with fastEquals rather than equals, which assumes no element is null.
      if (!uuids[i].fastEquals(that[i]))
        return false;
    }
    return true;
  }

}
