// Stand-in for the pen SDK's path of a shape: the segments it was built from.
package com.samsung.android.sdk.pen.document;

import android.graphics.Path;

import java.util.ArrayList;

public class SpenPath {
    final ArrayList<Segment> mSegments = new ArrayList<>();

    public Path copyToAndroidPath() {
        Path path = new Path();
        for (Segment s : mSegments) {
            switch (s.type) {
                case 1: path.moveTo(s.x, s.y); break;
                case 2: path.lineTo(s.x, s.y); break;
                case 3: path.quadTo(s.x, s.y, s.x2, s.y2); break;
                case 4: path.cubicTo(s.x, s.y, s.x1, s.y1, s.x2, s.y2); break;
                case 6: path.close(); break;
            }
        }
        return path;
    }

    // One segment; types 1 move, 2 line, 3 quad (control x,y; end x2,y2), 4 cubic, 5 arc, 6 close.
    public static class Segment {
        public int type;
        public float x;
        public float y;
        public float x1;
        public float y1;
        public float x2;
        public float y2;

        Segment(int type, float x, float y, float x1, float y1, float x2, float y2) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    public void moveTo(float x, float y) {
        mSegments.add(new Segment(1, x, y, 0, 0, 0, 0));
    }

    public void lineTo(float x, float y) {
        mSegments.add(new Segment(2, x, y, 0, 0, 0, 0));
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        mSegments.add(new Segment(3, x1, y1, 0, 0, x2, y2));
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        mSegments.add(new Segment(4, x1, y1, x2, y2, x3, y3));
    }

    public void arcTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        mSegments.add(new Segment(5, x1, y1, x2, y2, x3, y3));
    }

    public void close() {
        mSegments.add(new Segment(6, 0, 0, 0, 0, 0, 0));
    }

    public Segment[] getSegment() {
        return mSegments.toArray(new Segment[0]);
    }
}
