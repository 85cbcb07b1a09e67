/*
 * String dictionary backed by a fixed array. A code below getSize returns a known entry. Otherwise
 * the inline string is skipped, add is called, and the entry at the new getSize index is returned,
 * which must stay below max.
 */
package com.alvilin.data.analysis.datasets.compressed;

public class CachedInputStringDictionary extends InputStringDictionary
{
  private String[] entries;
  private int max;

  public CachedInputStringDictionary(String[] entries, int max)
  {
    this.entries = entries;
    this.max = max;
  }

  @Override
  protected void clear()
  {
    throw new UnsupportedOperationException("may not be cleared");
  }

  @Override
  public String read(BitInput input)
  {
    int index = input.read(getBitLength());
    if (index < getSize()) return entries[index];
    input.skipString();
    add();
    index = getSize();
    if (index >= max) throw new IllegalStateException("Attempt to read beyond end of cached dictionary");
    return entries[index];
  }
}
