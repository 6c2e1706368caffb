/*
 * Passes data between pipeline threads through blocking queues: producers call the add methods and
 * consumers block in the matching take methods. Frame and index queues hold at most maxQueueSize
 * entries and drop the oldest entry to make room, so a slow consumer sees recent frames rather
 * than a backlog, while each SPS/PPS queue keeps only its newest parameter set. The released flag,
 * set by reset, makes the guarded add methods ignore further input, and reset also leaves an empty
 * entry in the rotation and encode queues. Every take method swallows interruption and returns a
 * default value instead.
 */
package com.selrobex.starrtcsdk.core.pusher;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EncodeShareObject {
    /**
     * Cap for each drop-oldest queue: with 2, a queue holding [A, B] that receives C first takes A
     * and ends as [B, C].
     */
    private int maxQueueSize = 2;
    /**
     * Queues are raw-typed; each is filled only by this class's own add method for it (and by
     * reset), which is what keeps the casts in the take methods from failing.
     */
    private BlockingQueue spsQueue = new LinkedBlockingQueue();
    private BlockingQueue ppsQueue = new LinkedBlockingQueue();
    private BlockingQueue smallSpsQueue = new LinkedBlockingQueue();
    private BlockingQueue smallPpsQueue = new LinkedBlockingQueue();
    private BlockingQueue waitRotationQueue = new LinkedBlockingQueue();
    private BlockingQueue waitEncodeQueue = new LinkedBlockingQueue();
    private BlockingQueue smallWaitEncodeQueue = new LinkedBlockingQueue();
    private BlockingQueue flagQueue = new LinkedBlockingQueue();
    private BlockingQueue waitDecodeQueue = new LinkedBlockingQueue();
    private BlockingQueue cameraFrameIndexQueue = new LinkedBlockingQueue();
    /**
     * Only reset changes it, from false to true, after which the add methods that check it discard
     * all input.
     */
    private AtomicBoolean released = new AtomicBoolean(false);
    private BlockingQueue encodeFrameIndexQueue = new LinkedBlockingQueue();
    private BlockingQueue smallEncodeFrameIndexQueue = new LinkedBlockingQueue();

    /**
     * Blocks until an index is queued; if the thread is interrupted while waiting it returns 0,
     * which a caller cannot tell apart from a real index 0.
     */
    public int takeCameraFrameIndex(){
        StarLog.v("shareObject","addCameraFrameIndex len" + cameraFrameIndexQueue.size());
        try{
            return (int) cameraFrameIndexQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void addCameraFrameIndex(int flg){
        if(released.get()){
            return;
        }
        StarLog.v("shareObject","addCameraFrameIndex len" + cameraFrameIndexQueue.size());
        try{
            // Drop-oldest: at the cap the head is removed before the new index is appended,
            // keeping at most maxQueueSize entries.
            if(cameraFrameIndexQueue.size() == maxQueueSize){
                cameraFrameIndexQueue.take();
            }
            cameraFrameIndexQueue.add(flg);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void addWaitRotationData(WaitRotationData waitRotationData){
        if(released.get()){
            return;
        }
        // A null item is ignored rather than queued, since LinkedBlockingQueue rejects null
        // elements with an exception.
        if(waitRotationData == null){
            return;
        }
        // This class does not override toString, so the log shows the default identity string,
        // which tells instances apart.
        StarLog.v("shareObject","addWaitRotationData len" + waitRotationQueue.size()+toString());
        try{
            if(waitRotationQueue.size() == maxQueueSize){
                waitRotationQueue.take();
            }
            waitRotationQueue.add(waitRotationData);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears waitEncodeQueue first, so frames queued before the flag are dropped; unlike the frame
     * adds, it does not check released.
     */
    public void addFlag(boolean flag){
        waitEncodeQueue.clear();
        flagQueue.add(flag);
    }

    public void addWaitEncodeData(byte[] data){
        if(released.get()){
            return;
        }
        if(data == null){
            return;
        }
        StarLog.v("@@@@@@@ shareObject","addWaitEncodeData len" + waitEncodeQueue.size());
        try{
            // When two raw frames are already waiting, the older is dropped so the encoder works
            // on the newest input.
            if(waitEncodeQueue.size() == maxQueueSize){
                StarLog.v("HardEncoder shareObject","addWaitEncodeData drop" );
                waitEncodeQueue.take();
            }
            waitEncodeQueue.add(data);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on interruption, like the other index takes.
     */
    public int takeEncodeFrameIndex(){
        StarLog.v("shareObject","takeEncodeFrameIndex len" + encodeFrameIndexQueue.size());
        try{
            return (int) encodeFrameIndexQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public void addEncodeFrameIndex(int flg){
        if(released.get()){
            return;
        }
        StarLog.v("shareObject","addEncodeFrameIndex len" + encodeFrameIndexQueue.size());
        try{
            if(encodeFrameIndexQueue.size() == maxQueueSize){
                encodeFrameIndexQueue.take();
            }
            encodeFrameIndexQueue.add(flg);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same drop-oldest scheme as addWaitEncodeData, on the separate queue read by
     * takeSmallWaitEncodeData.
     */
    public void addSmallWaitEncodeData(byte[] data){
        if(released.get()){
            return;
        }
        if(data == null){
            return;
        }
        StarLog.v("shareObject","addSmallWaitEncodeData len" + smallWaitEncodeQueue.size());
        try{
            if(smallWaitEncodeQueue.size() == maxQueueSize){
                smallWaitEncodeQueue.take();
            }
            smallWaitEncodeQueue.add(data);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    public int takeSmallEncodeFrameIndex(){
        StarLog.v("shareObject","takeSmallEncodeFrameIndex len" + smallEncodeFrameIndexQueue.size());
        try{
            return (int) smallEncodeFrameIndexQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public void addSmallEncodeFrameIndex(int flg){
        if(released.get()){
            return;
        }
        StarLog.v("shareObject","addSmallEncodeFrameIndex len" + smallEncodeFrameIndexQueue.size());
        try{
            if(smallEncodeFrameIndexQueue.size() == maxQueueSize){
                smallEncodeFrameIndexQueue.take();
            }
            smallEncodeFrameIndexQueue.add(flg);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same bounded drop-oldest scheme, for data read back by takeWaitDecodeData.
     */
    public void addWaitDecodeData(byte[] data){
        if(released.get()){
            return;
        }
        if(data == null){
            return;
        }
        StarLog.v("shareObject","addWaitDecodeData len" + waitDecodeQueue.size());
        try{
            if(waitDecodeQueue.size() == maxQueueSize){
                waitDecodeQueue.take();
            }
            waitDecodeQueue.add(data);
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until rotation data arrives and returns null on interruption, so callers must handle
     * null; after reset, a blocked caller receives the entry with an empty source array.
     */
    public WaitRotationData takeWaitRotationData(){
        StarLog.v("shareObject","takeWaitRotationData len" + waitRotationQueue.size()+toString());
        try{
            return (WaitRotationData) waitRotationQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only the newest SPS: any queued one is removed without waiting before the new one is
     * added, so takeSps returns the latest parameters rather than a backlog.
     */
    public void addSps(byte[] sps){
        if(sps == null){
            return;
        }
        StarLog.v("shareObject","addSps");
        // Only one producer is assumed; if a consumer empties the queue between size and poll,
        // this poll returns at once without blocking.
        if(spsQueue.size()>0){
            try{
                spsQueue.poll(0, TimeUnit.MILLISECONDS);
            }catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        spsQueue.add(sps);
    }
    public void addPps(byte[] pps){
        if(pps == null){
            return;
        }
        StarLog.v("shareObject","addPps");
        if(ppsQueue.size()>0){
            try{
                ppsQueue.poll(0, TimeUnit.MILLISECONDS);
            }catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        ppsQueue.add(pps);
    }

    /**
     * Returns null on interruption; after reset, a waiting caller gets the zero-length array that
     * reset queues.
     */
    public byte[] takeWaitEncodeData(){
        StarLog.v("@@@@@@@ shareObject","takeWaitEncodeData len" + waitEncodeQueue.size());
        try{
            return (byte[]) waitEncodeQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same keep-newest rule as addSps, applied to the small-stream queue.
     */
    public void addSmallSps(byte[] sps){
        if(sps == null){
            return;
        }
        StarLog.v("shareObject","addSmallSps");
        if(smallSpsQueue.size()>0){
            try{
                smallSpsQueue.poll(0, TimeUnit.MILLISECONDS);
            }catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        smallSpsQueue.add(sps);
    }

    public byte[] takeSmallWaitEncodeData(){
        StarLog.v("shareObject","takeSmallWaitEncodeData len" + smallWaitEncodeQueue.size());
        try{
            return (byte[]) smallWaitEncodeQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addSmallPps(byte[] pps){
        if(pps == null){
            return;
        }
        StarLog.v("shareObject","addSmallPps");
        if(smallPpsQueue.size()>0){
            try{
                smallPpsQueue.poll(0, TimeUnit.MILLISECONDS);
            }catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        smallPpsQueue.add(pps);
    }

    public byte[] takeWaitDecodeData(){
        StarLog.v("shareObject","takeWaitDecodeQueue len" + waitDecodeQueue.size());
        try{
            return (byte[]) waitDecodeQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks until an SPS is available; reset only clears this queue and adds nothing to it, so it
     * does not wake a caller waiting here.
     */
    public byte[] takeSps(){
        try{
            StarLog.v("shareObject","takeSps");
            return (byte[])spsQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    public byte[] takePps(){
        try{
            StarLog.v("shareObject","takePps");
            return (byte[])ppsQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] takeSmallSps(){
        try{
            StarLog.v("shareObject","takeSmallSps");
            return (byte[])smallSpsQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    public byte[] takeSmallPps(){
        try{
            StarLog.v("shareObject","takeSmallPps");
            return (byte[])smallPpsQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false if interrupted, which looks the same as a queued false.
     */
    public Boolean takeFlag(){
        try{
            return (Boolean)flagQueue.take();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks the object released first, so the guarded add methods reject input while the queues
     * are cleared. The parameter, flag, camera-index, rotation and encode queues are cleared; the
     * small, decode and encode-index queues keep their contents.
     */
    public void reset(){
        try{
            released.compareAndSet(false, true);
            spsQueue.clear();
            ppsQueue.clear();
            flagQueue.clear();
            cameraFrameIndexQueue.clear();
            waitRotationQueue.clear();
            // put on an unbounded LinkedBlockingQueue does not block; this empty-source entry
            // releases a thread blocked in takeWaitRotationData, whose caller can recognise it by
            // the zero-length source array.
            waitRotationQueue.put(new WaitRotationData(new byte[0], null, null));
            waitEncodeQueue.clear();
            // A zero-length frame likewise wakes a thread blocked in takeWaitEncodeData.
            waitEncodeQueue.put(new byte[0]);
            StarLog.v("shareObject","waitRotationQueue len=" + waitDecodeQueue.size());
            StarLog.v("shareObject","waitEncodeQueue len=" + waitEncodeQueue.size());
        }catch (Exception e){
            e.printStackTrace();
            StarLog.e("Exception",e.getMessage());
        }
    }

    /**
     * Holder passed through waitRotationQueue: the source frame, a slot for its rotated copy, and
     * extra bytes. As an inner class, it can only be created through an EncodeShareObject
     * instance.
     */
    public class WaitRotationData{
        private byte[] sourceData;
        private byte[] rotatedData;
        private byte[] extraData;

        public WaitRotationData(byte[] sourceData, byte[] rotatedData, byte[] extraData) {
            this.sourceData = sourceData;
            this.rotatedData = rotatedData;
            this.extraData = extraData;
        }

        public void setSourceData(byte[] sourceData) {
            this.sourceData = sourceData;
        }

        public byte[] getSourceData() {
            return sourceData;
        }

        public void setRotatedData(byte[] rotatedData) {
            this.rotatedData = rotatedData;
        }

        public byte[] getRotatedData() {
            return rotatedData;
        }

        public void setExtraData(byte[] extraData) {
            this.extraData = extraData;
        }

        public byte[] getExtraData() {
            return extraData;
        }
    }


}
