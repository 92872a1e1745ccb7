/*
 * Draws a fixed seven-point series in a SelfExamWaveView line chart and provides a rolling update
 * for it. onCreate fills dataPoints with keys 22.0 to 28.0 and configures the view with a maximum
 * of 6 and a step of 2. pushValue slides the values along the keys and requests a redraw, and
 * RandomValueClickListener feeds pushValue random values.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pridevio.cuotiben.R;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.view.SelfExamWaveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

public class SelfExamWaveActivity extends Activity{

	HashMap<Double, Double> dataPoints;
	SelfExamWaveView waveView;
	Timer timer = new Timer();
	Double maxValue = 8.0;
	Double minValue = 0.0;
	Button actionButton;
	DisplayUtils sorter = new DisplayUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfexam_wave_activity);
		waveView = (SelfExamWaveView) findViewById(R.id.menulist);

		waveView.setUp(dataPoints, 6, 2, "",
				"",Boolean.valueOf(false));
		dataPoints = new HashMap<Double, Double>();
		
		dataPoints.put(22.0, 0.0);
		dataPoints.put(23.0, 2.0);
		dataPoints.put(24.0, 3.0);
		dataPoints.put(25.0, 4.0);
		dataPoints.put(26.0, 1.0);
		dataPoints.put(27.0, 3.0);
		
		dataPoints.put(28.0, 2.0);
		
		waveView.setMaxValue(6);

		waveView.setStepValue(2);

		waveView.setData(dataPoints);


		waveView.setTopMargin(20);
		waveView.setBottomMargin(250);
		waveView.setStyle(SelfExamWaveView.Mstyle.Line);
	}

	// Shifts every value one key earlier and puts the new value at the last key.
	private void pushValue(HashMap<Double, Double> map,
			Double value) {
		// With keys 22 to 28 holding 0,2,3,4,1,3,2 in the order sortKeys returns, pushing 10.0
		// leaves 2,3,4,1,3,2,10.0. The map must not be empty, because the last key is read at
		// index size minus one.
		ArrayList keys = sorter.sortKeys(map);

		Double[] orderedProviders = new Double[map.size()];
		int i = 0;
		for (Map.Entry<Double, Double> entry : map.entrySet()) {
			orderedProviders[(i++)] = ((Double) entry.getValue());
		}

		for (i = 0; i < keys.size() - 1; i++) {
			Double thisVal = (Double) map.get(keys.get(i + 1));
			map.put((Double) keys.get(i), thisVal);
		}
		Double latestKey = (Double) keys.get(map.size() - 1);
		map.put(latestKey, value);
		// postInvalidate lets the redraw request come from any thread.
		waveView.postInvalidate();
	}
	
	class RandomValueClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0) {
            // nextDouble lies in [0, 1), so after scaling by 50 the pushed value lies in [0, 50):
            // for example, 0.3 becomes 15.0.
            Random rand = new Random(System.currentTimeMillis());
            Double newVal = rand.nextDouble();
            newVal *= 50;
            pushValue(dataPoints, newVal);
        }
    }
}
