/*
 * Stores the bytes from a single writer in a doubling in-memory array and, once that array would
 * have to exceed the configured maximum, appends all later bytes to a temporary file. Logical
 * offsets run through the memory bytes first and then continue into the file, so a read that
 * crosses the boundary is split between the two. Creating a reader closes the writer, which fixes
 * the content while it is read. free() releases the writer, the readers, the file handle and the
 * temp file.
 */
package com.alvilin.data.analysis.datasets.compressed;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.data.analysis.datasets.TimelineIOException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A byte store that keeps a certain amount of data in memory before it spills over to disk.
 * <p>
 * The maximum buffer size is configurable.
 */
public class InMemoryLimitByteStore implements ByteStore {
    public static final Logger logger = Logger.getLogger(InMemoryLimitByteStore.class);
    /**
     * The buffer starts at 1 MiB and doubles; the default maximum is 16 times that, so growth goes
     * 1, 2, 4, 8 and 16 MiB before the data spills to disk.
     */
    private static final int MIN_BUFFER_SIZE = 1024 * 1024;
    private static final int DEFAULT_MAX_BUFFER_SIZE = MIN_BUFFER_SIZE * 16;
    private WriterImpl writer;
    private List<ReaderImpl> openReaders = CollectionsFactory.newArrayList();
    private int maxBufferSize;
    private byte[] memoryBuffer = new byte[MIN_BUFFER_SIZE];
    /**
     * The number of bytes used in memoryBuffer; these always form the start of the logical
     * content.
     */
    private int memoryBufferCount;
    private File file;
    private RandomAccessFile randomAccessFile;
    /**
     * The number of bytes appended to the temp file; they follow the memory bytes.
     */
    private int fileSize;

    public InMemoryLimitByteStore() {
        this(DEFAULT_MAX_BUFFER_SIZE);
    }

    public InMemoryLimitByteStore(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }

    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    @Override
    public Writer getWriter() {
        if (writer == null) {
            writer = new WriterImpl();
        }
        return writer;
    }

    @Override
    public Reader newReader() {
        // Once the writer is closed, later writes throw IllegalStateException, so readers see a
        // stable size.
        if (writer != null) {
            writer.close();
        }
        ReaderImpl rc = new ReaderImpl();
        openReaders.add(rc);
        return rc;
    }

    protected File createTempFile() throws IOException {
        File file = File.createTempFile("bytestore.", ".tmp");
        // deleteOnExit covers stores that are never freed; free() deletes the file earlier.
        file.deleteOnExit();
        return file;
    }

    @Override
    public int size() {
        return memoryBufferCount + fileSize;
    }

    private void closeReader(ReaderImpl reader) {
        openReaders.remove(reader);
    }

    /**
     * Called by the writer to change state to start writing bytes to a temp file.
     */
    private void allocateFile() {
        assert file == null;
        try {
            file = createTempFile();
            randomAccessFile = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            throw new TimelineIOException(e);
        }
    }

    private class WriterImpl implements Writer {
        private boolean closed;
        private boolean memoryWrite = true;

        @Override
        public void write(byte[] bytes, int offset, int length) {
            checkClosed();
            // The loop grows the buffer until count plus length is below its length, or switches
            // to the file when growth fails. For example, with 1,000,000 bytes held in a 1 MiB
            // buffer, writing 100,000 more doubles the buffer to 2 MiB.
            while (memoryWrite && (memoryBufferCount + length) >= memoryBuffer.length) {
                // will our modest buffer be big enough?
                if (!growBuffer()) {
                    // the buffer cannot grow any further, so spill to a temp file
                    allocateFile();
                    // we will not do any more memory writes
                    memoryWrite = false;
                }
            }

            // Once spilled, memoryWrite stays false, so every later byte goes to the file even if
            // it would still fit in memory.
            if (memoryWrite) {
                System.arraycopy(bytes, offset, memoryBuffer, memoryBufferCount, length);
                memoryBufferCount += length;
            } else {
                writeToFile(bytes, offset, length);
            }
        }

        private void writeToFile(byte[] bytes, int offset, int length) {
            try {
                randomAccessFile.write(bytes, offset, length);
                fileSize += length;
            } catch (IOException e) {
                throw new TimelineIOException(e);
            }
        }

        public void free() {
            close();
            memoryBuffer = null;
        }

        @Override
        public void close() {
            // The final size is logged only on the first close.
            if (!closed) {
                logger.debug("ByteStore final size = " + size());
            }
            closed = true;
        }

        private void checkClosed() {
            if (closed) {
                throw new IllegalStateException("writer closed");
            }
        }

        private boolean growBuffer() {
            // If maxBufferSize is below 1 MiB, the first growth fails and the data spills as soon
            // as the initial buffer fills.
            int newSize = memoryBuffer.length * 2;
            if (newSize <= getMaxBufferSize()) {
                byte[] newBuf = new byte[newSize];
                System.arraycopy(memoryBuffer, 0, newBuf, 0, memoryBufferCount);
                memoryBuffer = newBuf;
                return true;
            }
            return false;
        }
    }

    @Override
    public void free() {
        if (writer != null) {
            writer.free();
            writer = null;
        }
        // This iterates over a copy because reader.free() closes the reader, which removes it from
        // openReaders.
        for (ReaderImpl reader : new ArrayList<ReaderImpl>(openReaders)) {
            reader.free();
        }
        openReaders.clear();
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                logger.error(e);
            }
            randomAccessFile = null;
        }
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    private class ReaderImpl implements Reader {
        private int pos = 0;
        private boolean closed;

        protected void free() {
            close();
        }

        @Override
        public void seek(int offset) {
            // An offset equal to size() is allowed and positions just past the last byte.
            if (offset < 0 || offset > size()) {
                throw new IllegalArgumentException("offset " + offset + " out of range 0 to " + size());
            }
            pos = offset;
        }

        @Override
        public int pos() {
            return pos;
        }

        @Override
        public int read(byte[] bytes, int offset, int length) {
            checkClosed();
            int end = pos + length;
            // A read that ends within the memory part is served by one array copy.
            if (end <= memoryBufferCount) {
                System.arraycopy(memoryBuffer, pos, bytes, offset, length);
            } else {
                if (end > size()) {
                    throw new TimelineIOException("Attempt to read off end of byte store " + end + " >= " + size());
                }
                int toRead = length;
                // For example, with memoryBufferCount 100, pos 90 and length 20, 10 bytes come
                // from memory and the other 10 from file offset 0; with pos 120, the whole read
                // comes from file offset 20.
                int inMemory = memoryBufferCount - pos;
                long fp = pos - memoryBufferCount;
                if (inMemory > 0) {
                    System.arraycopy(memoryBuffer, pos, bytes, offset, inMemory);
                    toRead -= inMemory;
                    offset += inMemory;
                    fp = 0L;
                }
                readFromFile(bytes, offset, toRead, fp);

            }
            pos = end;
            return length;
        }

        private void checkClosed() {
            if (closed) {
                throw new IllegalStateException("ByteStore has been closed");
            }
        }

        @Override
        public int size() {
            return InMemoryLimitByteStore.this.size();
        }

        @Override
        public void close() {
            closeReader(this);
            closed = true;
        }
    }

    // methods accessed by the reader(s)

    private synchronized void readFromFile(byte[] bytes, int offset, int length, long fp) {
        // All readers share one file pointer, so the method's synchronization keeps each seek
        // together with its read.
        try {
            randomAccessFile.seek(fp);
            randomAccessFile.readFully(bytes, offset, length);
        } catch (IOException e) {
            throw new TimelineIOException(e);
        }
    }
}
