/*
 * Storage contract for the bit streams: BitOutput writes through getWriter, and BitInput refills
 * from a Reader bounded by size minus pos.
 */
package com.alvilin.data.analysis.datasets.compressed;

public interface ByteStore
{
  Writer getWriter();
  Reader newReader();
  int size();
  void free();

  public interface Writer
  {
    void write(byte[] buffer, int offset, int length);
    void close();
  }

  public interface Reader
  {
    void seek(int pos);
    int size();
    int pos();
    int read(byte[] buffer, int offset, int length);
    void close();
  }
}
