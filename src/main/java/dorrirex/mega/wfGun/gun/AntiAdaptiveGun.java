package dorrirex.mega.wfGun.gun;

public class AntiAdaptiveGun extends AbstractPredictor {

    public AntiAdaptiveGun(int bins) {
        // Learns from fired waves only and keeps few; shots taken weighs in, so recent waves lead.
        super(new double[] {10, 4, 3, 4, 3, 2.5, 2.5, 4, 1, 1, 1, 0.5}, 5, bins, 100);
    }

    @Override
    public void wavePassed(double[] data, int bin, boolean real, double halfBotWidthInBins) {
        if (real) {
            learn(data, bin, halfBotWidthInBins);
        }
    }

    @Override
    public String getName() {
        return "Anti-Adaptive Gun";
    }
}
