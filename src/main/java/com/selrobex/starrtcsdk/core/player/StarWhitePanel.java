/*
 * Shared whiteboard view: the local user's touch points and points received from other senders are
 * kept per sender tag in groupMap and drawn as colored polylines. While publishing, touches also
 * go into sendQueue, and a 30 ms timer drains it into a text payload of dip pairs "x,y/x,y" for
 * the sender; setPaintData parses that format back into pixels under the sender's tag. A point
 * with x not above 0 ends a stroke when drawing, and the CLEAN payload wipes every list. publish
 * must come before touches are recorded; pause stops both recording and sending.
 */
package com.selrobex.starrtcsdk.core.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@KeepMe
public class StarWhitePanel extends View{
    /**
     * Payload that is sent, and matched on receipt, to wipe all strokes.
     */
    private String CLEAN_SIGN = "CLEAN";
    /**
     * Points awaiting transmission, filled by the touch listener and drained on the Timer thread.
     */
    private BlockingQueue sendQueue = new LinkedBlockingQueue();
    /**
     * Stroke terminator appended after ACTION_UP; a single instance is shared by every stroke.
     */
    private Point upPoint = new Point(-1,-1);
    private Boolean onPublish=false;
    private OnTouchListenerImp onTouchListenerImp;
    /**
     * Maps sender tag to an ArrayList of Point; the local list is created in the constructors,
     * others on first data from that sender.
     */
    private Map groupMap = new HashMap();

    private int color0 = 0xFFFF6C00;//橙
    private int color1 = 0xFFFF4081;//粉
    private int color2 = 0xFFFFFF00;//黄
    private int color3 = 0xFF0000FF;//蓝
    private int color4 = 0xFF00FFFF;//青
    private int color5 = 0xFF00FF00;//绿
    private int color6 = 0xFFFF00FF;//紫
    private int color7 = 0xFFFF0000;//红
    /**
     * Local tag is the core's default watch id as text; it also picks the local stroke color in
     * draw.
     */
    private String selfTag=""+ SelroBexCore.getInstance().getDefaultWatchId();
    private float theScale;
    /**
     * Rounds to the nearest pixel: at density 2.0, 10 dp gives (int)20.5 = 20.
     */
    private int dip2px(float dpValue) {
        return (int) (dpValue * theScale + 0.5f);
    }
    /**
     * Inverse conversion so payloads do not depend on screen density: 45 px at density 3.0 gives
     * (int)15.5 = 15.
     */
    private int px2dip(float pxValue) {
        return (int) (pxValue / theScale + 0.5f);
    }
    public StarWhitePanel(Context context) {
        super(context.getApplicationContext());
        if (this.isInEditMode()) {
            return;
        }
        this.groupMap.put(this.selfTag, new ArrayList());
        this.theScale=context.getApplicationContext().getResources().getDisplayMetrics().density;
    }
    public StarWhitePanel(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        if (this.isInEditMode()) {
            return;
        }
        this.groupMap.put(this.selfTag, new ArrayList());
        this.theScale=context.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    private Timer sendTimer;
    private TimerTask sendTimerTask;
    IXHRealtimeDataSender sender;
    /**
     * Clears every tag's points locally; when publishing it also drops unsent points and sends
     * CLEAN through the sender, if one is set, so receivers clear too.
     */
    public void clean(){
        for(ArrayList mList:(Collection<ArrayList>) this.groupMap.values()){
            mList.clear();
        }
        this.postInvalidate();
        if(this.onPublish) {
            this.sendQueue.clear();
            byte[] data = this.CLEAN_SIGN.getBytes();
            if (data != null && this.sender != null) {
                this.sender.sendRealtimeData(data);
            }
        }
    }
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Same lock as setPaintData and the touch listener, so lists are not changed while being
        // read.
        synchronized (this.groupMap) {
        for(String pointsTag:(Set<String>) this.groupMap.keySet()){
            int mColor=this.color0;
            // Tags "0" to "6" take color0 to color6, "-1" takes color7, and any other tag falls
            // back to color0.
            switch(pointsTag){
                case "0":
                    mColor=this.color0;
                    break;
                case "1":
                    mColor=this.color1;
                    break;
                case "2":
                    mColor=this.color2;
                    break;
                case "3":
                    mColor=this.color3;
                    break;
                case "4":
                    mColor=this.color4;
                    break;
                case "5":
                    mColor=this.color5;
                    break;
                case "6":
                    mColor=this.color6;
                    break;
                case "-1":
                    mColor=this.color7;
                    break;
            }
            ArrayList<Point> pointsDraw=(ArrayList<Point>) ((ArrayList<Point>) this.groupMap.get(pointsTag)).clone();
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(mColor);
            mPaint.setStyle(Paint.Style.STROKE);      //不填充
            mPaint.setStrokeJoin(Paint.Join.ROUND);    //笔刷图形样式
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(12);
            // Walks consecutive points, drawing a line from the previous one to each later point;
            // a point with x <= 0 draws nothing and resets, so the next point starts a new stroke.
            // Example: (10,10),(20,20),(-1,-1),(30,30),(40,40) yields exactly two segments. A list
            // with one point draws nothing.
            if(pointsDraw.size()>1) {
                Point prePoint=null;
                Point curPoint=null;
                for (Point point : pointsDraw) {
                    if(prePoint==null){
                        prePoint=point;
                        continue;
                    }else{
                        if(curPoint!=null){
                            prePoint = curPoint;
                        }
                        curPoint=point;
                    }
                    if (curPoint.x > 0) {
                        canvas.drawLine(prePoint.x, prePoint.y, curPoint.x, curPoint.y, mPaint);
                    }else{
                        // stroke end marker: start a new stroke with the next point
                        prePoint=null;
                        curPoint=null;
                    }
                }
            }
        }
        }
    }


