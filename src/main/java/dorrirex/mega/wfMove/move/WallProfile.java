package dorrirex.mega.wfMove.move;

import dorrirex.mega.megaCore.KNNPredictor;
import dorrirex.mega.wfMove.Lightning;

public class WallProfile extends AbstractPredictor {
    public final int BINS;
    KNNPredictor predictor;

    private final double BAND_WIDTH = 3.0;
    private final int K = 10;
    private final int SIZE_DIVIDER = 3;

    /**
     * Two weights, matched by index to the two escape-angle entries in dataPoint, with direction 1
     * weighted above direction -1.
     */
    double[] weights = new double[]{
        5.0, //Escape angle, direction 1
        4.0, //Escape angle, direction -1
    };

    public WallProfile(int bins) {
        BINS = bins;
        predictor = new KNNPredictor(weights, K, BAND_WIDTH, BINS, 300);
    }

    @Override
    public double[] predict(Lightning.BattleInfo info, double hitRate) {
        return predictor.predictBins(dataPoint(info), BAND_WIDTH);
    }

    @Override
    public String getName() {
        return "Wall Profile";
    }

    @Override
    public double[] dataPoint(Lightning.BattleInfo info) {
        return new double[]{
            (info.getMEA(1) / Math.PI) * 2, //Escape angle, direction 1 - 0
            (info.getMEA(-1) / Math.PI) * 2, //Escape angle, direction -1 - 1
        };
    }

    @Override
    public void wavePassed(Lightning.BattleInfo info, int binHit, boolean real) {
        // real is ignored, and each passed wave is stored with weight 1 under the same
        // features that predict uses.
        predictor.addData(dataPoint(info), binHit, 1);
    }

}
