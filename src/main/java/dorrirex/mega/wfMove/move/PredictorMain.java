package dorrirex.mega.wfMove.move;

import dorrirex.mega.megaCore.KNNPredictor;
import dorrirex.mega.wfMove.Lightning;

public class PredictorMain extends AbstractPredictor {
    public final int BINS;
    KNNPredictor predictor;

    private final double BAND_WIDTH = 3.0;
    private final int K = 10;
    private final int SIZE_DIVIDER = 3;

    /**
     * Seven weights, one per dataPoint entry in the same order, so a new feature needs a change in
     * both arrays.
     */
    double[] weights = new double[]{
        10.0, //Absolute lateral velocity

        4.0, //advancing velocity
        3.0, //Distance
        4.0, //Escape angle, direction 1
        3.0, //Escape angle, direction -1
        2.5, //time since deceleration

        0.25, //lateral distance over last 10 ticks
    };

    public PredictorMain(int bins) {
        BINS = bins;
        predictor = new KNNPredictor(weights, K, BAND_WIDTH, BINS, 300);
    }

    @Override
    public double[] predict(Lightning.BattleInfo info, double hitRate) {
        return predictor.predictBins(dataPoint(info), BAND_WIDTH);
    }

    @Override
    public String getName() {
        return "MOVE 1";
    }

    @Override
    public double[] dataPoint(Lightning.BattleInfo info) {
        return new double[]{
            Math.abs(info.lateralVelocity) / 8.0, //Absolute lateral velocity (0-1) - 0
            (info.advancingVelocity + 8) / 16.0, //Advancing velocity (0-1) - 1

            (info.distance / (20 - 3 * info.enemyFirePower())) / 91, //Distance - 2

            (info.getMEA(1) / Math.PI) * 2, //Escape angle, direction 1 - 3
            (info.getMEA(-1) / Math.PI) * 2, //Escape angle, direction -1 - 4

            1 / (1 + 0.1 * info.timeSinceDeceleration), //Time since deceleration - 5

            info.getLateralDistanceLastX(10) / 8.0 //Lateral distance over last 10 ticks - 6
        };
    }

    @Override
    public void wavePassed(Lightning.BattleInfo info, int binHit, boolean real) {
        predictor.addData(dataPoint(info), binHit, 1);
    }

}
