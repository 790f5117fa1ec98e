/*
 * Plain mutable bean: points and times are set through the constructor and setters and read back
 * unchanged, with no checks between them.
 */
package com.seldeno.sdk.comm.models;

/**
 * 一次点击的按下、抬起坐标与时间，用于替换点击监测地址中的宏
 */
public class ClickEvent {
    private Vec2 startPoint;
    private Vec2 endPoint;
    /**
     * Starts at (0, 0), so it is non-null until set to null; the other two points are whatever the
     * constructor received.
     */
    private Vec2 actionPoint = new Vec2(0, 0);
    /**
     * Both times stay 0 until their setters are called.
     */
    private long startTime;
    private long endTime;

    public ClickEvent(Vec2 startPoint, Vec2 endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public Vec2 getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Vec2 startPoint) {
        this.startPoint = startPoint;
    }

    public Vec2 getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Vec2 endPoint) {
        this.endPoint = endPoint;
    }

    public Vec2 getActionPoint() {
        return actionPoint;
    }

    public void setActionPoint(Vec2 actionPoint) {
        this.actionPoint = actionPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
