package dorrirex.mega;

import dorrirex.mega.wfGun.Fangs;
import dorrirex.mega.wfGun.GunUtils;
import dorrirex.mega.wfMove.Lightning;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.BattleEndedEvent;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Mega extends AdvancedRobot {
    // Made once per battle, so predictors, profiles and scores live on across rounds.
    static Fangs fangs;
    static Lightning lightning;

    @Override
    public void run() {
        if (fangs == null) {
            fangs = new Fangs(this, false);
            lightning = new Lightning(this);
        }
        lightning.run();
        fangs.run();

        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        while (true) {
            turnRadarRightRadians(Double.POSITIVE_INFINITY);
        }
    }

    @Override
    public void onScannedRobot(ScannedRobotEvent e) {
        // Twice the turn to the enemy, so the radar sweeps past it and keeps it locked.
        setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(getHeadingRadians() + e.getBearingRadians() - getRadarHeadingRadians()));

        lightning.onScannedRobot(e);
        fangs.setNextPosition(GunUtils.project(new Point2D.Double(getX(), getY()), getHeadingRadians(), getVelocity()));
        fangs.onScannedRobot(e);
    }

    @Override
    public void onHitByBullet(HitByBulletEvent e) {
        lightning.onHitByBullet(e);
    }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        lightning.onBulletHitBullet(e);
        fangs.onBulletHitBullet(e);
    }

    @Override
    public void onBulletHit(BulletHitEvent e) {
        fangs.onBulletHit(e);
    }

    @Override
    public void onPaint(Graphics2D g) {
        fangs.onPaint(g);
    }

    @Override
    public void onRoundEnded(RoundEndedEvent e) {
        fangs.onRoundEnded(e);
    }

    @Override
    public void onBattleEnded(BattleEndedEvent e) {
        // Robots may not use robocode.control classes, so the event itself is not handed on.
        fangs.onBattleCompleted(null);
    }
}
