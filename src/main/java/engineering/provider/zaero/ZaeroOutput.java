/*
 * Parses a solver's plain-text results report in one forward pass and then draws charts from what
 * it found. While reading, each recognised banner hands the same LineNumberReader to a section
 * class that reads past its own lines, so the scan resumes after them. Trim, eigenvalue and
 * flutter results go into maps keyed by subcase ID, and weight data goes into a map keyed by
 * reference point. The write methods then read those maps, save JFreeChart PNGs into scratchDir
 * and, for the flutter plots, record each file's scratch URL in lists exposed by getters.
 */
package engineering.provider.zaero;

import engineering.utils.Log;

import java.awt.BasicStroke;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import sorcer.util.GenericUtil;
import sorcer.util.Sorcer;
import sorcer.vfe.util.Table;
import sorcer.vfe.util.TableUtils;

public class ZaeroOutput implements Serializable {

	private static final Logger logger = Log.getEngineeringProviderLog();
	
	/**
	 * Section banners and labels are matched as literal substrings of the report's lines, so their
	 * inner spacing must match the report character for character.
	 */
	public final static String executiveControlSummary = "E X E C U T I V E  C O N T R O L  S U M M A R Y";
	public final static String commentC = "$";
	
	public final static String caseControlSummary = "C A S E  C O N T R O L  S U M M A R Y";
	public final static String subcaseEqual = "SUBCASE =";
	public final static String trimEqual = "TRIM=";
	
	public final static String beginBulk = "BEGIN BULK";
	public final static String sortedBulkDataEcho = "S O R T E D   B U L K   D A T A   E C H O";

	public final static String outputSubcaseEqual = "SUBCASE       =        ";
	public final static String discipline = "DISCIPLINE    =";
	public final static String bulkEntryID = "BULK ENTRY ID =      ";
	public final static String summaryOfTrimEvaluation = "S U M M A R Y   O F   T R I M   E V A L U A T I O N";
	public final static String machNumber = "MACH NUMBER =  ";
	public final static String dynamicPressure = "DYNAMIC PRESSURE= ";
	public final static String trimType = "TRIM TYPE =";
	public final static String numberOfTrimDOF = "NUMBER OF TRIM DEGREES OF FREEDOM=";
	public final static String trimDOFs = "TRIM DEGREES OF FREEDOM ARE:";
	
	public final static String aerodynamicStabilityDerivs = "AERODYNAMIC STABILITY DERIVATIVES OF BOTH SIDES OF THE AIRCRAFT AT MACH=";
	public final static String refc = "REFC=     ";
	public final static String refs = "REFS=       ";
	public final static String momentCenter = "CENTER(X,Y,Z)=     ";
	public final static String stabilityDerivHeader = "| IDVAR  | LABEL  | DRAG COEFFICIENT| SIDE FORCE COEFF| LIFT COEFFICIENT|ROLL MOMENT COEFF|PITCH MOMENT COEF| YAW MOMENT COEFF|";
	public static final String lineSeperator = "-------------------------------------------------------------------------------------------------------------------------------";
	public final static String userDefinedStabilDerivs = "USER DEFINED AERODYNAMIC STABILITY DERIVATIVES AT MACH=";
	public final static String trimOptiObject = "FINAL RESULTS OF MINIMIZATION OF OBJECTIVE FUNCTION =";
	public final static String referencePoint = "REFERENCE POINT =";
	public final static String forFlexibleAircraft = "FOR FLEXIBLE AIRCRAFT";
	public final static String forRigidAircraft = "FOR RIGID AIRCRAFT";
	
	public final static String trimFncHeader = "TRIMFNC ID  TYPE    LABEL  RHS   ISSET    IASET FUNCTION VALUE   GE/LE  CONSTRAINT VALUE  SATISFIED?        REMARK";
	public final static String trimFunctionHeader = "TRIM FUNCTION ID  TYPE  LABEL     RHS      ISSET    IASET    FUNCTION VALUE   OBJECTIVE FUNCTION VALUE        REMARK";
	public final static String trimResultsHeader = " T R I M   R E S U L T S   O F   T R I M   E X E C U T I V E   C O N T R O L  =";
	
	public final static String numTrimDOF = "NUMBER OF TRIM DEGREES OF FREEDOM";
	public final static String numTrimVars = "NUMBER OF TRIM VARIABLES =";
	
