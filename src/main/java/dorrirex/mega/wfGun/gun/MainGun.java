package dorrirex.mega.wfGun.gun;

public class MainGun extends AbstractPredictor {

    public MainGun(int bins) {
        // Learns from a wave every scan, so it keeps many; shots taken barely counts.
        super(new double[] {10, 4, 3, 4, 3, 2.5, 2.5, 4, 1, 1, 1, 0.01}, 40, bins, 10000);
    }

    @Override
    public void wavePassed(double[] data, int bin, boolean real, double halfBotWidthInBins) {
        learn(data, bin, halfBotWidthInBins);
    }

    @Override
    public String getName() {
        return "Main Gun";
    }
}