    /**
     * Drains every queued point and joins the points as dip "x,y" pairs separated by "/",
     * returning null when nothing was queued so the timer sends nothing. Example at density 3.0:
     * pixels (30,60) and the terminator (-1,-1) become "10,20/0,0", since (int)(-1/3 + 0.5) is 0;
     * draw still treats that 0 as a stroke end.
     */
    public byte[] getRealtimeData(){
        ArrayList<Point> points=new ArrayList<>();
        this.sendQueue.drainTo(points);
        String pointsStr="";
        for(Point point:points){
            if(pointsStr.length()!=0){
                pointsStr+="/";
            }
            pointsStr+=""+px2dip(point.x)+","+px2dip(point.y);
        }
        pointsStr=pointsStr.isEmpty()?null:pointsStr;
        if(pointsStr==null){
            return null;
        }else{
            return pointsStr.getBytes();
        }

    }
    /**
     * Stops recording and cancels the timer; points already queued remain in sendQueue and go out
     * after the next publish.
     */
    public void pause(){
        this.onPublish =false;
        if(this.sendTimer!=null){
            this.sendTimer.cancel();
            this.sendTimer=null;
            this.sendTimerTask.cancel();
            this.sendTimerTask=null;
        }
    }
    /**
     * Installs a touch listener on the first call, replaces any running timer, and sends queued
     * points every 30 ms after a 30 ms delay. Later calls swap the sender and restart the timer.
     */
    public void publish(IXHRealtimeDataSender sender){
        this.sender=sender;
        if(this.onTouchListenerImp==null){
            this.onTouchListenerImp=new OnTouchListenerImp();
            super.setOnTouchListener(new OnTouchListenerImp());
        }
        if(this.sendTimer!=null){
            this.sendTimer.cancel();
            this.sendTimer=null;
            this.sendTimerTask.cancel();
            this.sendTimerTask=null;
        }
        this.onPublish =true;
        this.sendTimer = new Timer();
        this.sendTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread; null means no points were queued.
                byte[] data=getRealtimeData();
                if(data!=null) {
                    StarWhitePanel.this.sender.sendRealtimeData(data);
                }
            }
        };
        this.sendTimer.schedule(this.sendTimerTask, 30, 30);
    }
    /**
     * Parses a payload from fromID. CLEAN clears every tag, the local one included; otherwise each
     * "x,y" pair is converted from dip to pixels and appended to that sender's list. Pairs without
     * exactly two parts are dropped; non-numeric ones are logged and skipped. Null data returns at
     * once, while an empty payload still registers the tag. Example at density 2.0: "10,20/0,0"
     * appends (20,40) and (0,0), the latter ending the stroke.
     */
    public void setPaintData(byte[] data,String fromID) {
        if(data==null){
            return;
        }
        synchronized (this.groupMap) {
        if(! this.groupMap.containsKey(fromID)){
            this.groupMap.put(fromID,new ArrayList());
        }
        String data2Str = new String(data);
        StarLog.d("PaintPlayer","fromID "+ fromID);
        StarLog.d("PaintPlayer","RealtimeData "+ data2Str);
        if(!data2Str.isEmpty()){
            if(data2Str.equals(this.CLEAN_SIGN)){
                for (ArrayList mList:(Collection<ArrayList>) this.groupMap.values()) {
                    mList.clear();
                }
            }else {
                String[] xys = data2Str.split("/");
                StarLog.d("PaintPlayer","RealtimeData xys "+ xys.length);
                for (int i = 0; i < xys.length; i++) {
                    String[] xyStr = xys[i].split(",");
                    if (xyStr.length == 2) {
                        int x;
                        int y;
                        try {
                            x = Integer.parseInt(xyStr[0].trim());
                            y = Integer.parseInt(xyStr[1].trim());
                        } catch (NumberFormatException e) {
                            StarLog.e("PaintPlayer","RealtimeData malformed point "+ xys[i]);
                            continue;
                        }
                        Point point=new Point(this.dip2px(x), this.dip2px(y));
                        ((ArrayList)this.groupMap.get(fromID)).add(point);
                        StarLog.d("PaintPlayer","groupMap.get(fromID) "+((ArrayList)this.groupMap.get(fromID)).size());
                    }
                }
            }
        }
        }
        // postInvalidate is used because this can be called off the UI thread.
        this.postInvalidate();
    }

    /**
     * Records the local finger path only while publishing: DOWN starts a stroke without a redraw,
     * MOVE extends it, and UP adds the last point plus the terminator. Each point goes both to
     * sendQueue and to the local list. Other actions are consumed and ignored; returning false
     * when not publishing leaves the event to other handlers.
     */
    private class OnTouchListenerImp implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            synchronized (groupMap) {
            if (!onPublish) {
                return false;
            } else {
                Point newPoint = new Point((int) event.getX(), (int) event.getY());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendQueue.add(newPoint);
                    ((ArrayList<Point>) groupMap.get(selfTag)).add(newPoint);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendQueue.add(newPoint);
                    sendQueue.add(upPoint);
                    ((ArrayList<Point>) groupMap.get(selfTag)).add(newPoint);
                    ((ArrayList<Point>) groupMap.get(selfTag)).add(upPoint);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    sendQueue.add(newPoint);
                    ((ArrayList<Point>) groupMap.get(selfTag)).add(newPoint);
                } else {
                    return true;
                }
                postInvalidate();
                return true;
            }
            }
        }
    }
}
