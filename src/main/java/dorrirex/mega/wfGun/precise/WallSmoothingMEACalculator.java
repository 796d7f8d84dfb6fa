package dorrirex.mega.wfGun.precise;

import dorrirex.mega.wfGun.GunUtils;

import java.awt.geom.Point2D;

public class WallSmoothingMEACalculator {
    // How far ahead of the target the wall is looked for, and the margin a robot keeps from it.
    public final double WALL_STICK = 120;
    public final double WALL_MARGIN = 18;

    final double battleFieldWidth, battleFieldHeight, smoothingStep;

    // Index 0 holds direction -1 (counter-clockwise around the source), index 1 direction 1.
    Point2D.Double[] escapePositions;

    public WallSmoothingMEACalculator(double battleFieldWidth, double battleFieldHeight, double smoothingStep) {
        this.battleFieldWidth = battleFieldWidth;
        this.battleFieldHeight = battleFieldHeight;
        this.smoothingStep = smoothingStep;
        Point2D.Double center = new Point2D.Double(battleFieldWidth / 2, battleFieldHeight / 2);
        escapePositions = new Point2D.Double[] {center, center};
    }

    /**
     * Runs the target at full speed around the source in both directions, turning away from the
     * walls, until a wave from the source reaches it. Each direction has its own wave speed.
     */
    public void calculateEscapeAngle(Point2D.Double target, Point2D.Double source, double counterClockwiseSpeed, double clockwiseSpeed) {
        escapePositions = new Point2D.Double[] {escape(target, source, counterClockwiseSpeed, -1), escape(target, source, clockwiseSpeed, 1)};
    }

    Point2D.Double escape(Point2D.Double target, Point2D.Double source, double waveSpeed, int direction) {
        Point2D.Double position = target;
        for (int time = 1; waveSpeed * time < source.distance(position); time++) {
            position = GunUtils.project(position, smoothedHeading(position, source, direction), 8);
        }
        return position;
    }

    /**
     * The heading perpendicular to the source in the given direction, turned toward the source
     * until the wall is far enough ahead.
     */
    public double smoothedHeading(Point2D.Double position, Point2D.Double source, int direction) {
        double heading = GunUtils.absoluteBearing(source, position) + direction * Math.PI / 2;
        // A full turn always finds a way in, so the loop ends.
        for (double turned = 0; turned < 2 * Math.PI && !inField(GunUtils.project(position, heading, WALL_STICK)); turned += smoothingStep) {
            heading += direction * smoothingStep;
        }
        return heading;
    }

    boolean inField(Point2D.Double point) {
        return GunUtils.distanceToWall(point.x, point.y, battleFieldWidth, battleFieldHeight) >= WALL_MARGIN;
    }

    public Point2D.Double getEscapePosition(int direction) {
        return escapePositions[direction < 0 ? 0 : 1];
    }
}