	public final static String totalForcesum = "S U M M A R Y   O F   T O T A L   A E R O D Y N A M I C   F O R C E S   A N D   M O M E N T S";
	public final static String zaeroTerminated = "Z A E R O   T E R M I N A T E D";
	
	private String solutionSequence;
	private int numAestat;
	private int numAesurf;
	/**
	 * Keyed by the digits of the SUBCASE header line; eigenResults and flutterResults use the same
	 * key, and a repeated subcase ID replaces the earlier entry.
	 */
	public Map<String,TrimData> trimResults = new HashMap<String,TrimData>();
	Map<String,EigenValueData> eigenResults = new HashMap<String,EigenValueData>();
	Map<String,FlutterData> flutterResults = new HashMap<String,FlutterData>();

	CaseControl caseControlData;
	BulkData bulkData;
	
	Map<String,String> trimIDtoSubCase = new HashMap<String,String>();

	List<Aestat> aestatList = new ArrayList<Aestat>();
	List<Aesurf> aesurfList = new ArrayList<Aesurf>();

	/**
	 * Keyed by the first whitespace-separated token after REFERENCE POINT =, so a line reading
	 * "REFERENCE POINT = 7  BASIC" is stored under "7".
	 */
	Map<String,Gpwg> gpwg = new HashMap<String,Gpwg>();
	

	/**
	 * Parent folder for every PNG written; when the no-argument constructor leaves it null, new
	 * File(null, name) yields a path relative to the working directory.
	 */
	File scratchDir;
	/**
	 * Each list gets one URL per call of its write method, in call order, and the getters return
	 * the same list object.
	 */
	List<URL> vgpngURL = new ArrayList<URL>();
	List<URL> vomegapngURL = new ArrayList<URL>();
	List<URL> rootlocuspngURL = new ArrayList<URL>();
	List<URL> stabDerivspngURL = new ArrayList<URL>();
	List<URL> trimParmspngURL = new ArrayList<URL>();
	List<URL> csHingeMompngURL = new ArrayList<URL>();

	public OptiObjectiveAndMaxConstraint optiObjMxCon;

	
	public ZaeroOutput() {
	}

	/**
	 * Parsing runs inside the constructor, so a read failure surfaces as IOException from new;
	 * scratchDir is only used later by the plot methods.
	 */
	public ZaeroOutput(File zaeroOutputFile, File scratchDir) throws IOException {
		this.scratchDir = scratchDir;
		populateFields(zaeroOutputFile);
	}
	
