package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourthailandstock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StockMainActivityTest {

	private ActivityController<StockMainActivity> controller;

	@After
	public void tearDown() {
		stopServer();
	}

	private StockMainActivity start() throws Exception {
		controller = Robolectric.buildActivity(StockMainActivity.class).setup();
		StockMainActivity activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.btnGetStockInfo).isEnabled());
		return activity;
	}

	private static String cell(StockMainActivity activity, int row, int id) {
		ListView list = activity.findViewById(R.id.stockList);
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsSavedStocksThenTheirQuotes() throws Exception {
		startServer(true);
		savePage("1", "SET;PTT;PTT", "SET;AOT;Airports", "SET;NOPE;Unknown");
		StockMainActivity activity = start();
		assertEquals("SET:PTT", cell(activity, 0, R.id.tvStockNumber));
		assertEquals("29.00", cell(activity, 0, R.id.tvStrikePrice));
		assertEquals("-0.50", cell(activity, 0, R.id.tvChange));
		assertEquals("-1.69", cell(activity, 0, R.id.tvChangePercent));
		assertEquals("2026-12-14", cell(activity, 0, R.id.tvTime));
		assertEquals("60.50", cell(activity, 1, R.id.tvStrikePrice));
		assertEquals("-", cell(activity, 2, R.id.tvStrikePrice));
		assertEquals("-", cell(activity, 2, R.id.tvChangePercent));
		assertTrue(prefs().getStockData("1").startsWith("SET;PTT;PTT;29.00;-0.50@@"));
	}
}
