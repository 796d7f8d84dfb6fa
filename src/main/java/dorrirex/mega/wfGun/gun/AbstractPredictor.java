package dorrirex.mega.wfGun.gun;

import dorrirex.mega.megaCore.KNNPredictor;

import robocode.AdvancedRobot;

public abstract class AbstractPredictor {
    KNNPredictor predictor;

    // The bins are spread by one half robot width, as of the latest passed wave.
    double halfBotWidthInBins = 1;
    int wavesLearned = 0;

    /**
     * One weight per Fangs feature, in the same order; the last, shots taken, grows without bound,
     * so its weight sets how much newer waves are preferred.
     */
    AbstractPredictor(double[] weights, int k, int bins, int maxSize) {
        predictor = new KNNPredictor(weights, k, halfBotWidthInBins, bins, maxSize);
    }

    public double[] predict(double[] data) {
        return predictor.predictBins(data, halfBotWidthInBins);
    }

    public abstract void wavePassed(double[] data, int bin, boolean real, double halfBotWidthInBins);

    public void wavePassed(double[] data, int bin, boolean real) {
        wavePassed(data, bin, real, halfBotWidthInBins);
    }

    void learn(double[] data, int bin, double halfBotWidthInBins) {
        this.halfBotWidthInBins = halfBotWidthInBins;
        predictor.addData(data, bin, 1);
        wavesLearned++;
    }

    public abstract String getName();

    public void onMatchEnded(AdvancedRobot robot) {
        robot.out.println(getName() + " learned from " + wavesLearned + " waves");
    }
}
