package dorrirex.mega.wfMove.move;

import dorrirex.mega.wfMove.Lightning;

public abstract class AbstractPredictor {

    /**
     * Danger by bin: how much the enemy's gun is expected to aim at each bin of the wave that info
     * belongs to. hitRate is the enemy's hits per hundred shots.
     */
    public abstract double[] predict(Lightning.BattleInfo info, double hitRate);

    public abstract void wavePassed(Lightning.BattleInfo info, int bin, boolean real);

    public abstract String getName();

    public abstract double[] dataPoint(Lightning.BattleInfo info);
}
