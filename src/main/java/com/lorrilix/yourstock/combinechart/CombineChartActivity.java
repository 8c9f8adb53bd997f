/*
 * Fetches the stock's history in the background with QuoteFetchTask.getLater, then parses it on
 * the main thread into the ChartView's parallel closes and volumes arrays and repaints. closes
 * sets the day count, so volumes must be at least as long.
 */
package com.lorrilix.yourstock.combinechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourthailandstock.R;

import common.AppConstants;
import common.StockNumberFormatter;
import quote.QuoteFetchTask;

/**
 * The stock's daily history as one chart: closing prices as a line over volumes as bars.
 */
public class CombineChartActivity extends AppCompatActivity {

	/** Draws closes as a line over the lower part's volume bars, one point and one bar a day. */
	public static class ChartView extends View {

		public float[] closes = new float[0];
		public long[] volumes = new long[0];
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ChartView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int n = closes.length;
			if (n == 0) {
				return;
			}
			float width = getWidth(), height = getHeight(), step = width / n;
			float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
			// Starting at 1 keeps the bar height defined when every volume is 0.
			long most = 1;
			for (int i = 0; i < n; i++) {
				low = Math.min(low, closes[i]);
				high = Math.max(high, closes[i]);
				most = Math.max(most, volumes[i]);
			}
			// When all closes are equal the range falls back to 1, so every point sits at the
			// bottom of the line band instead of dividing by zero.
			float range = high > low ? high - low : 1;
			paint.setColor(Color.GRAY);
			for (int i = 0; i < n; i++) {
				// Bars take at most the lowest 30% of the height: with height 1000, volume 500 and
				// a top volume of 1000, top = 1000 - 1000 * 0.3 * 0.5 = 850.
				float top = height - height * 0.3f * volumes[i] / most;
				canvas.drawRect(i * step + 1, top, (i + 1) * step - 1, height, paint);
			}
			paint.setColor(0xff1e90ff);
			paint.setStrokeWidth(3);
			// Each segment joins the centres of two neighbouring day slots, so a single day draws
			// a bar but no line.
			for (int i = 1; i < n; i++) {
				canvas.drawLine((i - 0.5f) * step, y(closes[i - 1], low, range, height), (i + 0.5f) * step,
						y(closes[i], low, range, height), paint);
			}
		}

		private static float y(float close, float low, float range, float height) {
			// Maps the lowest close to 70% of the height and the highest to 5%, keeping the line
			// above the bar band, which starts at 70%.
			return height * 0.65f * (1 - (close - low) / range) + height * 0.05f;
		}
	}

	private ChartView chart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String number = extras.getString("stockNumber"), type = extras.getString("stockType");
		setTitle(StockNumberFormatter.format(number, type) + " " + extras.getString("stockName"));
		chart = new ChartView(this);
		chart.setBackgroundColor(Color.WHITE);
		setContentView(chart);
		// The query is "type:number", in the same form as in a quote URL.
		QuoteFetchTask.getLater(AppConstants.HISTORY_URL + type + ":" + number, this::show);
	}

	/** Lines "date,close,volume", oldest first; null when the fetch failed. */
	private void show(String history) {
		if (history == null) {
			Toast.makeText(this, R.string.str_netwrok_error, Toast.LENGTH_LONG).show();
			return;
		}
		// An empty body gives zero days, and onDraw then leaves the white view blank; the date
		// field of each line is not drawn.
		String[] lines = history.trim().isEmpty() ? new String[0] : history.trim().split("\n");
		chart.closes = new float[lines.length];
		chart.volumes = new long[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String[] day = lines[i].split(",");
			chart.closes[i] = Float.parseFloat(day[1]);
			chart.volumes[i] = Long.parseLong(day[2]);
		}
		chart.invalidate();
	}
}
