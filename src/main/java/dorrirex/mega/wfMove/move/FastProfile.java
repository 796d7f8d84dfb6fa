/*
 * Predicts a bin distribution with a k-nearest-neighbour model over three normalised features, and
 * learns by storing each passed wave's bin at the feature vector built for that wave.
 */
package dorrirex.mega.wfMove.move;

import dorrirex.mega.megaCore.KNNPredictor;
import dorrirex.mega.wfMove.Lightning;

public class FastProfile extends AbstractPredictor
{
	public final int BINS;
	
	KNNPredictor predictor;
	
	private final int K = 60;
	
	double[] weights = {1, 1, 1};
	
	public FastProfile(int bins)
	{	
		BINS = bins;
		
		predictor = new KNNPredictor();
		
		predictor.setup(weights, K, BINS, KNNPredictor.DistanceFunction.EUCLIDEAN, predictor.sqrtSize(K, 1.0));
		
		// seed with a near-weightless center point so predictions are never empty
		predictor.addData(new double[]{0, 0, 0}, BINS / 2, .0001);
	}
	
	@Override
	public double[] predict(Lightning.BattleInfo data, double hitRate)
	{
		return predictor.predictBins(dataPoint(data));
		
		

	}

	@Override
	public void wavePassed(Lightning.BattleInfo data, int bin, boolean real)
	{
		// Only real waves train the model.
		if (real)
			predictor.addData(dataPoint(data), bin, 1.0);
		
	}

	@Override
	public String getName()
	{
		return "MOVE 1";
	}
	
	@Override
	public double[] dataPoint(Lightning.BattleInfo data)
	{
		// Example: fire power 2 gives a divisor of 14, so distance 637 maps to 637 / 14 / 91 =
		// 0.5; advancing velocity -8 to 8 maps to 0 to 1.
		return new double[]
				
				{
				Math.abs(data.lateralVelocity) / 8.0,
				(data.advancingVelocity + 8.0) / 16.0,
				data.distance / (20 - 3 * data.enemyFirePower()) / 91.0,
				
		};
		
	}

}
