/*
 * Turns a battle snapshot into a nine-value feature vector, most values scaled to roughly 0 to 1,
 * and pairs it index-for-index with a weight array.
 */
package dorrirex.mega.wfMove.move.formulas;

import dorrirex.mega.wfMove.Lightning;

public class FlattenerFormula extends Formula {
    /**
     * Each weight matches the data point entry at the same index; the last one starts at 0 until
     * setDecay overwrites it.
     */
    private final double[] WEIGHTS = new double[] {10, 4, 2, 4, 3, 2.5, 2.5, 4, 0};

    @Override
    public double[] getDataPoint(Lightning.BattleInfo data) {
        // For example, advancingVelocity -8 maps to 0 and 8 maps to 1; timeSinceDeceleration 10
        // gives 0.5.
        double[] dataPoint = new double[] {
            Math.abs(data.lateralVelocity) / 8.0,
            (data.advancingVelocity + 8) / 16.0,
            data.distance / 1000.0,
            Math.min(data.getMEA(1) / Math.PI * 2, 1.0),
            Math.min(data.getMEA(-1) / Math.PI * 2, 1.0),
            1.0 / (1 + data.timeSinceDeceleration * 0.1),
            data.getLateralDistanceLastX(10) / 8.0,
            (data.lateralAcceleration + 2) / 3.0,
            1.0 / (1 + data.enemyHit * 0.1)
        };

        return dataPoint;
    }

    @Override
    public double[] getWeights() {
        // Hands out the live array, so a later setDecay changes weights already returned.
        return WEIGHTS;
    }
    @Override
    public Formula setDecay(double decay) {
        // The last weight slot holds the decay
        WEIGHTS[WEIGHTS.length - 1] = decay;
        return this;
    }
}
