package dorrirex.mega.wfGun;

import java.awt.geom.Point2D;

public class GunUtils {

    public static double limit(double min, double value, double max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Ties keep the lower index.
     */
    public static int getMostVisitedBin(double[] bins) {
        int best = 0;
        for (int i = 1; i < bins.length; i++) {
            if (bins[i] > bins[best]) {
                best = i;
            }
        }
        return best;
    }

    // Angles are Robocode's: 0 is north and they grow clockwise.
    public static Point2D.Double project(Point2D.Double point, double angle, double distance) {
        return new Point2D.Double(point.x + Math.sin(angle) * distance, point.y + Math.cos(angle) * distance);
    }

    public static double absoluteBearing(Point2D.Double from, Point2D.Double to) {
        return Math.atan2(to.x - from.x, to.y - from.y);
    }

    public static double distanceToWall(double x, double y, double width, double height) {
        return Math.min(Math.min(x, width - x), Math.min(y, height - y));
    }

    /**
     * Scales a copy of the bins so the largest becomes 1. All-zero bins stay zero.
     */
    public static double[] normalizeBinValues(double[] bins) {
        double max = bins[getMostVisitedBin(bins)];
        double[] normalized = new double[bins.length];
        for (int i = 0; i < bins.length; i++) {
            normalized[i] = max > 0 ? bins[i] / max : 0;
        }
        return normalized;
    }
}
