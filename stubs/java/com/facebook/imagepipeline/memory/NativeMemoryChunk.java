/*
 * Stand-in for the device's native part of Fresco 1.10.0 (served): NativeMemoryChunk keeps its bytes
 * through libimagepipeline.so, which can't load on the JVM. This one keeps them in a Java array, with
 * the members the pipeline calls (NativeMemoryChunkPool, NativePooledByteBuffer and its output stream).
 * The build drops Fresco's own copy of this class (scripts/android.sh).
 */
package com.facebook.imagepipeline.memory;

import com.facebook.common.internal.Preconditions;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicLong;

/** A fixed-size block of memory that the image pipeline's pools hand out for encoded bytes. */
public class NativeMemoryChunk implements Closeable {
    private static final AtomicLong COUNT = new AtomicLong();

    /** Orders the locks of two chunks in copy(), as the address of the native block did. */
    private final long mId = COUNT.incrementAndGet();
    private final int mSize;
    private byte[] mBytes;

    public NativeMemoryChunk(int size) {
        Preconditions.checkArgument(size > 0);
        mSize = size;
        mBytes = new byte[size];
    }

    @Override
    public synchronized void close() {
        mBytes = null;
    }

    public synchronized boolean isClosed() {
        return mBytes == null;
    }

    public int getSize() {
        return mSize;
    }

    /** Copies up to count bytes from byteArray into this chunk at offset; returns how many fitted. */
    public synchronized int write(int offset, byte[] byteArray, int byteArrayOffset, int count) {
        Preconditions.checkNotNull(byteArray);
        Preconditions.checkState(!isClosed());
        int actual = fit(offset, count);
        checkBounds(offset, byteArray.length, byteArrayOffset, actual);
        System.arraycopy(byteArray, byteArrayOffset, mBytes, offset, actual);
        return actual;
    }

    /** Copies up to count bytes from this chunk at offset into byteArray; returns how many there were. */
    public synchronized int read(int offset, byte[] byteArray, int byteArrayOffset, int count) {
        Preconditions.checkNotNull(byteArray);
        Preconditions.checkState(!isClosed());
        int actual = fit(offset, count);
        checkBounds(offset, byteArray.length, byteArrayOffset, actual);
        System.arraycopy(mBytes, offset, byteArray, byteArrayOffset, actual);
        return actual;
    }

    public synchronized byte read(int offset) {
        Preconditions.checkState(!isClosed());
        Preconditions.checkArgument(offset >= 0 && offset < mSize);
        return mBytes[offset];
    }

    /** Copies count bytes from this chunk at offset into other at otherOffset (growing a buffer). */
    public void copy(int offset, NativeMemoryChunk other, int otherOffset, int count) {
        Preconditions.checkNotNull(other);
        Preconditions.checkArgument(other != this);
        NativeMemoryChunk first = other.mId < mId ? other : this;
        NativeMemoryChunk second = first == this ? other : this;
        synchronized (first) {
            synchronized (second) {
                Preconditions.checkState(!isClosed());
                Preconditions.checkState(!other.isClosed());
                checkBounds(offset, other.mSize, otherOffset, count);
                System.arraycopy(mBytes, offset, other.mBytes, otherOffset, count);
            }
        }
    }

    /** The bytes live on the Java heap: there is no native address to give to native decoders. */
    public long getNativePtr() {
        throw new UnsupportedOperationException("NativeMemoryChunk keeps its bytes on the Java heap");
    }

    private int fit(int offset, int count) {
        return Math.min(Math.max(0, mSize - offset), count);
    }

    private void checkBounds(int offset, int otherLength, int otherOffset, int count) {
        Preconditions.checkArgument(count >= 0);
        Preconditions.checkArgument(offset >= 0);
        Preconditions.checkArgument(otherOffset >= 0);
        Preconditions.checkArgument(offset + count <= mSize);
        Preconditions.checkArgument(otherOffset + count <= otherLength);
    }
}
