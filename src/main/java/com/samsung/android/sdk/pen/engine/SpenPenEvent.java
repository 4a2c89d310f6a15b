/*
 * Copies a MotionEvent into plain fields: the masked action, pointer count, source, first
 * pointer's tool type and down time. It also takes the current sample, meaning position, a second
 * pointer's position when present, pressure, tilt and orientation, and one EventInfo per batched
 * historical sample.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;

class SpenPenEvent {
    int action;
    int actionIndex;
    long downTime;
    EventInfo eventInfo = new EventInfo();
    EventInfo[] historicalEvent;
    int historySize;
    int source;
    int toolType;

    /**
     * One sample's time, position, pressure and stylus angles.
     */
    static class EventInfo {
        long eventTime;
        float orientation;
        float pressure;
        float tilt;
        float x;
        float x1;
        float y;
        float y1;

        public EventInfo() {
        }
    }

    public SpenPenEvent(MotionEvent event) {
        this.action = event.getActionMasked();
        // actionIndex receives the pointer count, not a pointer index.
        this.actionIndex = event.getPointerCount();
        this.source = event.getSource();
        this.toolType = event.getToolType(0);
        this.downTime = event.getDownTime();
        this.eventInfo.eventTime = event.getEventTime();
        this.eventInfo.x = event.getX();
        this.eventInfo.y = event.getY();
        // x1 and y1 are set only with two or more pointers; otherwise they stay 0.
        if (this.actionIndex > 1) {
            this.eventInfo.x1 = event.getX(1);
            this.eventInfo.y1 = event.getY(1);
        }
        this.eventInfo.pressure = event.getPressure();
        // axis 25 is tilt, axis 8 is orientation
        this.eventInfo.tilt = event.getAxisValue(25);
        this.eventInfo.orientation = event.getAxisValue(8);
        this.historySize = event.getHistorySize();
        // With no batched history this is an empty array, not null.
        this.historicalEvent = new EventInfo[this.historySize];
        for (int index = 0; index < this.historySize; index++) {
            EventInfo tmp = new EventInfo();
            tmp.eventTime = event.getHistoricalEventTime(index);
            // Historical samples read only pointer 0, so their x1 and y1 stay 0.
            tmp.x = event.getHistoricalX(index);
            tmp.y = event.getHistoricalY(index);
            tmp.pressure = event.getHistoricalPressure(index);
            tmp.tilt = event.getHistoricalAxisValue(25, index);
            tmp.orientation = event.getHistoricalAxisValue(8, index);
            this.historicalEvent[index] = tmp;
        }
    }
}
