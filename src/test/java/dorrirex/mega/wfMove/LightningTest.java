/*
 * Tests for Lightning, driven through a FakeRobot that sits at (400, 300). The scan helper feeds
 * scans carrying the current enemyEnergy. The fire helper lowers that energy by a bullet's power
 * before scanning, so Lightning sees a shot and adds a wave. The tests then land bullets on wave
 * fronts and check hit counts, surfing direction and the bins each profile learned.
 */
package dorrirex.mega.wfMove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dorrirex.mega.FakeRobot;
import dorrirex.mega.wfGun.GunUtils;
import dorrirex.mega.wfGun.Wave;
import dorrirex.mega.wfMove.move.MainFlattener;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

public class LightningTest {
    FakeRobot robot = new FakeRobot();
    Lightning lightning = new Lightning(robot);
    /**
     * Shared by scan and fire; a drop between two scans is what the tests rely on to register an
     * enemy shot.
     */
    double enemyEnergy = 100;

    {
        // JUnit builds a fresh instance per test, so each test gets its own robot and a Lightning
        // that has already run once.
        lightning.run();
    }

    // We sit still at (400, 300); the enemy sits 200 north of us.
    void scan() {
        lightning.onScannedRobot(new ScannedRobotEvent("enemy", enemyEnergy, 0, 200, 0, 0, false));
    }

    Wave fire(double power) {
        enemyEnergy -= power;
        scan();
        return lightning.waves.get(lightning.waves.size() - 1);
    }

    // A bullet of wave w on its front, offset bins away from its bearing.
    Bullet bullet(Wave w, int offset) {
        // The result is offset bins from the wave's centre (bin 25 of 51), along the wave's
        // lateral direction. For example, offset 12 gives bin 37 and offset -10 gives bin 15.
        Point2D.Double at = GunUtils.project(w.fireLocation, w.absBearing + offset * w.binWidth * w.lateralDirection, w.distanceTraveled);
        return new Bullet(0, at.x, at.y, 2, "enemy", "mega", true, 1);
    }

    double[] danger(Lightning.BattleInfo info) {
        // 51 matches the bin count the tests assume for every profile.
        double[] danger = new double[51];
        for (int i = 0; i < lightning.PROFILES.size(); i++) {
            double[] bins = GunUtils.normalizeBinValues(lightning.PROFILES.get(i).predict(info, lightning.hitRate()));
            for (int j = 0; j < 51; j++) {
                danger[j] += bins[j];
            }
        }
        return danger;
    }

    @Test
    public void surfsAwayFromTheSideItWasHitOn() {
        // This first reading of 100 energy gives fire's drop of 2 something to compare against.
        scan();
        Wave w = fire(2);
        assertEquals(1, lightning.enemyFired);
        Lightning.BattleInfo info = lightning.waveInfos.get(0);
        assertEquals(2, info.enemyFirePower(), 1e-9);
        for (int i = 0; i < 10; i++) {
            scan();
        }
        // With no hits recorded, surfing stays on the default direction of 1.
        assertEquals("nothing learned, so no side is safer", 1, lightning.direction);

        lightning.onHitByBullet(new HitByBulletEvent(0, bullet(w, 12)));
        assertTrue(lightning.waves.isEmpty());
        assertEquals(100, lightning.hitRate(), 1e-9);
        assertEquals(37, GunUtils.getMostVisitedBin(danger(info)));

        fire(2);
        // Bin 37 is now the most dangerous, so the next wave flips the direction and the robot
        // moves.
        assertEquals(-1, lightning.direction);
        assertTrue(robot.ahead != 0);
    }

    @Test
    public void passedWavesAndShotDownBulletsTrainTheProfiles() {
        scan();
        Wave passing = fire(2);
        Wave shotDown = fire(2);
        Lightning.BattleInfo info = lightning.waveInfos.get(1);
        double mea = info.getMEA(1);
        robot.x = 450;
        robot.heading = Math.PI / 2;
        robot.velocity = 8;
        scan();
        assertEquals("a wave keeps the info of the moment it was fired", mea, info.getMEA(1), 0);
        assertEquals(0, info.getLateralDistanceLastX(10), 0);
        robot.x = 400;
        robot.velocity = 0;
        // The robot stays still at 400, so the passing wave should record the centre bin, 25.
        while (lightning.waves.contains(passing)) {
            scan();
        }
        // Only the profiles that learn from every wave took the bin we sat on.
        assertEquals(25, GunUtils.getMostVisitedBin(lightning.PROFILES.get(3).predict(info, 0)));
        // Profile 0 learned nothing from the passed wave, so its bin 25 stays near zero.
        assertEquals(0, lightning.PROFILES.get(0).predict(info, 0)[25], 1e-3);

        // A bullet shot down at offset -10 trains bin 15 without counting as a hit.
        lightning.onBulletHitBullet(new BulletHitBulletEvent(null, bullet(shotDown, -10)));
        assertTrue(lightning.waves.isEmpty());
        assertEquals(0, lightning.enemyHits);
        assertEquals(15, GunUtils.getMostVisitedBin(lightning.PROFILES.get(0).predict(info, 0)));
    }

    @Test
    public void mainFlattenerSwitchesOnAboveOneAndAHalfAndOffBelowOnePointTwo() {
        scan();
        fire(2);
        Lightning.BattleInfo info = lightning.waveInfos.get(0);
        MainFlattener flattener = new MainFlattener(51);
        // The prediction at 1.4 leaves the flattener off, so bin 10 should not be learned. The one
        // at 1.5 switches it on, and it stays on at 1.2 before turning off at 1.19.
        flattener.predict(info, 1.4);
        flattener.wavePassed(info, 10, true);
        flattener.predict(info, 1.5);
        flattener.wavePassed(info, 40, true);
        assertEquals(40, GunUtils.getMostVisitedBin(flattener.predict(info, 1.2)));
        assertEquals(0, flattener.predict(info, 1.19)[40], 0);
    }
}
