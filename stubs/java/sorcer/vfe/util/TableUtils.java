/*
 * Stand-in for SORCER's table utilities, which no registry serves: tables read from text records
 * and line charts of two columns.
 */
package sorcer.vfe.util;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class TableUtils {

	/** reads n lines, each trimmed and split by the delimiter; fields first to last make a row */
	public static Table TableWithDelimAndNumRecords(LineNumberReader reader, String delim, int n, Table table,
			int first, int last) throws IOException {
		for (int i = 0; i < n; i++)
			addRow(reader.readLine(), delim, table, first, last);
		return table;
	}

	/** reads rows as above up to the line holding the end word, blank lines skipped */
	public static Table TableWithDelimAndEndRecord(LineNumberReader reader, String delim, String end, Table table,
			int first, int last) throws IOException {
		String record;
		while (!(record = reader.readLine()).contains(end)) {
			if (!record.trim().isEmpty())
				addRow(record, delim, table, first, last);
		}
		return table;
	}

	/** reads rows as above from the next n lines that start with the start word */
	public static Table TableWithRowStartingWithDelim(LineNumberReader reader, String start, String delim, int n,
			Table table, int first, int last) throws IOException {
		for (int i = 0; i < n;) {
			String record = reader.readLine();
			if (record.trim().startsWith(start)) {
				addRow(record, delim, table, first, last);
				i++;
			}
		}
		return table;
	}

	private static void addRow(String record, String delim, Table table, int first, int last) {
		String[] fields = record.trim().split(delim);
		table.addRow(Arrays.asList(fields).subList(first, Math.min(last + 1, fields.length)));
	}

	/** the rows of the two named columns that both hold a value */
	public static XYSeries getXYSeries(Table table, String xColumn, String yColumn, String name) {
		XYSeries series = new XYSeries(name);
		int x = column(table, xColumn);
		int y = column(table, yColumn);
		for (int i = 0; i < table.getRowCount(); i++) {
			Double xValue = table.getValueAtAsDouble(i, x);
			Double yValue = table.getValueAtAsDouble(i, y);
			if (xValue != null && yValue != null)
				series.add(xValue, yValue);
		}
		return series;
	}

	public static void writeXYPlotToFile(Table table, String xColumn, String yColumn, File pngFile)
			throws IOException {
		XYSeriesCollection collection = new XYSeriesCollection(getXYSeries(table, xColumn, yColumn, yColumn));
		JFreeChart chart = ChartFactory.createXYLineChart(yColumn + " vs " + xColumn, xColumn, yColumn, collection,
				PlotOrientation.VERTICAL, true, false, false);
		ChartUtilities.saveChartAsPNG(pngFile, chart, 1000, 540);
	}

	private static int column(Table table, String name) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getColumnName(i).equals(name))
				return i;
		}
		return -1;
	}

}
