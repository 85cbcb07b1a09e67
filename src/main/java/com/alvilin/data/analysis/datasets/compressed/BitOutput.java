/*
 * Packs values most significant bit first into the 32-bit bitBuffer and moves each completed byte
 * into a 4096-byte buffer, which flush hands to the ByteStore writer. The order of writes defines
 * the format that BitInput reads back call for call. Wide longs are split into pieces of at most
 * 24 bits, doubles carry a 2-bit tag, and strings put their length in the rest of the current byte
 * before appending raw bytes. close must run last to pad the partial byte and flush.
 */
package com.alvilin.data.analysis.datasets.compressed;

import java.math.BigDecimal;

public class BitOutput
{
  private ByteStore.Writer writer;

  private final byte[] byteBuffer = new byte[4096];
  private int byteCount;
  private int bitBuffer;
  private int bitCount;
  private int bufferBase;

  public BitOutput(ByteStore store)
  {
    writer = store.getWriter();
  }

  public void write(int value, int bits)
  {
    bitBuffer = (bitBuffer << bits) | value;
    bitCount += bits;
    // Fewer than 8 bits are ever left pending, so one call can take up to 25 bits; wider values go
    // through write(long, int).
    if (bitCount > 32) throw new IllegalArgumentException("overflow bit buffer");
    while (bitCount >= 8)
    {
      bitCount -= 8;
      if (byteCount == byteBuffer.length) flush();
      byteBuffer[byteCount++] = (byte)(bitBuffer >>> bitCount);
      bitBuffer &= (1 << bitCount) - 1;
    }
  }

  public void write(long value, int bits)
  {
    if (bits > 48)
    {
      write((int)(value >>> 48), bits - 48);
      value &= 0xffffffffffffL;
      bits = 48;
    }
    if (bits > 24)
    {
      write((int)(value >>> 24), bits - 24);
      value &= 0xffffffL;
      bits = 24;
    }
    write((int)value, bits);
  }

  public void writeSmallLong(long value)
  {
    if (value < 0) throw new IllegalStateException("Negative small long");
    int bits;
    // Zero still needs one bit. For example, 5 needs 3 bits, so the 6-bit prefix is 2, followed by
    // 101.
    if (value == 0) bits = 1;
    else bits = 64 - Long.numberOfLeadingZeros(value);
    write(bits - 1, 6);
    write(value, bits);
  }

  public void writeDuration(long value)
  {
    writeSmallLong(Wire.shrinkDuration(value));
  }

  public void write(BigDecimal value)
  {
    write(value.doubleValue());
  }

  /*
   * Writes a 2-bit type tag: 0 and 1 are stored by the tag alone, values whose
   * text form is short are stored as a string, everything else as the raw
   * 64-bit representation.
   */
  public void write(double value)
  {
    if (value == 0.0) write(0, 2);
    else if (value == 1.0) write(1, 2);
    else
    {
      String s = String.valueOf(value);
      // Dropping ".0" lets whole numbers such as 2.0 fit as the string "2"; only text of at most 5
      // characters goes out as a string.
      if (s.endsWith(".0")) s = s.substring(0, s.length()-2);
      if (s.length() < 6)
      {
        write(2, 2);
        writeString(s);
      }
      else
      {
        write(3, 2);
        write(Double.doubleToLongBits(value), 64);
      }
    }
  }

  public void writeString(String value)
  {
    byte[] bytes = value.getBytes();
    int length = bytes.length;
    // The length uses the bits left in the current byte, and all ones is reserved as the escape
    // for an 8-bit length. For example, with 5 bits pending, 3 remain, max is 7, and lengths 0..6
    // fit inline.
    int max = (1 << (8 - bitCount)) - 1;
    if (length < max) write(length, 8 - bitCount);
    else
    {
      if (bitCount != 0) write(max, 8 - bitCount);
      if (length >= 256) throw new IllegalArgumentException("String '" + value + "' is too long");
      write(length, 8);
    }
    for (int i = 0; i < length; i++)
    {
      if (byteCount == byteBuffer.length) flush();
      byteBuffer[byteCount++] = bytes[i];
    }
  }

  public int align()
  {
    if (bitCount != 0) write(0, 8 - bitCount);
    // bufferBase counts flushed bytes, which is exact because flush runs only on a full buffer
    // before close. The result is the stream offset of the next byte.
    return bufferBase + byteCount;
  }

  public void close()
  {
    align();
    if (byteCount != 0) flush();
  }

  private void flush()
  {
    writer.write(byteBuffer, 0, byteCount);
    bufferBase += byteBuffer.length;
    byteCount = 0;
  }
}
