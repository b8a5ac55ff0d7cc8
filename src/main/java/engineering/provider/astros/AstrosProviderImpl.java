package engineering.provider.astros;

import engineering.provider.caddb.CADDBQuery;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeriesCollection;

import sorcer.core.context.Contexts;
import sorcer.service.Context;
import sorcer.service.ContextException;
import sorcer.util.Sorcer;
import sorcer.vfe.util.Table;
import sorcer.vfe.util.TableUtils;

/**
 * The members of the ASTROS provider that the other engineering providers use.
 */
public class AstrosProviderImpl {

	/** tells whether the query array of the context holds a query on the entity */
	public static boolean caddbQueryContains(String entityName, Context context) throws ContextException {
		// Only the first value marked as a query array is read; a query array under a second
		// marked path is never searched.
		CADDBQuery[] queries = (CADDBQuery[]) Contexts.getMarkedValues(context, "dnt|caddb|object|CADDBQuery.Array")[0];
		for (CADDBQuery query : queries) {
			// The stored entity name is trimmed and compared without case, but the argument is not
			// trimmed, so pass it without surrounding spaces.
			if (query.getEntityName().trim().equalsIgnoreCase(entityName))
				return true;
		}
		return false;
	}

	/**
	 * Draws one drag polar, CLT against CDI, for each altitude of the grid, a curve for each Mach
	 * number, and returns the URLs of the PNG files by altitude.
	 */
	public static Table getDragPolarPlots(Table grid, File dir) throws IOException {
		Table plots = new Table(Arrays.asList("altitude", "DragPolarPlot"), 0);
		// The LinkedHashSet drops repeated altitudes and keeps their first-seen order. This gives
		// one plot per distinct altitude, in grid order. Values compare by equals, so 30000 and
		// 30000.0 count as two altitudes.
		for (Object altitude : new LinkedHashSet<Object>(grid.getColumn("altitude"))) {
			Table atAltitude = grid.getValuesSuchThat("altitude", altitude);
			XYSeriesCollection collection = new XYSeriesCollection();
			// Each distinct Mach number at this altitude becomes one curve, in first-seen order.
			for (Object mach : new LinkedHashSet<Object>(atAltitude.getColumn("mach"))) {
				Table polar = atAltitude.getValuesSuchThat("mach", mach);
				collection.addSeries(TableUtils.getXYSeries(polar, "CDI", "CLT", "Mach " + mach));
			}
			JFreeChart chart = ChartFactory.createXYLineChart("Induced drag polar at altitude " + altitude, "CDI",
					"CLT", collection, PlotOrientation.VERTICAL, true, false, false);
			// The name comes from the altitude's toString; for example, 35000.0 gives
			// inducedDragPolar_35000.0.png. A second grid written to the same directory overwrites
			// files with the same altitude.
			File pngFile = new File(dir, "inducedDragPolar_" + altitude + ".png");
			ChartUtilities.saveChartAsPNG(pngFile, chart, 1000, 540);
			URL pngURL = Sorcer.getScratchURL(pngFile);
			plots.addRow(Arrays.asList(altitude, pngURL));
		}
		return plots;
	}

}
