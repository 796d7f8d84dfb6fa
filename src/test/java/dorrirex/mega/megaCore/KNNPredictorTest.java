/*
 * Checks that predictions come only from the k nearest points, weighted by feature weights and
 * stored weights, and that the oldest point is dropped once maxSize is passed.
 */
package dorrirex.mega.megaCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dorrirex.mega.wfGun.GunUtils;

import org.junit.Test;

public class KNNPredictorTest {

    @Test
    public void predictsFromTheNearestWeightedPointsAndDropsTheOldest() {
        // k = 1, bandWidth 1, 11 bins and room for only two points.
        KNNPredictor knn = new KNNPredictor(new double[] {1}, 1, 1, 11, 2);
        knn.addData(new double[] {0}, 2, 1);
        knn.addData(new double[] {1}, 8, 1);
        // The query lies 0.2 from the first point and 0.8 from the second, so only the first
        // point, at bin 2, counts.
        double[] bins = knn.predictBins(new double[] {0.2}, 1);
        assertEquals(2, GunUtils.getMostVisitedBin(bins));
        assertTrue("spread to the bins around", bins[3] > 0 && bins[3] < bins[2]);
        // Bin 8 lies six bandwidths from bin 2, giving exp(-18), about 1.5e-8.
        assertEquals("only the nearest counts", 0, bins[8], 1e-6);

        // The third point evicts {0}. From query 0, {1} lies at distance 1 and {5} at distance 5,
        // so bin 8 wins.
        knn.addData(new double[] {5}, 5, 1);
        assertEquals(8, GunUtils.getMostVisitedBin(knn.predictBins(new double[] {0}, 1)));
    }

    @Test
    public void setupWeighsTheFeaturesAndTheStoredWeights() {
        KNNPredictor knn = new KNNPredictor();
        // The cap is sqrtSize(2, 1) = 4, so none of the three points is dropped.
        knn.setup(new double[] {1, 0}, 2, 11, KNNPredictor.DistanceFunction.EUCLIDEAN, knn.sqrtSize(2, 1.0));
        assertEquals(3600, knn.sqrtSize(60, 1.0));
        knn.addData(new double[] {0, 0}, 5, 0.0001);
        knn.addData(new double[] {0.1, 9}, 7, 1);
        knn.addData(new double[] {3, 0}, 1, 1);
        // The second feature weighs nothing, so the two nearest are the first two points, and of
        // those the weightless one hardly counts.
        assertEquals(7, GunUtils.getMostVisitedBin(knn.predictBins(new double[] {0, 0})));
    }
}
