package com.alvilin.data.analysis.datasets.compressed;

import com.gartaro.langutil.collections.primitive.LongIntHashMap;

/**
 * Growable dictionary using a hash map for fast reverse encoding using longs
 */
public class OutputLongDictionary extends OutputDictionary {

  private LongIntHashMap map = new LongIntHashMap();

  public OutputLongDictionary(String name) {
    super(name);
  }

  protected void clear() {
    map.clear();
  }

  /**
   * Encodes the long value to the specified output
   *
   * @param output the output to write encoded value to
   * @param value  the long value to encode
   */
  public void write(BitOutput output, long value) {
    // The map returns 0 for an absent key, so stored indices are 1-based and 0 never names an
    // entry.
    int idx = map.get(value);
    if (idx != 0) { // do we already have this value?
      hit();
      // yes, then encode the index of this value that was previously emitted,
      // minus 1 (since indices start at 1 to reserve 0 for "missing")
      output.write(idx - 1, getBitLength());
    } else { // don't have this one yet
      // The escape index is written before add() and put(), so it reflects the entry count before
      // this value. With 3 entries known, a new value writes index 3, one past the last valid
      // index 2, followed by the raw value.
      miss();
      // write an index beyond end of dictionary, which indicates the
      // value is new and has not been emitted yet
      output.write(map.size(), getBitLength());
      // add to end of dictionary
      add();
      // and add to map, set to 1-based index
      map.put(value, getSize());
      // write value itself
      output.writeSmallLong(value);
    }
  }
}
