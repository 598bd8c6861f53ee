/*
 * Fixed-size circular byte buffer whose writes run under a one-permit semaphore. write checks free
 * space and copyIn copies with wraparound. overflowed lets getFreeSpace tell empty from full when
 * both positions meet. In overwrite mode an oversized write still goes in and the buffer is marked
 * full.
 */
package app.common;

import java.util.concurrent.Semaphore;

/**
 * 线程安全
 */
public class RingBuffer {

    public final byte[] buffer;
    public final int capacity;
    /**
     * Grows with each normal write, becomes capacity after an overwrite, and is reset to 0 by
     * clearOverflow.
     */
    public int overflowed;//已写入的量
    public int writePos; //下一个写入字节的地址
    public int readPos; //上一个读取结束的位置
    public final int overwriteMode;//为1时空间不足则覆盖旧数据
    public final Semaphore lock; //互斥体


    public RingBuffer(int capacity, int overwriteMode) {
        this.capacity = capacity;
        buffer = new byte[capacity];
        overflowed = 0;
        writePos = 0;
        readPos = 0;
        this.overwriteMode = overwriteMode;
        lock = new Semaphore(1);
    }

    public void clearOverflow(){
        boolean acquired = false;
        try {
            lock.acquire();
            acquired = true;
            // Discards any held data by moving readPos up to writePos.
            if(overflowed > 0){
                overflowed = 0;
                readPos = writePos;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }finally {
            if(acquired){
                lock.release();
            }
        }
    }

    /**
     * bufferSize = 10
     * ....
     * lastReadPos = 1
     * nextWritePos = 5
     * freeSize = 6
     *
     * 返回可用的写入空间
     */
    public final int getFreeSpace(){
        // Not locked itself, so call it with the lock held, as write does; with readPos 7 and
        // writePos 3 in 10 bytes, 4 are free.
        if(writePos > readPos) {
            return capacity - writePos + readPos;
        } else {
            // Equal positions mean empty or full: overflowed 0 gives all 10 bytes free, and
            // overflowed 10 gives 0.
            if(writePos == readPos){
                return capacity - overflowed;
            }else{
                return readPos - writePos;
            }
        }
    }

    /**
     * 如果超出buffer的最大能力，则false
     * 如果按模式设定为不允许，剩余的空间也不够存取，返回false
     * 写入bytes到buffer
     * overwriteMode = 1时空间不足会覆盖旧数据
     *
     * @param bytes 要写入的数据
     * @return 是否写入成功
     */
    public boolean write(byte[] bytes){
        // Data longer than the whole buffer can never fit, even by overwriting, so it is rejected
        // before locking.
        if(bytes.length > capacity){
            return false;
        }
        boolean ret = false;
        boolean acquired = false;
        try{
            lock.acquire();
            acquired = true;
            if(getFreeSpace() < bytes.length){
                if(overwriteMode == 1){
                    //copy
                    copyIn(bytes);
                    //readPos移到writePos
                    readPos = writePos;
                    //由于是将旧的覆盖了一次，所以直接为满
                    overflowed = capacity;
                }else{
                    return false;
                }
            }else{
                copyIn(bytes);
                overflowed += bytes.length;
            }
            ret = true;
        } catch (InterruptedException e) {
            // On interruption nothing is written, ret stays false and the thread's interrupt flag
            // is restored.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }finally {
            if(acquired){
                lock.release();
            }
        }
       return ret;
    }

    public final void copyIn(byte[] bytes){
        //空间完全够用
        if(writePos + bytes.length < capacity){
            System.arraycopy(bytes, 0, buffer, writePos, bytes.length);
            writePos += bytes.length;
        }else{
            if(writePos + bytes.length == capacity){
                //恰好写到底部
                System.arraycopy(bytes, 0, buffer, writePos, bytes.length);
                // An exact fit wraps writePos to 0 so it stays below capacity.
                writePos = 0;
            }else{
                //其他情况
                //后空间的长度
                int backLen = capacity - writePos;
                //前空间的长度
                int frontLen = bytes.length - backLen;
                //backpos
                System.arraycopy(bytes, 0, buffer, writePos, backLen);
                //frontpos
                System.arraycopy(bytes, backLen, buffer, 0, frontLen);
                // Example: 5 bytes at writePos 8 with capacity 10 put 2 bytes at the tail and 3 at
                // the front, leaving writePos at 3.
                writePos = frontLen;
            }
        }
    }
}
