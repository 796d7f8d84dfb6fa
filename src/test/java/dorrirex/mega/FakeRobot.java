/*
 * Test double for the robot: the getters return the public fields a test sets. Gun, fire and
 * movement commands are only recorded, so the robot never moves by itself. Body turns are ignored
 * entirely.
 */
package dorrirex.mega;

import robocode.AdvancedRobot;

/**
 * A robot on an 800 x 600 field whose state the test sets, in place of Robocode's peer. Gun turns
 * stay pending until the test calls turnGun().
 */
public class FakeRobot extends AdvancedRobot {
    /**
     * By default the robot sits at the centre of the field with full energy and heading 0.
     */
    public double x = 400, y = 300, heading, velocity, energy = 100, gunHeat, gunHeading;
    /**
     * fired keeps the last power passed to setFire and is never cleared. A test sees 0 only until
     * the first shot.
     */
    public double gunTurn, ahead, fired;

    public void turnGun() {
        // The whole pending turn lands in one step, so the gun is aligned after a single call.
        gunHeading += gunTurn;
        gunTurn = 0;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getHeadingRadians() {
        return heading;
    }

    @Override
    public double getVelocity() {
        return velocity;
    }

    @Override
    public double getEnergy() {
        return energy;
    }

    @Override
    public double getGunHeat() {
        return gunHeat;
    }

    @Override
    public double getGunHeadingRadians() {
        return gunHeading;
    }

    @Override
    public double getGunTurnRemainingRadians() {
        return gunTurn;
    }

    @Override
    public double getBattleFieldWidth() {
        return 800;
    }

    @Override
    public double getBattleFieldHeight() {
        return 600;
    }

    @Override
    public void setTurnGunRightRadians(double radians) {
        // The new turn replaces any pending one rather than adding to it.
        gunTurn = radians;
    }

    @Override
    public void setFire(double power) {
        fired = power;
    }

    @Override
    public void setTurnRightRadians(double radians) {
    }

    @Override
    public void setAhead(double distance) {
        // The distance is only stored; x and y stay where the test put them.
        ahead = distance;
    }
}
