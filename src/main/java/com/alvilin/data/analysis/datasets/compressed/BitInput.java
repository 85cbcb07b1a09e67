/*
 * Reads a bit-packed stream back from a ByteStore reader. Bytes are pulled in chunks of up to 4096
 * into byteBuffer, and bits are handed out most significant first through the 32-bit bitBuffer.
 * read(bits) is the primitive: readLong splits wide values into pieces, readSmallLong reads a
 * 6-bit length first, and readDouble dispatches on a 2-bit tag. Strings are byte-aligned, so their
 * bytes come straight from byteBuffer, which therefore serves as the cursor for both bit and byte
 * reads.
 */
package com.alvilin.data.analysis.datasets.compressed;

public class BitInput
{
  private final ByteStore.Reader reader;

  private byte[] byteBuffer = new byte[4096];
  private int byteCount;
  private int byteOffset;
  private int bitBuffer;
  private int bitCount;

  public BitInput(ByteStore.Reader reader)
  {
    this.reader = reader;
  }

  public int read(int bits)
  {
    while (bitCount < bits)
    {
      if (byteOffset < byteCount)
      {
        bitBuffer = (bitBuffer << 8) | (byteBuffer[byteOffset++] & 0xff);
        bitCount += 8;
        // The buffer holds at most 32 bits, and up to 7 bits can be left over, so a single read
        // may ask for at most 25 bits; readLong stays at 24.
        assert bitCount <= 32 : "attempt to read large unaligned integer";
      }
      else fill();
    }
    // This keeps the low extra bits for the next call. For example, with bitCount 10 and bits 3,
    // extra is 7, rc is the top 3 bits, and the mask (1<<7)-1 keeps the other 7.
    int extra = (bitCount - bits);
    int rc = bitBuffer >> extra;
    bitCount = extra;
    bitBuffer &= (1 << extra) - 1;
    return rc;
  }

  public void align()
  {
    assert bitCount <= 8;
    bitCount = 0;
    bitBuffer = 0;
  }

  public long readSmallLong()
  {
    // The prefix stores the bit count minus one, so the values 0..63 mean 1..64 bits.
    int length = read(6) + 1;
    return readLong(length);
  }

  public long readDuration()
  {
    return Wire.growDuration(readSmallLong());
  }

  public long readLong(int bits)
  {
    if (bits <= 24) return read(bits);
    long rc = 0;
    // A wide value is read as the top bits-48 bits, then 24, then 24. For example, 30 bits are
    // read as 6 then 24.
    if (bits > 48) {
      rc = (long)read(bits - 48) << 48;
      bits = 48;
    }
    if (bits > 24) {
      rc |= (long)read(bits - 24) << 24;
      bits = 24;
    }
    rc |= (long)read(bits);
    return rc;
  }

  private int readStringLength()
  {
    assert bitCount <= 8;
    int length;
    if (bitCount == 0) length = read(8);
    else
    {
      // An all-ones value in the leftover bits is an escape meaning that a full 8-bit length
      // follows.
      int max = (1 << bitCount) - 1;
      length = read(bitCount);
      if (length == max) length = read(8);
      bitCount = 0;
    }
    return length;
  }

  public String readString()
  {
    int length = readStringLength();
    String rc;
    // Fast path when the whole string is already buffered; otherwise the bytes are copied in
    // chunks, refilling as byteBuffer drains.
    if (length <= byteCount - byteOffset)
    {
      rc = new String(byteBuffer, byteOffset, length);
      byteOffset += length;
    }
    else
    {
      byte[] bytes = new byte[length];
      int pos = 0;
      while (length > 0)
      {
        int thisTime = Math.min(length, byteCount-byteOffset);
        if (thisTime == 0) fill();
        else
        {
          System.arraycopy(byteBuffer, byteOffset, bytes, pos, thisTime);
          pos += thisTime;
          length -= thisTime;
          byteOffset += thisTime;
        }
      }
      // This uses the default charset, matching getBytes in BitOutput.writeString.
      rc = new String(bytes);
    }
    return rc;
  }

  public double readDouble()
  {
    int type = read(2);
    switch (type)
    {
    case 0:
      return 0;
    case 1:
      return 1;
    case 2:
      return Double.valueOf(readString());
    default:
      return Double.longBitsToDouble(readLong(64));
    }
  }

  public void skipString()
  {
    int length = readStringLength();
    skip(length);
  }

  public void skip(int bytes)
  {
    if (bytes <= byteCount - byteOffset) byteOffset += bytes;
    else while (bytes > 0)
    {
      int thisTime = Math.min(bytes, byteCount-byteOffset);
      if (thisTime == 0) fill();
      else
      {
        bytes -= thisTime;
        byteOffset += thisTime;
      }
    }
  }

  private void fill()
  {
    byteOffset = 0;
    // A refill is bounded by the reader's remaining size, so reading past the end throws instead
    // of looping. byteOffset is reset because the old bytes are discarded.
    int toRead = Math.min(byteBuffer.length, reader.size() - reader.pos());
    if (toRead == 0) throw new IllegalStateException("Attempt to read off end of stream");
    byteCount = reader.read(byteBuffer, 0, toRead);
  }
}
