package dorrirex.mega.wfMove.move;

import dorrirex.mega.megaCore.KNNPredictor;
import dorrirex.mega.wfMove.Lightning;

public class LateralProfile extends AbstractPredictor {
    public final int BINS;
    KNNPredictor predictor;

    private final double BAND_WIDTH = 3.0;
    private final int K = 10;
    private final int SIZE_DIVIDER = 3;

    /**
     * Order and count must match the entries built in dataPoint; each weight scales the feature at
     * the same index.
     */
    double[] weights = new double[]{
        10.0, //Absolute lateral velocity

        5.0, //Lateral distance over last 10 ticks
    };

    public LateralProfile(int bins) {
        BINS = bins;
        // Field initializers run before this body, so weights is already filled when passed to the
        // predictor.
        predictor = new KNNPredictor(weights, K, BAND_WIDTH, BINS, 300);
    }

    @Override
    public double[] predict(Lightning.BattleInfo info, double hitRate) {
        return predictor.predictBins(dataPoint(info), BAND_WIDTH);
    }

    @Override
    public String getName() {
        return "Lateral Profile";
    }

    @Override
    public double[] dataPoint(Lightning.BattleInfo info) {
        return new double[]{
            Math.abs(info.lateralVelocity) / 8.0, //Absolute lateral velocity (0-1) - 0
            info.getLateralDistanceLastX(10) / 8.0 //Lateral distance over last 10 ticks - 1
        };
    }

    @Override
    public void wavePassed(Lightning.BattleInfo info, int binHit, boolean real) {
        // real is ignored, so every passed wave is stored with weight 1.
        predictor.addData(dataPoint(info), binHit, 1);
    }

}
