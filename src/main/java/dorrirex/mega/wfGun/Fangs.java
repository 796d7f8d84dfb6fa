/*
 * Aims and fires a Robocode gun with guess-factor waves, and picks between two predictors by a
 * virtual-hit score. Each scan, BattleInfo is refreshed, the live waves are advanced, and a
 * feature vector is built. The best-scoring predictor then gives the bin values that the fire
 * angle is chosen from. When a wave reaches the enemy, every predictor learns the bin it visited,
 * and real waves credit the predictors whose stored guess would have hit. run() must be called
 * each round before scans, and setNextPosition before onScannedRobot, because both WSMEAC and the
 * wave origin come from them.
 */
package dorrirex.mega.wfGun;

import dorrirex.mega.wfGun.gun.AbstractPredictor;
import dorrirex.mega.wfGun.gun.AntiAdaptiveGun;
import dorrirex.mega.wfGun.gun.MainGun;
import dorrirex.mega.wfGun.precise.WallSmoothingMEACalculator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.control.events.BattleCompletedEvent;
import robocode.util.Utils;

public class Fangs {
    AdvancedRobot robot;
    public final int BINS = 51;

    /**
     * Parallel to SCORES: index i of SCORES is the accumulated damage credited to PREDICTORS index
     * i.
     */
    public final ArrayList<AbstractPredictor> PREDICTORS = new ArrayList<AbstractPredictor>();
    public final ArrayList<Double> SCORES = new ArrayList<Double>();
    public final double SURVIVALIST_TRESHOLD = 0.0;

    ArrayList<Wave> waves = new ArrayList<Wave>();
    FirePowerChooser firePowerChooser = new FirePowerChooser();
    WallSmoothingMEACalculator WSMEAC;
    BattleInfo battleInfo = new BattleInfo(this);

    public double shotsTaken = 0;
    public double bulletHitBullet = 0;
    public double bulletsHit = 0;

    Wave lastWave;
    /**
     * Starts at the centre bin, 51/2 = 25 by integer division, and is later set to the bin the
     * enemy visited when the last real wave passed.
     */
    int lastGF = BINS / 2;

    Point2D.Double nextPosition;

    /**
     * These three lists are filled newest-first, one entry each per fired shot: the angle, the
     * origin and the half-bot tolerance.
     */
    ArrayList<Point2D.Double> fireLocations = new ArrayList<Point2D.Double>();
    ArrayList<Double> fireAngles = new ArrayList<Double>();
    ArrayList<Double> maxDev = new ArrayList<Double>();

    final boolean TC;

    public Fangs(AdvancedRobot robot, boolean TC) {
        this.robot = robot;
        this.TC = TC;
        PREDICTORS.add(new MainGun(BINS));
        PREDICTORS.add(new AntiAdaptiveGun(BINS));
        // One zero score per predictor keeps SCORES in step with PREDICTORS for predictBins.
        for (int i = 0; i < PREDICTORS.size(); i++) {
            SCORES.add(0.0);
        }
    }

    /**
     * Per-round reset; it reads the arena size through BattleInfo.run, which
     * WallSmoothingMEACalculator needs before any scan uses it.
     */
    public void run() {
        waves = new ArrayList<Wave>();
        fireAngles = new ArrayList<Double>();
        battleInfo = new BattleInfo(this);
        battleInfo.run();
        WSMEAC = new WallSmoothingMEACalculator(battleInfo.battleFieldWidth, battleInfo.battleFieldHeight, 0.01);
    }

    public void setNextPosition(Point2D.Double nextPosition) {
        // Cloned so that later changes to the caller's point do not move the stored wave origin.
        this.nextPosition = (Point2D.Double) nextPosition.clone();
    }