	public void populateFields(File zaeroOutputFile) throws IOException {
		
		// InputStreamReader with no charset decodes with the platform default, and closing the
		// reader at the end of the try also closes this stream.
		InputStream iStream = new FileInputStream(zaeroOutputFile);
		try (LineNumberReader reader = new LineNumberReader(new BufferedReader(new InputStreamReader(iStream)))) {
			populateFields(reader);
		}
	}

	
	/**
	 * Each section constructor reads ahead on the shared reader, so the loop never sees those
	 * lines itself. StabilityDerivatives, TrimVariable and ForceAndMoments get whatever bulkData
	 * holds at that moment, which is null unless the bulk data echo came earlier in the file.
	 */
	public void populateFields(LineNumberReader reader)
			throws NumberFormatException, IOException {

		String record;
		String subCaseID;
		Matcher matcher;
		
		TrimData trimData = null;
		EigenValueData eigenData = null;
		FlutterData flutterData = null;

		while ((record = reader.readLine())!= null) {

			if(record.trim().startsWith(executiveControlSummary)) {
			}
			
			if(record.trim().contains(caseControlSummary)) {
				caseControlData = new CaseControl(reader);
			}
			
			if(record.trim().contains(sortedBulkDataEcho)) {
				logger.info("BulkdataEcho found ");
				bulkData = new BulkData(reader);
			}
			
			if(record.trim().contains(outputSubcaseEqual)) {
				logger.info(" found " + outputSubcaseEqual);
				// The first run of one to five digits is taken, so a header "SUBCASE       =
				// 3" yields "3"; if find matched nothing, group(1) throws IllegalStateException.
				Pattern subcasePattern = Pattern.compile("(\\d{1,5})");
				matcher = subcasePattern.matcher(record);
				matcher.find();
				logger.info("subcaseID = >" + matcher.group(1) + "<");
				subCaseID = matcher.group(1);
				
				// The two lines after the SUBCASE header are taken as the discipline line and then
				// the bulk entry ID line, in that order.
				record = reader.readLine();
				Pattern disciplinePattern = Pattern.compile("([^*\\s+DISCIPLINE\\s+=]\\w{1,10})");
				Matcher matcherDisp = disciplinePattern.matcher(record);
				matcherDisp.find();
				
				record = reader.readLine();
				matcher = subcasePattern.matcher(record);
				matcher.find();
				// The bulk entry ID labels the TrimData, while the map key stays the subcase ID.
				String bulkEntryID = matcher.group(1);
				logger.info("bulkEntryID = " + bulkEntryID);
				
				// Only a TRIM discipline produces a TrimData entry, and only FLUTTER the flutter
				// results; other disciplines are read past. One line is consumed before the TRIM
				// sections begin, and the section readers are then called in a fixed order
				// (configuration, stability derivatives, trim variables, forces and moments)
				// because each one continues from where the previous one left the shared reader.
				if(matcherDisp.group(1).equals("TRIM")) {
					record = reader.readLine();
					trimData = new TrimData(bulkEntryID);
					trimData.setConfig(new Configuration(reader));			
					trimData.setStabilityDerivatives(new StabilityDerivatives(reader, bulkData, trimData.getConfig()));
					trimData.setTrimVariable(new TrimVariable(reader,bulkData, trimData.getConfig()));
					trimData.setTotalForceAndMoments(new ForceAndMoments(reader,bulkData, trimData.getConfig()));
					trimResults.put(subCaseID,trimData);
				}
				// A FLUTTER subcase holds its eigenvalues, then one flutter point per root.
				if(matcherDisp.group(1).equals("FLUTTER")) {
					eigenData = new EigenValueData(reader);
					eigenResults.put(subCaseID, eigenData);
					flutterData = new FlutterData(reader, eigenData.getNRoots());
					flutterResults.put(subCaseID, flutterData);
				}
			}

			// After a subcase block, record holds the last line that block read rather than the
			// header, so these two checks test that line.
			if(record.contains(referencePoint)) {
				// Gpwg reads the weight data that follows from the shared reader.
				gpwg.put(record.split(referencePoint)[1].trim().split("\\s+")[0], new Gpwg(reader));
			}

			// This constructor also reads from the shared reader, so the lines it consumes are
			// never checked by the loop.
			if(record.contains(trimOptiObject)) {
				optiObjMxCon = new OptiObjectiveAndMaxConstraint(reader);
			}

		}

	}
	
	/**
	 * Splits one input record into fields, using commas when the record has any and fixed
	 * eight-character columns otherwise; for example "GRID    1       " gives GRID and 1.
	 */
	public static List getFields(String record) {
		List<String> fields = new ArrayList<String>();
		
		if(record.contains(",")) {
			// Comma fields are not trimmed; split drops trailing empty fields, so "A,B,," gives
			// two; the list from Arrays.asList is fixed-size and rejects add or remove.
			return Arrays.asList(record.split(","));
		}

		// [\\w\\s\\W] matches any character, so each match is exactly eight characters: a
		// 20-character record yields two trimmed fields and its last four characters are dropped.
		Pattern pattern = Pattern.compile("([\\w\\s\\W]{8})");
		Matcher matcher = pattern.matcher(record);

		while(matcher.find()) {
			fields.add(matcher.group(1).trim());
		}
		
		return fields;
	}
	
	/**
	 * A null pointID returns the mass from whichever entry the HashMap iterates first, which is
	 * not in a defined order. An unknown non-null ID ends in the exception thrown below.
	 */
	public Double getMass(String pointID) throws Exception {
		if (pointID != null) {
			Gpwg gpwgI = gpwg.get(pointID);
			if (gpwgI != null)
				return gpwgI.getXMassX();
		} else {
			Set<String> gpwgKeys = gpwg.keySet();
			Iterator iter = gpwgKeys.iterator();
			if (iter.hasNext()) {
				return gpwg.get(iter.next()).getXMassX();
			}
		}
		// This is reached when pointID is unknown, or null while gpwg is empty.
		throw new Exception("***error: NastranOutput.getMass(): pointID = " + pointID + "; problem getting mass");
		
	}

