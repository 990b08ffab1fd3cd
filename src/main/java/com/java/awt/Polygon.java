package com.java.awt;

/**
 * Closed polygon given by its vertices, with the rectangle test CustomDisplayPath uses.
 */
public class Polygon {
    public int npoints;
    public int[] xpoints;
    public int[] ypoints;

    public Polygon(int[] xpoints, int[] ypoints, int npoints) {
        this.npoints = npoints;
        this.xpoints = xpoints.clone();
        this.ypoints = ypoints.clone();
    }

    /**
     * True when the rectangle (x, y, w, h) and the polygon's interior share a point: a vertex
     * lies in the rectangle, a rectangle corner lies in the polygon, or an edge crosses a side.
     */
    public boolean intersects(double x, double y, double w, double h) {
        if (npoints <= 0 || w <= 0 || h <= 0) {
            return false;
        }
        for (int i = 0; i < npoints; i++) {
            if (xpoints[i] > x && xpoints[i] < x + w && ypoints[i] > y && ypoints[i] < y + h) {
                return true;
            }
        }
        if (contains(x, y) || contains(x + w, y) || contains(x, y + h) || contains(x + w, y + h)) {
            return true;
        }
        double[][] sides = {{x, y, x + w, y}, {x + w, y, x + w, y + h}, {x + w, y + h, x, y + h}, {x, y + h, x, y}};
        for (int i = 0; i < npoints; i++) {
            int j = (i + 1) % npoints;
            for (double[] s : sides) {
                if (segmentsCross(xpoints[i], ypoints[i], xpoints[j], ypoints[j], s[0], s[1], s[2], s[3])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Even-odd rule point test. */
    public boolean contains(double px, double py) {
        boolean inside = false;
        for (int i = 0, j = npoints - 1; i < npoints; j = i++) {
            if ((ypoints[i] > py) != (ypoints[j] > py)
                    && px < (double) (xpoints[j] - xpoints[i]) * (py - ypoints[i]) / (ypoints[j] - ypoints[i]) + xpoints[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static boolean segmentsCross(double ax, double ay, double bx, double by,
                                         double cx, double cy, double dx, double dy) {
        double d1 = cross(cx, cy, dx, dy, ax, ay);
        double d2 = cross(cx, cy, dx, dy, bx, by);
        double d3 = cross(ax, ay, bx, by, cx, cy);
        double d4 = cross(ax, ay, bx, by, dx, dy);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    private static double cross(double ox, double oy, double ax, double ay, double bx, double by) {
        return (ax - ox) * (by - oy) - (ay - oy) * (bx - ox);
    }
}
