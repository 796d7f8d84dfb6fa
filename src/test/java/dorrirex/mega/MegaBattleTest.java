/*
 * Plays one real battle of ROUNDS rounds against sample.SittingDuck before any test runs. The
 * listener gathers the console output of the dorrirex robots and their results, which the tests
 * then check. The robocode.home system property must point at a Robocode install.
 */
package dorrirex.mega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

public class MegaBattleTest {
    static final int ROUNDS = 3;
    static BattleResults mega;
    static StringBuilder console = new StringBuilder();

    @BeforeClass
    public static void playBattle() {
        RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
        engine.addBattleListener(new BattleAdaptor() {
            @Override
            public void onTurnEnded(TurnEndedEvent e) {
                for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
                    // Only robots under the dorrirex prefix have their turn output appended.
                    if (robot.getName().startsWith("dorrirex")) {
                        console.append(robot.getOutputStreamSnapshot());
                    }
                }
            }

            @Override
            public void onBattleCompleted(BattleCompletedEvent e) {
                for (BattleResults results : e.getIndexedResults()) {
                    // If more than one entry matches the prefix, the last one read wins.
                    if (results.getTeamLeaderName().startsWith("dorrirex")) {
                        mega = results;
                    }
                }
            }
        });
        // The second argument makes the call wait until the battle is over, so mega is set before
        // the tests read it.
        engine.runBattle(new BattleSpecification(ROUNDS, new BattlefieldSpecification(800, 600), engine.getLocalRepository("dorrirex.mega.Mega*,sample.SittingDuck")), true);
        engine.close();
    }

    @Test
    public void aimsFiresAndWinsEveryRound() {
        // getFirsts counts the rounds the robot finished first.
        assertEquals(ROUNDS, mega.getFirsts());
        assertTrue(mega.getBulletDamage() > 0);
    }

    @Test
    public void printsTheScoresEachRoundAndWhatThePredictorsLearnedAtTheEnd() {
        String output = console.toString();
        // With limit -1, split keeps trailing empty pieces, so three occurrences give four pieces,
        // minus one gives three.
        assertEquals(ROUNDS, output.split("Anti-Adaptive Gun Score: ", -1).length - 1);
        // (?s) lets the dots cross lines. Each count must start with a digit from 1 to 9, so a
        // predictor that learned from no waves fails.
        assertTrue(output, output.matches("(?s).*Main Gun learned from [1-9]\\d* waves\\s+Anti-Adaptive Gun learned from [1-9]\\d* waves.*"));
    }
}
