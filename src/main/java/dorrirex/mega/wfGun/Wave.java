/*
 * Models one bullet wave fired from a point at a target. The bullet power sets the wave's speed,
 * its largest escape angle and the width of each of its 51 bins, measured around the bearing at
 * the moment of fire. getBin turns a position into a bin, and getFireAngle turns the strongest bin
 * in a range back into an angle. update moves the wave one tick on, until its front has passed the
 * target. lateralDirection mirrors the bins, so the target's own direction of motion always lies
 * above the centre bin.
 */
package dorrirex.mega.wfGun;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;

import robocode.Rules;
import robocode.util.Utils;

public class Wave {
    public static final int BINS = 51;

    public final Point2D.Double fireLocation;
    public final int lateralDirection;
    public final double waveVelocity, maxEscapeAngle, binWidth, absBearing, waveDamage;
    public boolean real;
    public double distanceTraveled;

    public double[] data;
    public double[] bins = new double[BINS];
    public ArrayList<Object> information;

    public Wave(double firePower, Point2D.Double fireLocation, Point2D.Double targetLocation, int lateralDirection, boolean real) {
        this.fireLocation = fireLocation;
        this.lateralDirection = lateralDirection;
        this.real = real;
        // This is Robocode's bullet speed: power 2 gives 14 per tick, and power 3 gives 11.
        waveVelocity = 20 - 3 * firePower;
        // 8 is a robot's top speed, so power 2 gives asin(8/14), about 0.61 radians.
        maxEscapeAngle = Math.asin(8 / waveVelocity);
        // Bin 25 lies on the bearing, bins 0 and 50 at the full escape angle on either side.
        binWidth = maxEscapeAngle / (BINS / 2);
        absBearing = GunUtils.absoluteBearing(fireLocation, targetLocation);
        waveDamage = Rules.getBulletDamage(firePower);
    }

    public void setData(double[] data) {
        this.data = data;
    }

    public void setBins(double[] bins) {
        this.bins = bins;
    }

    public void setInformation(ArrayList<Object> information) {
        this.information = information;
    }

    public int getBin(Point2D.Double point) {
        double offset = Utils.normalRelativeAngle(GunUtils.absoluteBearing(fireLocation, point) - absBearing);
        // With lateralDirection -1, an offset of -10 bin widths gives 10 + 25 = 35. Offsets past
        // the escape angle are clamped to 0 or 50.
        return (int) GunUtils.limit(0, Math.round(offset * lateralDirection / binWidth) + BINS / 2, BINS - 1);
    }

    /**
     * The angle of the highest bin from low to high, both included.
     */
    public double getFireAngle(int low, int high) {
        // The end of copyOfRange is exclusive, hence high + 1. The index found within the slice is
        // shifted back by low.
        int bin = low + GunUtils.getMostVisitedBin(Arrays.copyOfRange(bins, low, high + 1));
        // This undoes getBin, so the result lies on the bin's centre line.
        return absBearing + (bin - BINS / 2) * binWidth * lateralDirection;
    }

    /**
     * Moves the wave one tick on and tells whether it has passed the target.
     */
    public boolean update(Point2D.Double target) {
        // The front moves by waveVelocity each call, so distanceTraveled equals calls times speed.
        // It only passes once it is strictly beyond the target's current distance.
        distanceTraveled += waveVelocity;
        return distanceTraveled > fireLocation.distance(target);
    }
}
