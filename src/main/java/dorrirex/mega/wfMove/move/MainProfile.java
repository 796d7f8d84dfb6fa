package dorrirex.mega.wfMove.move;

import dorrirex.mega.megaCore.KNNPredictor;
import dorrirex.mega.wfMove.Lightning;

public class MainProfile extends AbstractPredictor
{
	public final int BINS;
	
	KNNPredictor predictor;
	
	private final int K = 60;
	
	/**
	 * Six weights match the six dataPoint features and the six-coordinate seed point.
	 */
	double[] weights = {10, 4, 3, 4, 3, 2.5};
		
	public MainProfile(int bins)
	{	
		BINS = bins;
		
		predictor = new KNNPredictor();
		
		predictor.setup(weights, K, BINS, KNNPredictor.DistanceFunction.EUCLIDEAN, predictor.sqrtSize(K, 1.0));
		
		// seed with a near-weightless center point so predictions are never empty
		predictor.addData(new double[]{0, 0, 0, 0, 0, 0}, BINS / 2, .0001);
	}
	
	@Override
	public double[] predict(Lightning.BattleInfo data, double hitRate)
	{
		return predictor.predictBins(dataPoint(data));				
	}

	@Override
	public void wavePassed(Lightning.BattleInfo data, int bin, boolean real)
	{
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
		// The getMEA terms are not clamped here, so an angle above pi/2 yields more than 1.
		// Example: with enemyFirePower() at 0, distance 455 gives 455 / 20 / 91 = 0.25.
		return new double[]
				
				{
				Math.abs(data.lateralVelocity) / 8.0,
				(data.advancingVelocity + 8.0) / 16.0,
				data.distance / (20 - 3 * data.enemyFirePower()) / 91.0,
				data.getMEA(1) / Math.PI * 2.0,
				data.getMEA(-1) / Math.PI * 2.0,				
				1.0 / (1.0 + data.timeSinceDeceleration * 0.1)
		};
		
	}

}
