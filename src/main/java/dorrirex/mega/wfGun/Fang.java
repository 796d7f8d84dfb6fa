/*
 * Aims and fires a Robocode gun using guess-factor waves. On each scan, BattleInfo refreshes our
 * own and the enemy's state. Then updateWaves retires the waves the enemy has passed and teaches
 * every predictor the bin it reached. A new wave gets a feature vector and the bin profile of the
 * predictor that scores best on real shots. The fire angle comes from the bins between two
 * wall-smoothed escape positions, and the gun fires only when it is cool and turned close enough.
 * Call run() before onScannedRobot or onPaint, because run() builds the escape-angle calculator,
 * and setNextPosition must supply the firing position first.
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
import robocode.util.Utils;

public class Fang {
    AdvancedRobot r;
    /**
     * The odd count puts a centre at bin BINS / 2, which is 25; onPaint maps bin 0 and bin 50 to
     * the two ends of the escape angle.
     */
    public final int BINS = 51;
    /**
     * PREDICTORS and SCORES are parallel lists: SCORES index j holds predictor j's moving hit
     * rate, written in updateWaves and read in predictBins.
     */
    public final ArrayList<AbstractPredictor> PREDICTORS = new ArrayList<>();
    public final ArrayList<Double> SCORES = new ArrayList<>();
    /**
     * Each real wave moves a score 0.5% of the way toward 1 on a hit or toward 0 on a miss, so
     * from 0 one hit gives 0.005.
     */
    public final double SCORE_DECAY = 0.995;
    public final double SURVIVALIST_TRESHOLD = 0;
    ArrayList<Wave> waves = new ArrayList<>();
    FirePowerChooser firePowerChooser = new FirePowerChooser();
    WallSmoothingMEACalculator WSMEAC;

    public Fang(AdvancedRobot r) {
        this.r = r;
        PREDICTORS.add(new MainGun(BINS));
        PREDICTORS.add(new AntiAdaptiveGun(BINS));
        for (int i = 0; i < PREDICTORS.size(); i++) {
            SCORES.add(0.0);
        }
    }

    public void run() {
        this.waves = new ArrayList<>();
        this.fireAngles = new ArrayList<>();
        battleInfo = new BattleInfo(this);
        battleInfo.run();

        WSMEAC = new WallSmoothingMEACalculator(battleInfo.battleFieldWidth, battleInfo.battleFieldHeight, 0.01);
    }

    public void setNextPosition(Point2D.Double nextPosition) {
        // Cloned so the caller can keep reusing its own point object without moving the stored
        // firing position.
        this.nextPosition = (Point2D.Double) nextPosition.clone();
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        battleInfo.onScannedRobot(e);
        // Passed waves are scored against the fresh enemy location before the new wave is
        // predicted, so predictors learn first.
        updateWaves();
        double gunHeat = r.getGunHeat();
        int lateralDir = battleInfo.lateralDirection;
        double firePower = firePowerChooser.firePower();
        // Robocode bullet speed; power 2 gives 14 pixels per tick.
        double bulletSpeed = 20 - firePower * 3;
        Wave w = new Wave(firePower, this.nextPosition, battleInfo.enemyLocation, lateralDir, false);
        // Features are scaled to roughly 0..1. Lateral velocity is divided by max speed 8, and
        // advancing velocity maps -8..8 onto 0..1. Lateral acceleration maps -2..1 onto 0..1
        // before clamping. The deceleration term is 1 at t = 0 and 0.5 at t = 10, and so is the
        // shots taken term at 0 and 10 shots.
        double[] data = new double[]{Math.abs(battleInfo.lateralVelocity) / 8, battleInfo.advancingVelocity / 16 + 0.5, battleInfo.distance / bulletSpeed / 91, Math.min(battleInfo.getMEA(1), w.maxEscapeAngle) / w.maxEscapeAngle, Math.min(battleInfo.getMEA(-1), w.maxEscapeAngle) / w.maxEscapeAngle, GunUtils.limit(0, (battleInfo.lateralAcceleration + 2D) / 3D, 1), 1 / (1 + battleInfo.timeSinceDeceleration * 0.1), battleInfo.getLateralDistanceLastX(10) / 8, 1 / (1 + shotsTaken * 0.1)};
        w.setData(data);
        w.setBins(predictBins(data));

        // The two escape positions found here bound the bins the enemy can still reach, and
        // onPaint draws them as squares.
        this.WSMEAC.calculateEscapeAngle(battleInfo.enemyLocation, nextPosition, bulletSpeed, bulletSpeed);
        Point2D.Double p1 = this.WSMEAC.getEscapePosition(-1), p2 = this.WSMEAC.getEscapePosition(1);

        int b1 = w.getBin(p1), b2 = w.getBin(p2);
        // Turning starts while gun heat is still up to 0.4, so the gun is aligned by the time heat
        // reaches 0. The energy check stops a shot that costs more than we have.
        if (r.getGunHeat() <= 0.4 && (battleInfo.botEnergy - firePower >= 0)) {
            double fireAngle = w.getFireAngle(Math.min(b1, b2), Math.max(b1, b2));
            // jitter the aim when many of our bullets get shot down
            r.setTurnGunRightRadians(Utils.normalRelativeAngle(fireAngle - r.getGunHeadingRadians()) + (bulletHitBullet / shotsTaken > .3 ? Math.random() * 9 / battleInfo.distance : 0));
            // Fires only when the remaining turn is within asin(18 / (distance - 18)), the angle
            // spanned by half a 36-pixel bot; at distance 400 that is asin(18/382), about 0.047
            // rad.
            if (Math.abs(r.getGunTurnRemainingRadians()) < Math.asin(18 / (battleInfo.distance - 18)) && gunHeat == 0) {
                w.real = true;
                ArrayList<Object> guessFactors = new ArrayList<>();
                // Every predictor's own peak bin is stored on the wave, so updateWaves can score
                // each one, including predictors not used for aiming.
                for (int i = 0; i < PREDICTORS.size(); i++) {
                    guessFactors.add(GunUtils.getMostVisitedBin(PREDICTORS.get(i).predict(data)));
                }
                w.setInformation(guessFactors);
                r.setFire(firePower);
                lastWave = w;
                // New entries go to index 0, which is the only one onPaint draws.
                fireAngles.add(0, fireAngle);
                fireLocations.add(0, w.fireLocation);
                maxDev.add(0, Math.asin(18 / (battleInfo.distance - 18)));
                shotsTaken++;
            }
        } else {
            // While the gun is not near ready, it tracks the enemy's current bearing.
            r.setTurnGunRightRadians(Utils.normalRelativeAngle(w.absBearing - r.getGunHeadingRadians()));
        }
        // Waves are kept even when no shot was fired, as virtual waves that still feed wavePassed.
        if (battleInfo.botEnergy - firePower >= 0) {
            waves.add(w);
        }
    }

    public void updateWaves() {
        for (int i = 0; i < waves.size(); i++) {
            Wave w = waves.get(i);
            // update returns true once the wave should be retired; the bin reached is then taken
            // from the enemy location at this scan.
            boolean remove = w.update(battleInfo.enemyLocation);
            if (remove) {
                int bin = w.getBin(battleInfo.enemyLocation);
                for (int j = 0; j < PREDICTORS.size(); j++) {
                    PREDICTORS.get(j).wavePassed(w.data, bin, w.real);
                    if (w.real) {
                        // For predictor j, a real wave is a hit when its stored peak bin lies
                        // within the bot's angular half-width of the actual bin, as seen from the
                        // fire location.
                        double scoreIncreasement = Math.abs(((int) w.information.get(j) - bin)) * w.binWidth < Math.asin(18 / (w.fireLocation.distance(battleInfo.enemyLocation) - 18)) ? 1 : 0;
                        SCORES.set(j, SCORES.get(j) * SCORE_DECAY + scoreIncreasement * (1 - SCORE_DECAY));
                    }
                }
                // i-- offsets the shift after removal, so the following wave is not skipped.
                waves.remove(i);
                i--;
            }
        }
    }

    public double[] predictBins(double[] data) {
        // Strict > keeps the lower index on ties, so MainGun aims while all scores are still 0.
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

    /**
     * Built here so a BattleInfo exists before run(), which replaces it with one that holds the
     * field size.
     */
    BattleInfo battleInfo = new BattleInfo(this);

    public class BattleInfo {
        Point2D.Double location = new Point2D.Double(), enemyLocation = new Point2D.Double();
        double battleFieldWidth, battleFieldHeight;
        public double velocity, heading, distance, bearing, botEnergy, enemyEnergy, relativeAngle, lateralVelocity, advancingVelocity, lateralAcceleration;
        public int lateralDirection;
        private ArrayList<Double> lateralVelocityList = new ArrayList<>();
        public int timeSinceDeceleration;
        public double botHeading;
        public final Fang g;

        public BattleInfo(Fang g) {
            this.g = g;
        }

        public void run() {
            battleFieldWidth = r.getBattleFieldWidth();
            battleFieldHeight = r.getBattleFieldHeight();
        }

        public void onScannedRobot(ScannedRobotEvent e) {
            // Counts scans, not ticks, since the last drop in absolute lateral speed.
            timeSinceDeceleration++;
            location.setLocation(r.getX(), r.getY());
            botHeading = r.getHeadingRadians();
            botEnergy = r.getEnergy();
            velocity = e.getVelocity();
            heading = e.getHeadingRadians();
            bearing = e.getBearingRadians();
            distance = e.getDistance();
            enemyLocation = GunUtils.project(location, r.getHeadingRadians() + bearing, distance);
            enemyEnergy = e.getEnergy();
            // This is the enemy heading relative to the line from us to it. Its sine gives speed
            // across that line, and its negative cosine gives speed toward us.
            relativeAngle = heading - GunUtils.absoluteBearing(location, enemyLocation);
            double newLateralVelocity = velocity * Math.sin(relativeAngle);
            // Going from 6 to 8 gives 2; going from 8 to 0 gives -8, which resets the counter.
            lateralAcceleration = Math.abs(newLateralVelocity) - Math.abs(lateralVelocity);
            if (lateralAcceleration < 0) {
                timeSinceDeceleration = 0;
            }
            lateralVelocity = newLateralVelocity;
            // Zero lateral velocity counts as direction 1.
            lateralDirection = lateralVelocity >= 0 ? 1 : -1;
            advancingVelocity = velocity * -Math.cos(relativeAngle);
            lateralVelocityList.add(lateralVelocity);
        }

        /**
         * Steps the enemy around a circle of radius distance centred on us, 8 pixels of arc per
         * step, until it comes within 18 pixels of a wall. Direction 1 follows the current lateral
         * direction and -1 the reverse. At distance 400 a step is 0.02 rad, and the loop stops
         * after about 314 steps (one full turn). A start already within 18 pixels of a wall gives
         * 0.
         */
        public double getMEA(int direction) {
            // get the angle where it can escape the wave if moving away from the gun at max speed
            double turnPerTick = 8 / distance, maxIteration = 2 * Math.PI / turnPerTick;
            double angle = botHeading + bearing, mea = 0;
            Point2D.Double predictedPosition = GunUtils.project(location, angle, distance);
            int iteration = 0;
            while (GunUtils.distanceToWall(predictedPosition.x, predictedPosition.y, battleFieldWidth, battleFieldHeight) >= 18) {
                // don't bump the wall thank you
                angle += (turnPerTick * lateralDirection * direction);
                mea += turnPerTick;
                predictedPosition = GunUtils.project(location, angle, distance);
                iteration++;
                if (iteration > maxIteration) {
                    break;
                }
            }
            return mea;
        }

        /**
         * Divides by x even when there are fewer samples, so early values shrink: three samples of
         * 8 with x = 10 give 2.4.
         */
        public double getLateralDistanceLastX(int x) {
            double lateralDistance = 0;
            int startIndex = Math.max(0, lateralVelocityList.size() - x);
            for (int i = startIndex; i < lateralVelocityList.size(); i++) {
                lateralDistance += lateralVelocityList.get(i);
            }
            return Math.abs(lateralDistance) / x;
        }
    }

    public class FirePowerChooser {
        public final double BULLET_POWER = 2;

        /**
         * Inverts Robocode bullet damage (4p up to power 1, 6p - 2 above) to get the power that
         * just kills. That power is then capped by energy / 20, by 1200 / distance, and by a term
         * that is 2 beyond 250 pixels and up to 3 closer in, with a floor of 0.1. At distance 400
         * with both bots at 100 energy the candidates are 17, 5, 3 and 2, so 2 is used.
         */
        public double firePower() {
            double robotEnergy = battleInfo.botEnergy;
            double neededAmountToKill;
            if (battleInfo.enemyEnergy <= 4) {
                neededAmountToKill = battleInfo.enemyEnergy / 4;
            } else {
                neededAmountToKill = (battleInfo.enemyEnergy + 2) / 6;
            }
            return Math.max(Math.min(neededAmountToKill, Math.min(robotEnergy / 20, Math.min(1200 / battleInfo.distance, Math.max(2, Math.min(500 / battleInfo.distance, 3))))), .1);
        }
    }

    Wave lastWave;
    Point2D.Double nextPosition;
    ArrayList<Point2D.Double> fireLocations = new ArrayList<>();
    ArrayList<Double> fireAngles = new ArrayList<>();
    ArrayList<Double> maxDev = new ArrayList<>();

    public void onPaint(Graphics2D g) {
        g.setColor(Color.BLUE);
        if (lastWave != null) {
            // The bin profile is drawn only during the wave's first three ticks of travel.
            if (lastWave.distanceTraveled < lastWave.waveVelocity * 3) {
                double[] bins = GunUtils.normalizeBinValues(lastWave.bins);
                for (int i = 0; i < BINS; i++) {
                    // BINS / 2 is the integer 25, so bin i maps to (i - 25) / 25 of the escape
                    // angle on the lateral side; each spoke is 100 pixels times the normalised bin
                    // value.
                    double angle = lastWave.absBearing + (i - BINS / 2) * 1D / (BINS / 2) * lastWave.maxEscapeAngle * lastWave.lateralDirection;
                    Point2D.Double pos2 = GunUtils.project(lastWave.fireLocation, angle, bins[i] * 100);
                    g.drawLine((int) lastWave.fireLocation.x, (int) lastWave.fireLocation.y, (int) pos2.x, (int) pos2.y);
                }
            }
        }
        // Draws only the newest shot: its line and a translucent arc spanning its allowed
        // deviation on both sides.
        for (int i = 0; i < Math.min(fireAngles.size(), 1); i++) {
            Point2D.Double fireLoc = fireLocations.get(i);
            double maxDeviation = Math.toDegrees(maxDev.get(i));
            Point2D.Double projection = GunUtils.project(fireLoc, fireAngles.get(i), 1000);
            g.setColor(new Color(255, 0, 0, 100));
            g.drawLine((int) fireLoc.x, (int) fireLoc.y, (int) projection.x, (int) projection.y);
            g.setColor(new Color(255, 0, 0, 30));
            g.fillArc((int) fireLoc.x - 1000, (int) fireLoc.y - 1000, 2000, 2000, (int) (Math.toDegrees(fireAngles.get(i)) - maxDeviation), (int) Math.ceil(maxDeviation * 2));
        }

        g.setColor(Color.WHITE);
        Point2D.Double[] escapePositions = new Point2D.Double[]{WSMEAC.getEscapePosition(-1), WSMEAC.getEscapePosition(1)};
        for (int i = 0; i < escapePositions.length; i++) {
            Point2D.Double position = escapePositions[i];
            // The 36-pixel squares match a bot's size.
            g.drawRect((int) position.x - 18, (int) position.y - 18, 36, 36);
        }
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) {
        bulletHitBullet++;
    }

    public void onBulletHit(BulletHitEvent e) {
        bulletsHit++;
    }

    /**
     * These are doubles so that bulletHitBullet / shotsTaken divides as a fraction.
     */
    public double shotsTaken = 0;
    public double bulletHitBullet = 0;
    public double bulletsHit = 0;

    public void onRoundEnded(RoundEndedEvent e) {
        // Scores carry across rounds, because run() never resets SCORES.
        for (int i = 0; i < PREDICTORS.size(); i++) {
            System.out.println(PREDICTORS.get(i).getName() + " Score: " + SCORES.get(i));
        }
    }
}