	/**
	 * Standalone run: copies a sample report from the requestor data folder under IGRID_HOME into
	 * a scratch folder, created if absent, and parses that copy; the parsed object is then
	 * discarded.
	 */
	public static void main(String[] args) throws Exception {
		Sorcer.getProperties();
		String iGridHome = GenericUtil.getEnvVar("IGRID_HOME");
		System.out.println("iGridHome = " + iGridHome);
		
		File requestorDataDir      = new File(iGridHome + "/modules/engineering/apps/zaero/requestor/data");
		File fileInLocalDataDir   = new File(requestorDataDir, "ha144d.out");
		System.out.println("inputFileRequestorDataDir = " + fileInLocalDataDir.getAbsolutePath());
		
		File igridDataDir     = new File(iGridHome + "/data/zaero/requestor/scratch");
		igridDataDir.mkdirs();
		File inputFileIgridData   = new File(igridDataDir, fileInLocalDataDir.getName());
		System.out.println("inputFileIgridDataDir = " + inputFileIgridData.getAbsolutePath());
		GenericUtil.copyFile(fileInLocalDataDir, inputFileIgridData);
		new ZaeroOutput(inputFileIgridData,igridDataDir);
	}

    //specifically for the vg vomega and root locus diagrams
    public JFreeChart writeAllFlutterPlotsToSingleFile(JFreeChart vgChart, JFreeChart vomegaChart,
                                                       JFreeChart rootLocusChart, String subcase) throws MalformedURLException {

        File pngfile = new File(scratchDir, "vgVomegaRootLocusDiagramSubcase_" + subcase + ".png");
        Sorcer.getScratchURL(pngfile);

        // Both subplots share one Velocity domain axis with weight 1 each, so they get equal
        // heights and a 10-unit gap; the XYPlot objects of the given charts are attached
        // themselves, not copies.
        CombinedDomainXYPlot plot
                = new CombinedDomainXYPlot(new NumberAxis("Velocity"));
        plot.setGap(10.0);

        XYPlot subplot1 = vgChart.getXYPlot();
        plot.add(subplot1, 1);

        XYPlot subplot2 = vomegaChart.getXYPlot();
        plot.add(subplot2, 1);

        // return a new chart containing the overlaid plot...
        plot.setOrientation(PlotOrientation.VERTICAL);

        JFreeChart chart = new JFreeChart("V-G and V-Omega Diagrams Subcase " + subcase,
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        // save the chart as PNG
        try {
            // Saved at 1000x800; an IOException is printed and rethrown unchecked, so callers see
            // it as a runtime exception.
            ChartUtilities.saveChartAsPNG(pngfile, chart, 1000, 800);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }

        return chart;
    }
	
	public JFreeChart writeVGPlotToFile(String subcase) throws MalformedURLException {
		
		// A subcase that is not a FLUTTER subcase of the file causes a NullPointerException at
		// fd.modeVelDampData.
		FlutterData fd = flutterResults.get(subcase);

		File pngfile = new File(scratchDir, "vgDiagramSubcase_" + subcase + ".png");
		// The URL is recorded before the chart is drawn, so it stays in vgpngURL even if saving
		// then fails.
		URL pngURL = Sorcer.getScratchURL(pngfile);
		vgpngURL.add(pngURL);

		Map < String, Table> vgM = fd.modeVelDampData;
		logger.info("vgM = " + vgM + " vgM size " + vgM.size());
		// Velocity on x against damping on y, one line per table in modeVelDampData.
		return getFlutterDataChart(vgM, "VELOCITY", "DAMPING", "V-G Diagram", pngfile);
	}

	public JFreeChart writeVOmegaPlotToFile(String subcase) throws MalformedURLException {
	
		FlutterData fd = flutterResults.get(subcase);

		File pngfile = new File(scratchDir, "vOmegaDiagramSubcase_" + subcase + ".png");
		URL pngURL = Sorcer.getScratchURL(pngfile);
		vomegapngURL.add(pngURL);

		Map < String, Table> vgM = fd.modeVelDampData;
		
		// Same tables as the V-g plot, with FREQUENCY on the y axis instead of DAMPING.
		return getFlutterDataChart(vgM, "VELOCITY", "FREQUENCY", "V-Omega Diagram", pngfile);
	}
		
	
	public JFreeChart writeRootLocusPlotToFile(String subcase) throws MalformedURLException {
	
		FlutterData fd = flutterResults.get(subcase);

		File pngfile = new File(scratchDir, "rootLocusDiagramSubcase_" + subcase + ".png");
		URL pngURL = Sorcer.getScratchURL(pngfile);
		rootlocuspngURL.add(pngURL);

		Map < String, Table> vgM = fd.modeVelDampData;
		
		// Damping on x and frequency on y, so the velocity column is left out of this plot.
		return getFlutterDataChart(vgM, "DAMPING", "FREQUENCY", "Root Locus Diagram", pngfile);
	}
	

	
	public JFreeChart writeTrimVarsPlotToFile(String subcase) throws IOException {
		 
		// An unknown subcase gives a null TrimData and a NullPointerException on the next line.
		TrimData td = trimResults.get(subcase);
		TrimVariable trimVars = td.trimVars;

		//  get the trim variables and save each separately as PNG
		
		Table trimVarTable = trimVars.trimVarTable;
		logger.info(trimVarTable.describe());
		
		// Column 1 holds the variable's label and column 4 its value, read as a Double; each row
		// produces its own dial chart and PNG.
		for(int i = 0; i < trimVarTable.getRowCount(); i++) {
			String trimVarName = (String)trimVarTable.getValueAt(i,1);
			Double trimVarValue = trimVarTable.getValueAtAsDouble(i,4);
			
			ValueDataset tvv = new DefaultValueDataset(trimVarValue.doubleValue());
			MeterPlot mp = new MeterPlot(tvv);
			// The dial range is fixed at -1 to 1 whatever the value.
			mp.setRange(new Range(-1,1));

			JFreeChart chart = new JFreeChart(trimVarName, JFreeChart.DEFAULT_TITLE_FONT, mp, true);
			// Files are named label_subcase.png, so a second call for the same subcase overwrites
			// the earlier files.
			File pngFile = new File(scratchDir, trimVarName + "_"+ subcase + ".png");
			URL pngURL = Sorcer.getScratchURL(pngFile);
			ChartUtilities.saveChartAsPNG(pngFile,chart,500,240);
			
		}
		
		// Charts are only written to disk, and the caller always gets null.
		return null;
	
	}

	
	
	/**
	 * Builds one XY series per table in flutTab, labelled mode1, mode2 and so on in the map's
	 * iteration order rather than by key; with three tables the series are mode1 to mode3 at
	 * renderer indices 0 to 2.
	 */
	private JFreeChart getFlutterDataChart(Map < String, Table> flutTab, String xColName, String yColName, 
			String plotTitle, File pngFile) {

    	XYSeriesCollection collection = new XYSeriesCollection();
    	Integer modeN = 1;
    	
		for (Map.Entry<String, Table> entry : flutTab.entrySet()) {
			Table vgT = entry.getValue();
	    	vgT.getColumn(xColName); 
	    	vgT.getColumn(yColName);
	    	XYSeries series1 = TableUtils.getXYSeries(vgT, xColName, yColName, "mode" + modeN);
	    	collection.addSeries(series1);
	    	++modeN;
		}
		
    	JFreeChart chart = ChartFactory.createXYLineChart(plotTitle, xColName, yColName, collection, PlotOrientation.VERTICAL, true, false, false);
        XYPlot plot = (XYPlot) chart.getPlot();
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        // A 2-pixel round-capped stroke dashed 2 on and 6 off; the loop gives each of the
        // flutTab.size() series this stroke plus visible point shapes.
        BasicStroke bstk = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {2.0f,6.0f}, 0.0f);
        for(int i = 0; i < flutTab.size(); i++) {
             renderer.setSeriesShapesVisible(i, true);
             renderer.setSeriesStroke(i, bstk);
        }

        plot.setRenderer(renderer);

		// save the chart as PNG
		try {
			// Written at 1000x540; a write failure is printed and rethrown as
			// UncheckedIOException.
			ChartUtilities.saveChartAsPNG(pngFile, chart, 1000, 540);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
		return chart;
	}
	
	/**
	 * Returns the live list, not a copy, so it reflects every later writeVGPlotToFile call.
	 */
	public List<URL> getVGpngURL() {
		return vgpngURL;
	}

	public List<URL> getVOmegapngURL() {
		return vomegapngURL;
	}
	
	public List<URL> getRootLocuspngURL() {
		return rootlocuspngURL;
	}
	
}
