/*
 * Predicts a bin distribution from a nine-feature k-nearest-neighbour model that runs only while
 * the hit rate passed to predict is high. The on/off state that predict sets also gates training
 * in wavePassed.
 */
package dorrirex.mega.wfMove.move;

import dorrirex.mega.megaCore.KNNPredictor;
import dorrirex.mega.wfMove.Lightning;

public class MainFlattener extends AbstractPredictor
{
	public final int BINS;
	
	KNNPredictor predictor;
	
	private final int K = 75;
	
	private double[] weights = {10, 4, 3, 4, 3, 2.5, 2.5, 4, .02};
	
	boolean log = false;
		
	public MainFlattener(int bins)
	{	
		BINS = bins;
		
		predictor = new KNNPredictor();
		
		predictor.setup(weights, K, BINS, KNNPredictor.DistanceFunction.EUCLIDEAN, predictor.sqrtSize(K, 1));
	}
	
	@Override
	public double[] predict(Lightning.BattleInfo data, double hitRate)
	{
		// hysteresis: enable above 1.5, disable below 1.2
		if (hitRate >= 1.5)
			log = true;
		else if (hitRate < 1.2)
			log = false;
		
		// When off, the result is an all-zero array of length BINS; a rate such as 1.3 leaves the
		// previous state unchanged.
		if (log)
			return predictor.predictBins(dataPoint(data));
		else
			return new double[BINS];				
	}

	@Override
	public void wavePassed(Lightning.BattleInfo data, int bin, boolean real)
	{
		// The real flag is ignored, so any wave trains the model while it is on.
		if (log)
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
		// The getMEA terms are capped at 1, so an angle of pi/2 or more gives 1.0;
		// timeSinceDeceleration 10 gives 0.5.
		return new double[]
				
				{
				Math.abs(data.lateralVelocity) / 8.0,
				(data.advancingVelocity + 8.0) / 16.0,
				data.distance / (20 - 3 * data.enemyFirePower()) / 91.0,
				Math.min(data.getMEA(1) / Math.PI * 2.0, 1.0),
				Math.min(data.getMEA(-1) / Math.PI * 2.0, 1.0),
				1.0 / (1.0 + data.timeSinceDeceleration * 0.1),
				data.getLateralDistanceLastX(10) / 8.0,
				(data.lateralAcceleration + 2) / 3,
				data.enemyFired
				
		};
		
	}

}
