package com.example.kostas.iqtaxi;

import android.graphics.PointF;

/**
 * Closed polygon whose vertex array keeps a copy of the first point after the last one, so
 * points[N] always equals points[0] once a point is added.
 */
public class Polygon {
    private int N = 0;
    private PointF[] points = new PointF[4];

    private void resize() {
        // Growing to 2N+1 copies the N vertices plus the closing point.
        PointF[] q = new PointF[2 * N + 1];
        for (int i = 0; i <= N; i++)
            q[i] = points[i];
        points = q;
    }

    public int size() {
        return N;
    }

    public void add(PointF o) {
        // One slot is always kept free for the closing copy of the first point.
        if (N >= points.length - 1)
            resize();
        points[N++] = o;
        points[N] = points[0];
    }

    /**
     * Returns the area of the polygon. The area is positive if the
     * vertices are in counterclockwise order, negative otherwise.
     */
    public double area() {
        double sum = 0.0;
        for (int i = 0; i < N; i++)
            sum += (points[i].x * points[i+1].y) - (points[i].y * points[i+1].x);
        return 0.5 * sum;
    }

    /**
     * Returns true if the point is contained in the polygon and false
     * otherwise. The result is undefined if the test point lies on the
     * boundary of the polygon.
     */
    public boolean contains2(PointF o) {
        boolean c = false;
        for (int i = 0, j = 0; i < N; i++) {
            j++;
            // Even-odd ray casting: each edge crossing a horizontal ray to the right of the point
            // flips the result; the half-open y test keeps a vertex from counting twice and skips
            // horizontal edges, so no division by zero.
            if (((points[i].y <= o.y && o.y < points[j].y) ||
                    (points[j].y <= o.y && o.y < points[i].y)) &&
                    (o.x < (points[j].x - points[i].x) *
                            (o.y - points[i].y) / (points[j].y - points[i].y) + points[i].x)) {
                c = !c;
            }
        }
        return c;
    }

    public String toString() {
        if (N == 0) return "[ ]";
        String s = "[ ";
        for (int i = 0; i <= N; i++) s += points[i] + " ";
        return s + "]";
    }

}
