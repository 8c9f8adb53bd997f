/*
 * Joins type and number for titles and list rows: ("^DJI", "INDEXDJX") gives "INDEXDJX:^DJI", and
 * a null or empty type gives the number alone.
 */
package common;

/**
 * Formats a stock number for display: "TYPE:NUMBER", or the number alone when it has no type.
 */
public class StockNumberFormatter {

	public static String format(String number, String type) {
		if (type == null || type.length() == 0) {
			return number;
		}
		return type + ":" + number;
	}
}