    public void onBattleCompleted(BattleCompletedEvent e) {
        for (int i = 0; i < PREDICTORS.size(); i++) {
            PREDICTORS.get(i).onMatchEnded(robot);
        }
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        battleInfo.onScannedRobot(e);
        updateWaves();

        // Read before setFire is issued this tick; firing below requires it to be exactly 0.
        double gunHeat = robot.getGunHeat();

        int lateralDir = battleInfo.lateralDirection;
        double firePower = firePowerChooser.firePower();
        // Robocode bullet speed; for example, power 2 gives 20 - 6 = 14.
        double bulletSpeed = 20 - 3 * firePower;

        Wave w = new Wave(firePower, nextPosition, battleInfo.enemyLocation, lateralDir, false);

        // Features are scaled to roughly 0..1; e.g. at distance 400 and speed 14 the flight time
        // is 28.6 ticks, and 28.6/91 ≈ 0.31.
        double[] data = new double[] {
                Math.abs(battleInfo.lateralVelocity) / 8,                                         //Lateral velocity
                (battleInfo.advancingVelocity / 16 + 0.5),                                        //Advancing Velocity
                (battleInfo.distance / bulletSpeed) / 91,                                         //Time it takes for bullet to hit
                Math.min(battleInfo.getMEA(1), w.maxEscapeAngle) / w.maxEscapeAngle,              //MEA forward
                Math.min(battleInfo.getMEA(-1), w.maxEscapeAngle) / w.maxEscapeAngle,             //MEA reverse
                GunUtils.limit(0, (battleInfo.lateralAcceleration + 2) / 3, 1),                   //Lateral acceleration
                1 / (1 + battleInfo.timeSinceDeceleration * 0.1),                                 //Decel timer
                battleInfo.getLateralDistanceLastX(10) / 8,                                       //Average lateral distance in last 10 ticks
                (firePower - 0.1) / (3 - 0.1),                                                    //firepower
                Math.abs(Utils.normalRelativeAngle(battleInfo.relativeAngle)) / Math.PI,          //Relative heading
                lastGF / (double) BINS,                                                           //Last visited guess factor
                1 / (1 + shotsTaken * 0.1)                                                        //Shots taken
        };

        w.setData(data);
        w.setBins(predictBins(data));

        // The wall-smoothed escape points in both directions become bins b1 and b2, which bound
        // the range that getFireAngle searches.
        WSMEAC.calculateEscapeAngle(battleInfo.enemyLocation, nextPosition, bulletSpeed, bulletSpeed);
        Point2D.Double p1 = WSMEAC.getEscapePosition(-1);
        Point2D.Double p2 = WSMEAC.getEscapePosition(1);
        int b1 = w.getBin(p1);
        int b2 = w.getBin(p2);

        // The gun is already turned while heat is at most 0.4, so it can be aligned by the time
        // heat reaches 0; nothing is fired if the shot would drop our energy below zero.
        if (robot.getGunHeat() <= 0.4 && battleInfo.botEnergy - firePower >= 0) {
            double fireAngle = w.getFireAngle(Math.min(b1, b2), Math.max(b1, b2));
            // Once more than 30% of shots have been met by enemy bullets, a random offset of up to
            // 9/distance radians is added; with no shots yet 0/0 is NaN, the test is false, and no
            // offset is added.
            robot.setTurnGunRightRadians(Utils.normalRelativeAngle(fireAngle - robot.getGunHeadingRadians()) + (bulletHitBullet / shotsTaken > 0.3 ? Math.random() * (9 / battleInfo.distance) : 0));
            // A shot is taken only when the remaining turn is within the half-bot angle
            // atan(18/(d-18)); at d = 418 that is about 0.045 rad.
            if (Math.abs(robot.getGunTurnRemainingRadians()) < Math.atan(18 / (battleInfo.distance - 18)) && gunHeat == 0) {
                w.real = true;
                // Each predictor's most-visited bin at fire time is stored, so that updateWaves
                // can later judge what each one would have aimed at.
                ArrayList<Object> guessFactors = new ArrayList<Object>();
                for (int i = 0; i < PREDICTORS.size(); i++) {
                    guessFactors.add(GunUtils.getMostVisitedBin(PREDICTORS.get(i).predict(data)));
                }
                w.setInformation(guessFactors);

                robot.setFire(firePower);
                lastWave = w;
                fireAngles.add(0, fireAngle);
                fireLocations.add(0, w.fireLocation);
                maxDev.add(0, Math.atan(18 / (battleInfo.distance - 18)));
                shotsTaken++;
            }
        } else {
            // While the gun is too hot, it tracks the enemy's direct bearing.
            robot.setTurnGunRightRadians(Utils.normalRelativeAngle(w.absBearing - robot.getGunHeadingRadians()));
        }


        // Waves are added on every affordable scan, even without firing, so predictors learn each
        // tick; only fired waves are marked real and scored.
        if (battleInfo.botEnergy - firePower >= 0) {
            waves.add(w);
        }
    }

