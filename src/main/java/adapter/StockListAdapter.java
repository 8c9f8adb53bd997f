/*
 * Binds stock rows through SimpleAdapter, then recolours each row's text views by the current
 * theme and by the sign of its change, and dims rows flagged as refreshing. Screens pass the theme
 * when they build the adapter and may swap it later with setTheme, which takes effect on the next
 * getView.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourthailandstock.R;

import java.util.List;
import java.util.Map;

import common.AppConstants;

/**
 * Stock rows in the white or black theme. Price, change and percent are coloured by the sign of the
 * change; a row whose "uiChange" is "1" is being refreshed and is shown dimmed.
 */
public class StockListAdapter extends SimpleAdapter {

	/**
	 * Compared only with THEME_WHITE, so any other value gets the dark-theme colours.
	 */
	private int theme;

	public StockListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int theme) {
		super(context, data, resource, from, to);
		this.theme = theme;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Colours and alpha are set on every call, in both directions, because SimpleAdapter
		// reuses convertView and a recycled row would otherwise keep the previous stock's look.
		View view = super.getView(position, convertView, parent);
		Map<String, ?> row = (Map<String, ?>) getItem(position);
		boolean white = theme == AppConstants.THEME_WHITE;
		int text = white ? 0xff000000 : 0xffffffff;
		Object change = row.get("tvChange");
		int color = text;
		// A lone "-" is a stock with no change yet and keeps the text colour. "+0.25" takes the
		// rising colour and "-0.25" the falling one; "0.00", "" or a missing value keep the text
		// colour.
		if (change != null && change.toString().startsWith("+")) {
			color = white ? 0xff008000 : 0xff00ff00;
		} else if (change != null && change.toString().startsWith("-") && change.toString().length() > 1) {
			color = 0xffff0000;
		}
		setColor(view, R.id.tvStockNumber, text);
		setColor(view, R.id.tvStockName, text);
		setColor(view, R.id.tvTime, text);
		setColor(view, R.id.tvStrikePrice, color);
		setColor(view, R.id.tvChange, color);
		setColor(view, R.id.tvChangePercent, color);
		view.setAlpha("1".equals(row.get("uiChange")) ? 0.5f : 1f);
		return view;
	}

	private static void setColor(View row, int id, int color) {
		TextView tv = (TextView) row.findViewById(id);
		if (tv != null) {
			tv.setTextColor(color);
		}
	}
}
