/*
 * Loads the page's stored records into an in-memory list shown by an ArrayAdapter, lets the user
 * edit that list, and writes it back only on save; leaving the screen any other way drops the
 * edits.
 */
package com.lorrilix.yourstock.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourthailandstock.R;

import java.util.ArrayList;
import java.util.List;

import common.AppConstants;
import common.PreferenceStore;

/**
 * Edits the stocks of the page in the extra "page": add from type, number and name, tap a stock to
 * remove it, save to store the list and return RESULT_OK.
 */
public class StockEditActivity extends AppCompatActivity implements View.OnClickListener {

	private PreferenceStore prefs;
	private String page;
	private final List<String> records = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_edit);
		prefs = new PreferenceStore(this);
		page = getIntent().getStringExtra("page");
		// An empty store splits into one empty string, which is skipped rather than shown as a
		// blank row.
		for (String record : prefs.getStockData(page).split("@@")) {
			if (record.length() > 0) {
				records.add(record);
			}
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, records);
		ListView list = (ListView) findViewById(R.id.lvStocks);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap removes the stock at once, with no confirmation; nothing is stored until
				// save.
				records.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnAdd).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAdd) {
			String number = text(R.id.etNumber);
			// Because && stops early, an empty number or a full list leaves type and name unread,
			// so only the number field is cleared.
			if (number.length() > 0 && records.size() < AppConstants.MAX_STOCKS) {
				// Type "set", number "abc" and name "Foo" give "SET;ABC;Foo;-;-"; the two "-" fill
				// the price and change slots, so the record has the five fields the portfolio
				// screen requires.
				records.add(text(R.id.etType).toUpperCase() + ";" + number.toUpperCase() + ";" + text(R.id.etName) + ";-;-");
				adapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.btnSave) {
			String data = "";
			for (String record : records) {
				// Each record is followed by "@@", so two records save as "r1@@r2@@" and an empty
				// list saves "".
				data += record + "@@";
			}
			prefs.saveStockData(page, data);
			setResult(RESULT_OK);
			finish();
		}
	}

	private String text(int id) {
		EditText field = (EditText) findViewById(id);
		// Reading a field also clears it.
		String value = field.getText().toString().trim();
		field.setText("");
		return value;
	}
}
