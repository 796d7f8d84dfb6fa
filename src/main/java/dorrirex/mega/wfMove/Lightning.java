package dorrirex.mega.wfMove;

import dorrirex.mega.wfGun.GunUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class Lightning {
    AdvancedRobot robot;

    public int enemyFired = 0;

    public Lightning(AdvancedRobot robot) {
        this.robot = robot;
    }

    /**
     * Our robot as the enemy's gun sees it.
     */
    public class BattleInfo implements Cloneable {
        Point2D.Double location = new Point2D.Double();
        Point2D.Double enemyLocation = new Point2D.Double();

        double battleFieldWidth, battleFieldHeight;
        public double distance, enemyEnergy, lateralVelocity, advancingVelocity, lateralAcceleration;
        public int lateralDirection = 1;
        public int timeSinceDeceleration;
        private ArrayList<Double> lateralVelocityList = new ArrayList<Double>();

        // Set on the copy each enemy wave keeps: shots so far, and the power of this one.
        public int enemyFired;
        double firePower;

        public void run() {
            battleFieldWidth = robot.getBattleFieldWidth();
            battleFieldHeight = robot.getBattleFieldHeight();
        }

        public void onScannedRobot(ScannedRobotEvent e) {
            timeSinceDeceleration++;

            location = new Point2D.Double(robot.getX(), robot.getY());
            distance = e.getDistance();
            enemyLocation = GunUtils.project(location, robot.getHeadingRadians() + e.getBearingRadians(), distance);
            enemyEnergy = e.getEnergy();

            double relativeAngle = robot.getHeadingRadians() - GunUtils.absoluteBearing(enemyLocation, location);
            double newLateralVelocity = robot.getVelocity() * Math.sin(relativeAngle);
            lateralAcceleration = Math.abs(newLateralVelocity) - Math.abs(lateralVelocity);
            if (lateralAcceleration < 0) timeSinceDeceleration = 0;
            lateralVelocity = newLateralVelocity;
            lateralDirection = lateralVelocity >= 0 ? 1 : -1;
            advancingVelocity = robot.getVelocity() * -Math.cos(relativeAngle);

            lateralVelocityList.add(lateralVelocity);
        }

        BattleInfo snapshot(double firePower) {
            try {
                BattleInfo info = (BattleInfo) clone();
                info.lateralVelocityList = new ArrayList<Double>(lateralVelocityList);
                info.enemyFired = Lightning.this.enemyFired;
                info.firePower = firePower;
                return info;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The power of the enemy bullet this info belongs to.
         */
        public double enemyFired() {
            return firePower;
        }

        /**
         * How far around the enemy we can run, in radians, before coming within 18 of a wall; at
         * most one full circle.
         */
        public double getMEA(int direction) {
            double turnPerTick = 8 / distance;
            double angle = GunUtils.absoluteBearing(enemyLocation, location);
            double mea = 0;
            Point2D.Double position = location;
            while (mea < 2 * Math.PI && GunUtils.distanceToWall(position.x, position.y, battleFieldWidth, battleFieldHeight) >= 18) {
                angle += turnPerTick * lateralDirection * direction;
                mea += turnPerTick;
                position = GunUtils.project(enemyLocation, angle, distance);
            }
            return mea;
        }

        public double getLateralDistanceLastX(int x) {
            double lateralDistance = 0;
            for (int i = Math.max(0, lateralVelocityList.size() - x); i < lateralVelocityList.size(); i++) {
                lateralDistance += lateralVelocityList.get(i);
            }
            return Math.abs(lateralDistance) / x;
        }
    }
}