    public void updateWaves() {
        for (int i = 0; i < waves.size(); i++) {
            Wave w = waves.get(i);

            // A true result from Wave.update against the enemy's current position ends the wave.
            boolean remove = w.update(battleInfo.enemyLocation);

            if (remove) {
                int bin = w.getBin(battleInfo.enemyLocation);
                for (int j = 0; j < PREDICTORS.size(); j++) {
                    // The last argument is the bot's half-width angle converted to bins.
                    PREDICTORS.get(j).wavePassed(w.data, bin, w.real, Math.atan(18 / (w.fireLocation.distance(battleInfo.enemyLocation) - 18)) / w.binWidth);
                    if (w.real) {
                        // A predictor earns the wave's damage if its stored guess lies within the
                        // half-bot angle of the visited bin. lastGF gets the same bin on every
                        // pass through this loop.
                        double scoreIncreasement = (Math.abs((int) w.information.get(j) - bin) * w.binWidth < Math.atan(18 / (w.fireLocation.distance(battleInfo.enemyLocation) - 18))) ? w.waveDamage : 0;
                        SCORES.set(j, SCORES.get(j) + scoreIncreasement);
                        lastGF = bin;
                    }
                }
                waves.remove(i);
                // Steps back so the element that shifted into slot i is not skipped.
                i--;
            }
        }
    }

    /**
     * Ties keep the lower index, so the first predictor is used while all scores are still 0.
     */
    public double[] predictBins(double[] data) {
        int bestIndex = 0;
        double bestScore = SCORES.get(0);
        for (int i = 1; i < PREDICTORS.size(); i++) {
            if (SCORES.get(i) > bestScore) {
                bestScore = SCORES.get(i);
                bestIndex = i;
            }
        }
        return PREDICTORS.get(bestIndex).predict(data);
    }

    public class BattleInfo {
        Point2D.Double location = new Point2D.Double();
        Point2D.Double enemyLocation = new Point2D.Double();

        double battleFieldWidth, battleFieldHeight;
        public double velocity, heading, distance, bearing, botEnergy, enemyEnergy, relativeAngle, lateralVelocity, advancingVelocity, lateralAcceleration;
        public int lateralDirection;
        private ArrayList<Double> lateralVelocityList = new ArrayList<Double>();
        public int timeSinceDeceleration;
        public double botHeading;

        public final Fangs g;

        public BattleInfo(Fangs g) {
            this.g = g;
        }

        public void run() {
            battleFieldWidth = robot.getBattleFieldWidth();
            battleFieldHeight = robot.getBattleFieldHeight();
        }

        public void onScannedRobot(ScannedRobotEvent e) {
            // Counts scans since the enemy's lateral speed last fell; it is reset below.
            timeSinceDeceleration++;

            location.setLocation(robot.getX(), robot.getY());
            botHeading = robot.getHeadingRadians();
            botEnergy = robot.getEnergy();
            velocity = e.getVelocity();
            heading = e.getHeadingRadians();
            bearing = e.getBearingRadians();
            distance = e.getDistance();
            // The absolute bearing is our heading plus the relative bearing, projected from our
            // position.
            enemyLocation = GunUtils.project(location, robot.getHeadingRadians() + bearing, distance);
            enemyEnergy = e.getEnergy();

            // The angle between the enemy's heading and the line from us; sin gives lateral
            // velocity, and -cos gives advancing velocity, which is positive when the enemy
            // approaches.
            relativeAngle = heading - GunUtils.absoluteBearing(location, enemyLocation);
            double newLateralVelocity = velocity * Math.sin(relativeAngle);
            // This is a change in absolute lateral speed, so reversing direction at the same speed
            // gives 0; the first scan compares against 0.
            lateralAcceleration = Math.abs(newLateralVelocity) - Math.abs(lateralVelocity);
            if (lateralAcceleration < 0) timeSinceDeceleration = 0;
            lateralVelocity = newLateralVelocity;
            lateralDirection = lateralVelocity >= 0 ? 1 : -1;
            advancingVelocity = velocity * -Math.cos(relativeAngle);

            lateralVelocityList.add(lateralVelocity);
        }

