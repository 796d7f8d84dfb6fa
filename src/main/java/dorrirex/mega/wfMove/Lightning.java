package dorrirex.mega.wfMove;

import dorrirex.mega.wfGun.GunUtils;
import dorrirex.mega.wfGun.Wave;
import dorrirex.mega.wfGun.precise.WallSmoothingMEACalculator;
import dorrirex.mega.wfMove.move.AbstractPredictor;
import dorrirex.mega.wfMove.move.FastProfile;
import dorrirex.mega.wfMove.move.LateralProfile;
import dorrirex.mega.wfMove.move.MainFlattener;
import dorrirex.mega.wfMove.move.MainProfile;
import dorrirex.mega.wfMove.move.PredictorMain;
import dorrirex.mega.wfMove.move.WallProfile;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Lightning {
    AdvancedRobot robot;
    public final int BINS = 51;

    public final ArrayList<AbstractPredictor> PROFILES = new ArrayList<AbstractPredictor>();

    // Enemy waves and the BattleInfo of the moment each was fired, index-aligned.
    ArrayList<Wave> waves = new ArrayList<Wave>();
    ArrayList<BattleInfo> waveInfos = new ArrayList<BattleInfo>();
    WallSmoothingMEACalculator WSMEAC;
    BattleInfo battleInfo = new BattleInfo();

    public int enemyFired = 0;
    public int enemyHits = 0;

    // 1 surfs clockwise around the wave's source, -1 counter-clockwise.
    int direction = 1;

    public Lightning(AdvancedRobot robot) {
        this.robot = robot;
        PROFILES.add(new MainProfile(BINS));
        PROFILES.add(new FastProfile(BINS));
        PROFILES.add(new MainFlattener(BINS));
        PROFILES.add(new PredictorMain(BINS));
        PROFILES.add(new LateralProfile(BINS));
        PROFILES.add(new WallProfile(BINS));
    }

    public void run() {
        // This resets per-round state. Profiles and counters live on across rounds.
        waves = new ArrayList<Wave>();
        waveInfos = new ArrayList<BattleInfo>();
        battleInfo = new BattleInfo();
        battleInfo.run();
        WSMEAC = new WallSmoothingMEACalculator(battleInfo.battleFieldWidth, battleInfo.battleFieldHeight, 0.01);
    }

    /**
     * The enemy's hits per hundred shots.
     */
    public double hitRate() {
        return 100.0 * enemyHits / enemyFired;
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        Point2D.Double lastEnemyLocation = battleInfo.enemyLocation;
        double energyDrop = battleInfo.enemyEnergy - e.getEnergy();
        battleInfo.onScannedRobot(e);

        // The enemy fired last tick, from where it was then.
        if (energyDrop >= 0.1 && energyDrop <= 3) {
            enemyFired++;
            waves.add(new Wave(energyDrop, lastEnemyLocation, battleInfo.location, battleInfo.lateralDirection, true));
            waveInfos.add(battleInfo.snapshot(energyDrop));
        }

        for (int i = 0; i < waves.size(); i++) {
            if (waves.get(i).update(battleInfo.location)) {
                wavePassed(i, battleInfo.location, false);
                i--;
            }
        }

        surf();
    }

    void surf() {
        Point2D.Double location = battleInfo.location;
        int nearest = -1;
        for (int i = 0; i < waves.size(); i++) {
            if (nearest < 0 || distanceLeft(waves.get(i)) < distanceLeft(waves.get(nearest))) {
                nearest = i;
            }
        }

        // With no wave in the air, orbit the enemy as if it had fired its slowest bullet.
        Point2D.Double source = battleInfo.enemyLocation;
        double speed = Rules.getBulletSpeed(Rules.MAX_BULLET_POWER);
        if (nearest >= 0) {
            Wave w = waves.get(nearest);
            source = w.fireLocation;
            // The calculator starts a wave at its source; this speed makes it reach us when the
            // real wave will.
            speed = w.waveVelocity * source.distance(location) / distanceLeft(w);
        }
        WSMEAC.calculateEscapeAngle(location, source, speed, speed);

        if (nearest >= 0) {
            Wave w = waves.get(nearest);
            int[] escapeBins = {w.getBin(WSMEAC.getEscapePosition(-1)), w.getBin(WSMEAC.getEscapePosition(1))};
            double[] danger = new double[2];
            for (int i = 0; i < PROFILES.size(); i++) {
                double[] bins = GunUtils.normalizeBinValues(PROFILES.get(i).predict(waveInfos.get(nearest), hitRate()));
                danger[0] += bins[escapeBins[0]];
                danger[1] += bins[escapeBins[1]];
            }
            // On a tie keep going the same way.
            if (danger[0] != danger[1]) {
                direction = danger[0] < danger[1] ? -1 : 1;
            }
        }

        // Head along the wall-smoothed orbit toward the escape position; drive backwards when that
        // needs less turning.
        double angle = Utils.normalRelativeAngle(WSMEAC.smoothedHeading(location, source, direction) - robot.getHeadingRadians());
        robot.setTurnRightRadians(Math.atan(Math.tan(angle)));
        robot.setAhead(Math.cos(angle) * location.distance(WSMEAC.getEscapePosition(direction)));
    }

    double distanceLeft(Wave w) {
        return w.fireLocation.distance(battleInfo.location) - w.distanceTraveled;
    }

    /**
     * Teaches every profile the bin of position on wave i, and drops the wave.
     */
    void wavePassed(int i, Point2D.Double position, boolean real) {
        int bin = waves.get(i).getBin(position);
        for (int j = 0; j < PROFILES.size(); j++) {
            PROFILES.get(j).wavePassed(waveInfos.get(i), bin, real);
        }
        waves.remove(i);
        waveInfos.remove(i);
    }

    /**
     * The wave whose front is within 50 of the bullet learns where the bullet was.
     */
    void bulletFound(Bullet bullet) {
        Point2D.Double position = new Point2D.Double(bullet.getX(), bullet.getY());
        int found = -1;
        double closest = 50;
        for (int i = 0; i < waves.size(); i++) {
            double gap = Math.abs(waves.get(i).distanceTraveled - waves.get(i).fireLocation.distance(position));
            if (gap < closest) {
                closest = gap;
                found = i;
            }
        }
        if (found >= 0) {
            wavePassed(found, position, true);
        }
    }

    public void onHitByBullet(HitByBulletEvent e) {
        enemyHits++;
        bulletFound(e.getBullet());
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) {
        bulletFound(e.getHitBullet());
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
        public double enemyFirePower() {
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
