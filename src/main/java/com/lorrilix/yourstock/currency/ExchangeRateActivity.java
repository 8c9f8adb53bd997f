/*
 * Reuses the indices screen unchanged, overriding only the two hooks its onCreate reads: the
 * symbol records and the title.
 */
package com.lorrilix.yourstock.currency;

import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourthailandstock.R;

import common.AppConstants;

/**
 * Exchange rates against the baht, shown as the world indices screen shows its indices.
 */
public class ExchangeRateActivity extends StockIndicesMainActivity {

	@Override
	protected String[] getSymbols() {
		return AppConstants.EXCHANGE_RATES;
	}

	@Override
	protected int getTitleId() {
		return R.string.str_exchange_rate;
	}
}