        /**
         * Swings the enemy's position around us at constant distance in steps of 8/distance rad,
         * one tick at top speed, until it comes within 18 of a wall. It returns the angle covered,
         * capped at a full circle; e.g. at distance 400 a step is 0.02 rad and the cap is about
         * 314 steps.
         */
        public double getMEA(int direction) {
            double turnPerTick = 8 / distance;
            double maxIteration = (2 * Math.PI) / turnPerTick;
            double angle = botHeading + bearing;

            double mea = 0;
            Point2D.Double predictedPosition = GunUtils.project(location, angle, distance);
            int iteration = 0;

            while (GunUtils.distanceToWall(predictedPosition.x, predictedPosition.y, battleFieldWidth, battleFieldHeight) >= 18) {
                angle += turnPerTick * lateralDirection * direction;
                mea += turnPerTick;
                predictedPosition = GunUtils.project(location, angle, distance);

                iteration++;
                if (iteration > maxIteration) {
                    break;
                }
            }

            return mea;
        }

        public double getLateralDistanceLastX(int x) {
            double lateralDistance = 0;
            int startIndex = Math.max(0, lateralVelocityList.size() - x);
            for (int i = startIndex; i < lateralVelocityList.size(); i++) {
                lateralDistance += lateralVelocityList.get(i);
            }
            // This always divides by x, so a short history is scaled down; e.g. three entries of 8
            // give 24/10 = 2.4.
            return Math.abs(lateralDistance) / x;
        }
    }

    public class FirePowerChooser {

        public final double BULLET_POWER = 2;

        public double firePower() {
            double robotEnergy = battleInfo.botEnergy;
            double neededAmountToKill;

            // Inverts Robocode bullet damage, 4p up to power 1 and 6p-2 above it; e.g. enemy
            // energy 10 needs (10+2)/6 = 2, and 6*2-2 = 10.
            if (battleInfo.enemyEnergy <= 4) {
                neededAmountToKill = battleInfo.enemyEnergy / 4;
            } else {
                neededAmountToKill = (battleInfo.enemyEnergy + 2) / 6;
            }

            if (TC) {
                // With TC set, power is the maximum of 3 unless our energy is lower.
                return Math.max(Math.min(robotEnergy, 3), 0.1);
            } else {
                // The smallest of kill power, energy/20, 1200/distance and 500/distance kept
                // within 2..3, with a floor of 0.1. At distance 400 with both bots at 100 energy
                // this is min(17, 5, 3, 2) = 2.
                return Math.max(Math.min(neededAmountToKill, Math.min(robotEnergy / 20, Math.min(1200 / battleInfo.distance, Math.max(2, Math.min(500 / battleInfo.distance, 3))))), 0.1);
            }
        }

    }

    public void onPaint(Graphics2D g) {
        g.setColor(Color.BLUE);
        // For the first three ticks of the last fired wave, each bin is drawn as a ray at its
        // guess-factor angle, with a length of 100 times its normalised value.
        if (lastWave != null && lastWave.distanceTraveled < lastWave.waveVelocity * 3) {
            double[] bins = GunUtils.normalizeBinValues(lastWave.bins);
            for (int i = 0; i < BINS; i++) {
                double angle = lastWave.absBearing + (i - BINS / 2) * 1D / (BINS / 2) * lastWave.maxEscapeAngle * lastWave.lateralDirection;
                Point2D.Double pos2 = GunUtils.project(lastWave.fireLocation, angle, bins[i] * 100);
                g.drawLine((int) lastWave.fireLocation.x, (int) lastWave.fireLocation.y, (int) pos2.x, (int) pos2.y);
            }
        }

        g.setColor(Color.WHITE);

        // Draws 36x36 squares, the bot size, at both wall-smoothed escape points; this needs run()
        // to have created WSMEAC.
        Point2D.Double[] escapePositions = {WSMEAC.getEscapePosition(-1), WSMEAC.getEscapePosition(1)};
        for (int i = 0; i < escapePositions.length; i++) {
            Point2D.Double pos = escapePositions[i];
            g.drawRect((int) pos.x - 18, (int) pos.y - 18, 36, 36);
        }
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) {
        bulletHitBullet++;
    }

    public void onBulletHit(BulletHitEvent e) {
        bulletsHit++;
    }

    /**
     * SCORES is not reset in run(), so the printed values are totals over all rounds so far.
     */
    public void onRoundEnded(RoundEndedEvent e) {
        for (int i = 0; i < PREDICTORS.size(); i++) {
            System.out.println(PREDICTORS.get(i).getName() + " Score: " + SCORES.get(i));
        }
    }
}
