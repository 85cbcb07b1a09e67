package com.alvilin.data.analysis.datasets.compressed;

import com.gartaro.langutil.collections.primitive.ObjectIntHashMap;

/**
 * Growable dictionary using a hash map for fast reverse encoding of String objects
 */
public class OutputStringDictionary extends OutputDictionary {

  private ObjectIntHashMap<String> map = new ObjectIntHashMap<String>();

  public OutputStringDictionary(String name) {
    super(name);
  }

  protected void clear() {
    map.clear();
  }

  /**
   * Encodes the String value to the specified output
   *
   * @param output the output to write encoded value to
   * @param value the String value to encode
   */
  public void write(BitOutput output, String value) {
    // Null and "" share one dictionary entry, so a reader gets "" back where null was written.
    if (value == null) value = ""; // treat empty strings and null as equivalent
    // A result of 0 means the string is unseen, because stored indices start at 1.
    int idx = map.get(value);
    if (idx != 0) { // do we already have this value?
      hit();
      // yes, then encode the index of this value that was previously emitted,
      // minus 1 (since indices start at 1 to reserve 0 for "missing")
      output.write(idx - 1, getBitLength());
    } else { // don't have this one yet
      // The escape index is written before add() and put(), so it equals the count before this
      // string. A reader sees an index one past the end and must then read the literal string that
      // follows.
      miss();
      // write an index beyond end of dictionary, which indicates the
      // value is new and has not been emitted yet
      output.write(map.size(), getBitLength());
      // add to end of dictionary
      add();
      // and add to map, set to 1-based index
      map.put(value, getSize());
      // write value itself
      output.writeString(value);
    }
  }
}
