package dorrirex.mega.wfGun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dorrirex.mega.FakeRobot;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import robocode.ScannedRobotEvent;

public class FangsTest {
    FakeRobot robot = new FakeRobot();
    Fangs fangs = new Fangs(robot, false);

    {
        fangs.run();
    }

    // The enemy 200 north of us at (400, 300), driving east at full speed.
    void scan() {
        fangs.setNextPosition(new Point2D.Double(robot.x, robot.y));
        fangs.onScannedRobot(new ScannedRobotEvent("enemy", 100, 0, 200, Math.PI / 2, 8, false));
    }

    @Test
    public void aimsBetweenTheEscapeBinsAndFiresOnlyWhenAlignedAndCool() {
        robot.gunHeat = 0.5;
        scan();
        assertEquals("a hot gun tracks the enemy", 0, robot.gunTurn, 1e-9);

        robot.gunHeat = 0;
        scan();
        assertEquals("not aligned yet", 0, robot.fired, 0);
        Wave w = fangs.waves.get(1);
        int low = w.getBin(fangs.WSMEAC.getEscapePosition(-1));
        // In the open a full-speed run gets near the largest escape angle, alike both ways.
        assertTrue(low > 0 && low < 5);
        assertEquals(50 - low, w.getBin(fangs.WSMEAC.getEscapePosition(1)));
        // With nothing learned every bin ties, so the aim takes the lowest escape bin.
        assertEquals(w.absBearing + (low - 25) * w.binWidth, robot.gunTurn, 1e-9);

        robot.turnGun();
        robot.gunHeat = 0.1;
        scan();
        assertEquals("aligned but hot", 0, robot.fired, 0);
        robot.gunHeat = 0;
        scan();
        assertEquals(2.5, robot.fired, 1e-9);
        assertEquals(1, fangs.shotsTaken, 0);
        assertTrue(fangs.waves.get(3).real);
    }

    @Test
    public void jittersTheAimWhenManyBulletsAreShotDown() {
        scan();
        double steady = robot.gunTurn;
        fangs.shotsTaken = 10;
        fangs.bulletHitBullet = 4;
        scan();
        assertTrue(robot.gunTurn > steady && robot.gunTurn < steady + 9 / 200.0);
        // However many shots were taken, every feature stays within 0..1.
        for (double feature : fangs.waves.get(1).data) {
            assertTrue(feature >= 0 && feature <= 1);
        }
    }

    @Test
    public void passedWavesTeachThePredictorsAndScoreTheOnesThatGuessedRight() {
        scan();
        Wave real = fangs.waves.get(0);
        real.real = true;
        real.setInformation(new ArrayList<Object>(Arrays.asList(10, 40)));
        // Mirrored, so the enemy turns up at bin 10 of this wave and at bin 40 of the real one.
        Wave virtual = new Wave(2, real.fireLocation, fangs.battleInfo.enemyLocation, -1, false);
        virtual.setData(real.data);
        fangs.waves.add(virtual);

        Point2D.Double at40 = GunUtils.project(real.fireLocation, real.absBearing + 15 * real.binWidth, 200);
        while (!fangs.waves.isEmpty()) {
            fangs.battleInfo.enemyLocation = at40;
            fangs.updateWaves();
        }
        assertEquals(0, fangs.SCORES.get(0), 0);
        assertEquals(real.waveDamage, fangs.SCORES.get(1), 1e-9);
        assertEquals(40, fangs.lastGF);
        // The anti-adaptive gun now leads; it learned from the real wave only, the main gun from both.
        double[] bins = fangs.predictBins(real.data);
        assertEquals(40, GunUtils.getMostVisitedBin(bins));
        assertTrue("spread by a half bot width, about 4 bins here", bins[43] > 0.5 * bins[40]);
        assertEquals(0, bins[10], 1e-6);
        assertTrue(fangs.PREDICTORS.get(0).predict(real.data)[10] > 0.1);
    }

    @Test
    public void firePowerFollowsTheNormalAndTheTCRule() {
        Fangs.BattleInfo info = fangs.battleInfo;
        info.botEnergy = 100;
        info.enemyEnergy = 100;
        info.distance = 200;
        assertEquals(2.5, fangs.firePowerChooser.firePower(), 1e-9);
        info.enemyEnergy = 4;
        assertEquals("just enough to kill", 1, fangs.firePowerChooser.firePower(), 1e-9);
        info.botEnergy = 3;
        assertEquals("a twentieth of our own energy when low", 0.15, fangs.firePowerChooser.firePower(), 1e-9);
        info.botEnergy = 0.01;
        assertEquals(0.1, fangs.firePowerChooser.firePower(), 1e-9);

        Fangs tc = new Fangs(robot, true);
        tc.battleInfo.botEnergy = 100;
        assertEquals(3, tc.firePowerChooser.firePower(), 0);
        tc.battleInfo.botEnergy = 1.5;
        assertEquals(1.5, tc.firePowerChooser.firePower(), 0);
    }

    @Test
    public void paintsFromTheFirstTick() {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        fangs.onPaint(image.createGraphics());
        assertEquals("the escape boxes, at the centre before any scan", Color.WHITE.getRGB(), image.getRGB(400 - 18, 300));

        scan();
        robot.turnGun();
        scan();
        image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        fangs.onPaint(image.createGraphics());
        // The bins of the shot fan out from where it was fired; with nothing learned they are all 0 long.
        assertEquals(Color.BLUE.getRGB(), image.getRGB(400, 300));
    }
}
