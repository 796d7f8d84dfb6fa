package dorrirex.mega.megaCore;

import java.util.ArrayList;

public class KNNPredictor {

    public enum DistanceFunction {
        EUCLIDEAN {
            @Override
            public double distance(double[] a, double[] b, double[] weights) {
                double sum = 0;
                for (int i = 0; i < a.length; i++) {
                    double d = (a[i] - b[i]) * weights[i];
                    sum += d * d;
                }
                return Math.sqrt(sum);
            }
        };

        public abstract double distance(double[] a, double[] b, double[] weights);
    }

    double[] weights;
    int k, bins, maxSize;
    // In bins: how far a stored point's bin spreads to its neighbours.
    double bandWidth = 1;
    DistanceFunction distanceFunction;

    // Oldest first, so the front is dropped when the data is full.
    ArrayList<double[]> points = new ArrayList<double[]>();
    ArrayList<Integer> pointBins = new ArrayList<Integer>();
    ArrayList<Double> pointWeights = new ArrayList<Double>();

    public KNNPredictor() {
    }

    public KNNPredictor(double[] weights, int k, double bandWidth, int bins, int maxSize) {
        setup(weights, k, bins, DistanceFunction.EUCLIDEAN, maxSize);
        this.bandWidth = bandWidth;
    }

    public void setup(double[] weights, int k, int bins, DistanceFunction distanceFunction, int maxSize) {
        this.weights = weights;
        this.k = k;
        this.bins = bins;
        this.distanceFunction = distanceFunction;
        this.maxSize = maxSize;
    }

    /**
     * The data size whose square root is k, times factor: k = 60 with factor 1 keeps 3600 points.
     */
    public int sqrtSize(int k, double factor) {
        return (int) (k * k * factor);
    }

    public void addData(double[] point, int bin, double weight) {
        points.add(point);
        pointBins.add(bin);
        pointWeights.add(weight);
        if (points.size() > maxSize) {
            points.remove(0);
            pointBins.remove(0);
            pointWeights.remove(0);
        }
    }

    public double[] predictBins(double[] point) {
        return predictBins(point, bandWidth);
    }

    /**
     * Sums the k nearest points into the bins around each one's bin: a point counts its weight,
     * less the farther it lies from the asked point, and falls off as a bell over bandWidth bins.
     */
    public double[] predictBins(double[] point, double bandWidth) {
        final double[] distances = new double[points.size()];
        ArrayList<Integer> nearest = new ArrayList<Integer>();
        for (int i = 0; i < points.size(); i++) {
            distances[i] = distanceFunction.distance(point, points.get(i), weights);
            nearest.add(i);
        }
        nearest.sort((a, b) -> Double.compare(distances[a], distances[b]));

        double[] result = new double[bins];
        for (int i : nearest.subList(0, Math.min(k, nearest.size()))) {
            double value = pointWeights.get(i) / (1 + distances[i]);
            for (int bin = 0; bin < bins; bin++) {
                double offset = (bin - pointBins.get(i)) / bandWidth;
                result[bin] += value * Math.exp(-0.5 * offset * offset);
            }
        }
        return result;
    }
}
