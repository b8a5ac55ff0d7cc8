/*
 * Runs an external solver as a remote service and turns its output into context data. executeZaero
 * copies every input named in the request context into a scratch directory for that request,
 * writes a force.bdf include list and then takes one of three paths. With no CADDB query array it
 * runs the solver through a local shell script or a Slurm submission. When the context carries a
 * query array, it instead computes induced drag polars through a parametric model. Results go back
 * into the same context as URLs and tables, placed at paths found by data-type marks such as
 * dnt|zaero|text|output. The constructor checks the environment and the configured executable
 * before any request is served, and all instances share the executable path in a static field.
 */
package engineering.provider.zaero;

import com.sun.jini.start.LifeCycle;

import engineering.core.EngineeringDataFormats;
import engineering.provider.astros.AstrosDragPolarModel;
import engineering.provider.astros.AstrosProviderImpl;
import engineering.provider.astros.SweepVarInfo;
import engineering.provider.caddb.CADDBConstants;
import engineering.provider.caddb.CADDBQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import sorcer.core.SorcerConstants;
import sorcer.core.context.Contexts;
import sorcer.core.context.model.explore.ParametricContext;
import sorcer.core.context.model.var.ParametricModel;
import sorcer.core.context.node.ContextNode;
import sorcer.core.context.node.ContextNodeException;
import sorcer.core.provider.ProviderDelegate;
import sorcer.core.provider.ServiceProvider;
import sorcer.eo.operator;
import sorcer.service.Context;
import sorcer.service.ContextException;
import sorcer.service.ExertionException;
import sorcer.service.Task;
import sorcer.util.GenericUtil;
import sorcer.util.ObjectCloner;
import sorcer.vfe.Filter;
import sorcer.vfe.Modeling;
import sorcer.vfe.ServiceEvaluator;
import sorcer.vfe.Var;
import sorcer.vfe.Variability;
import sorcer.vfe.filter.ArrayFilter;
import sorcer.vfe.filter.BasicFileFilter;
import sorcer.vfe.filter.ExertionFilter;
import sorcer.vfe.filter.FileFilter;
import sorcer.vfe.filter.ObjectFieldFilter;
import sorcer.vfe.filter.ObjectTableFilter;
import sorcer.vfe.filter.PatternFilter;
import sorcer.vfe.util.RegularGridTable;
import sorcer.vfe.util.Table;
import sorcer.vfe.util.TableUtils;
import sorcer.vfe.util.VarList;

/**
 * Zaero Provider Implementation.
 * 
 */
public class ZaeroProviderImpl extends ServiceProvider implements ZaeroRemoteInterface, SorcerConstants, CADDBConstants, EngineeringDataFormats {
	// attributes
	private static Logger logger = Logger.getLogger(ZaeroProviderImpl.class.getName());

	/**
	 * Read once, when the class loads, from the IGRID_HOME environment variable.
	 */
	private static String iGridHome;
	/**
	 * Static, so every constructor call overwrites it and all instances run the executable path
	 * set by the latest constructor; the no-arg constructor leaves it as it was.
	 */
	private static String exeCommand;
	/**
	 * Set by init; none of the methods here read it.
	 */
	ProviderDelegate delegate;

	static {
		// Runs once per class loader. An exception thrown here surfaces as
		// ExceptionInInitializerError, so the class cannot be used at all without IGRID_HOME.
		logger.info("executing static{} in zaero provider...");
		try {
			iGridHome = GenericUtil.getEnvVar("IGRID_HOME");
		} catch (Exception e) {
			logger.info(e.toString());
			logger.warning(e.toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		logger.info("iGridHome = " + iGridHome);
	}
	
	/**
	 * Refuses to start unless the solver environment is complete: ZAEROEXE must name an existing
	 * path, PATH must contain it, and the provider.zaero.execommand property must name an existing
	 * file. A missing ZLS_SERVER only logs a warning. Every failure in the first block is rethrown
	 * as RuntimeException wrapping the cause.
	 */
	public ZaeroProviderImpl(String[] args, LifeCycle lifeCycle) throws Exception {
		super(args, lifeCycle);

		// check to see if ZAERO related environment variables are set.
		// check to see if ZAEROEXE is set
		try {
			// An empty or missing value cannot pass this check, because File.exists is false for
			// it and the throw below fires before the substring call.
			String envZAEROEXE = GenericUtil.getEnvVar("ZAEROEXE");
			File envZAEROEXEFile = new File(envZAEROEXE);
			logger.info(" envZAEROEXE" + envZAEROEXE);
			if (!envZAEROEXEFile.exists())
				throw new RuntimeException(
						"***error: " + envZAEROEXEFile.getAbsolutePath() + " does not" + "exist; cannot run provider. "
								+ "fix it.");
			// check to see if ZLS_ZAERO is set

			String envZLSZAERO = GenericUtil.getEnvVar("ZLS_ZAERO");
			logger.info(" envZAEROEXE" + envZAEROEXE);
			// check to see if zaero in Environmet Path
			String envPATH = GenericUtil.getEnvVar("PATH");
			int lenZE = envZAEROEXE.length();
			// Drops the last character before the PATH test, so a value such as /opt/solver/bin/
			// is searched for as /opt/solver/bin; the search is a plain substring match, not a
			// match on separator-delimited entries.
			String envZAEROEXEms = envZAEROEXE.substring(0, lenZE - 1);
			if (!envPATH.contains(envZAEROEXEms)) {
				throw new RuntimeException(
						"***error: Environment Variable PATH does not contain ZAERO HOME directory " + envZAEROEXE
								+ " fix it.");
			} else {
				logger.info("zaero in Environment Path " + envZAEROEXEms);
			}
		} catch (Exception e) {
			logger.info(e.toString());
			logger.severe(e.toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		try {
			// The value itself is unused; only whether the lookup throws matters, and a throw only
			// produces the warning.
			String envZLSSERVER = GenericUtil.getEnvVar("ZLS_SERVER");
		} catch (Exception e) {
			logger.warning("zaero in Environment Variable ZLS_SERVER is not set."
					+ " If you have a node-locked installation it will not work");
		}

		// make sure exe name is set properly and exists
		exeCommand = getProperty("provider.zaero.execommand");

		// exeCommand is the path written into every run script, so it is checked here once rather
		// than on each request.
		File commandExecFile = new File(exeCommand);

		if (!commandExecFile.exists())
			throw new RuntimeException("***error: " + commandExecFile.getAbsolutePath() + " does not"
					+ "exist; cannot run provider. " + "fix it.");
		logger.info("executable exists! here it is " + commandExecFile.getAbsolutePath());
	}

	/**
	 * Keeps the delegate handed over by the container.
	 */
	@Override
	public void init(ProviderDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Skips every environment and executable check, and leaves the static exeCommand as any
	 * earlier constructor set it.
	 */
	public ZaeroProviderImpl() throws Exception {
	}

	/**
	 * This operation executes ZaeroCommand
	 * 
	 * @throws RemoteException
	 * 
	 */
	@Override
	public Context executeZaero(Context context) throws RemoteException {
		// Elapsed time is reported in whole seconds by integer division, so 2500 ms is logged as
		// 2.
		long startTime = System.currentTimeMillis();
		// Called with null it registers this request and returns its service id. The same method
		// is called again with that id on each exit path below, which are test mode, the query
		// branch, the error handler and the normal end.
		String serviceIdString = doThreadMonitor(null);// thread monitor puts
														// service id in map

		File mainInput = null;
		File[] inptFiles = null;
		File scratchDir = null;

		logger.info(">>>>>>>>>>>>> In Execute Zaero <<<<<<<<<<<<<<<<<<<<");
		logger.info(stdOutSep() + "\nInput Context:\n" + context + "\n" + stdOutSep());

		try {
			logger.info("Obtaining scratch directory ... ");
			// The scratch directory name is prefixed with the service id plus an underscore, so
			// runs that happen at the same time stage their files in separate directories.
			scratchDir = getScratchDir(context, serviceIdString + "_");
			logger.info(String.format("Scratch directory = [%s]\n", scratchDir.getAbsolutePath()));

			logger.info("Retrieving input from Context makeing local copies of it ...");
			// First process files supporting engineering/response/input
			logger.info("context has engineering_resp_input data type: dnt|resp|text|input, is "
					+ Contexts.hasMarkedValue(context, "dnt|resp|text|input"));

			if (Contexts.hasMarkedValue(context, "dnt|zaero|text|maininput")) {
				// Only the first staged main input is kept; it is later the file given to the
				// solver and the first file scanned for PLTTRIM entries.
				mainInput = makeInputLocal(Contexts.getMarkedValues(context, "dnt|zaero|text|maininput"), scratchDir)[0];
			}

			if (Contexts.hasMarkedValue(context, "dnt|zaero|text|input")) {
				// The array is parallel to the marked values and holds null for any entry that
				// makeInputLocal skipped.
				inptFiles = makeInputLocal(Contexts.getMarkedValues(context, "dnt|zaero|text|input"), scratchDir);
			}

			if (Contexts.hasMarkedValue(context, "dnt|resp|text|input")) {
				// Response inputs and the nastran, astros and AIC files below are only copied into
				// the scratch directory so the solver can find them by name; their File objects
				// are not kept.
				makeInputLocal(Contexts.getMarkedValues(context, "dnt|resp|text|input"), scratchDir);
			}

			// Get Input Files
			logger.info("has engineeringMachAltSumFileDT" + Contexts.hasMarkedValue(context, "dnt|mstcgeom|text|outputmachalt"));
			if (Contexts.hasMarkedValue(context, "dnt|nastran|text|output.f06")) {
				makeInputLocal(Contexts.getMarkedValues(context, "dnt|nastran|text|output.f06"), scratchDir);
			}

			if (Contexts.hasMarkedValue(context, "dnt|nastran|text|output4")) {
				makeInputLocal(Contexts.getMarkedValues(context, "dnt|nastran|text|output4"), scratchDir);
			}
			if (Contexts.hasMarkedValue(context, "dnt|nastran|binary|output4")) {
				makeInputLocal(Contexts.getMarkedValues(context, "dnt|nastran|binary|output4"), scratchDir);
			}
			if (Contexts.hasMarkedValue(context, "dnt|astros|text|output")) {
				makeInputLocal(Contexts.getMarkedValues(context, "dnt|astros|text|output"), scratchDir);
			}
			if (Contexts.hasMarkedValue(context, "dnt|zaero|binary|AICinput")) {
				makeInputLocal(Contexts.getMarkedValues(context, "dnt|zaero|binary|AICinput"), scratchDir);
			}

			// Test mode returns right after staging the inputs. It writes a fixed one-line
			// force.bdf instead of running the solver, and it skips time keeping.
			if (getProperty("provider.zaero.runintestmode").equalsIgnoreCase("true")) {
				// Ends the thread-monitor entry before the early return, so test runs are not left
				// registered.
				doThreadMonitor(serviceIdString);
				return runInTestMode(scratchDir, context);
			}

			// Runs before the branch choice, so the TRIM_OPTI_LOADS URLs are in the context on
			// every non-test path. It needs mainInput, because a missing main input makes it throw
			// when it opens the file.
			addForceBDFtoContext(context, inptFiles, mainInput, scratchDir);
			// Compute Induced Drag Polar
			// first determine if user has asked for an induced drag polar by
			// looking for caddb queries
			if (Contexts.hasMarkedValue(context, "dnt|caddb|object|CADDBQuery.Array")) {
				// The query branch returns at once: no solver run, no updateForceBDF, and the
				// context is unchanged unless a query named IDRAG POLAR is present.
				logger.info("Computing Drag Polar");

				if (AstrosProviderImpl.caddbQueryContains("IDRAG POLAR", context)) {
					context = computeInducedDragPolar(context);
				}
				doThreadMonitor(serviceIdString);
				doTimeKeeping((System.currentTimeMillis() - startTime) / 1000);
				return context;

			} else {			
				
				// The property defaults to systemCall. Only the value slurm, in any letter case,
				// chooses the scheduler; every other value runs the script directly.
				if(getProperty("provider.zaero.executevia", "systemCall").equalsIgnoreCase("slurm")) {
					//ZAERORUN SCRIPT
					Vector<String> scriptInputRecords = getZaeroRunScript(mainInput, scratchDir);
	
					context = executeZaeroViaSlurm(context, scratchDir, scriptInputRecords, mainInput);
					
				} else {
					//ZAEROEXE COMMAND
					Vector<String> scriptInputRecords = getZaeroRunScript(mainInput, scratchDir);
					context = executeZaeroViaScript(context, scratchDir, scriptInputRecords, mainInput);
				}
			}
		} catch (Exception ioe) {
			// Any failure still closes the thread-monitor entry and records time. The caller
			// receives a RemoteException that carries only the message text, not the original
			// exception.
			logger.warning(ioe.toString());
			ioe.printStackTrace();
			doThreadMonitor(serviceIdString);
			doTimeKeeping((System.currentTimeMillis() - startTime) / 1000);
			throw new RemoteException(ioe.toString());
		}
		doThreadMonitor(serviceIdString);
		doTimeKeeping((System.currentTimeMillis() - startTime) / 1000);

		// The path is always present after a script or Slurm run, because addForceBDFtoContext set
		// it, so the referenced force files are renumbered once the solver has finished.
		if (context.containsPath("out/value/ZAERO/OUTPUT/TRIM_OPTI_LOADS"))
			updateForceBDF(context, scratchDir);

		return context;

	}

	/**
	 * Renumbers the FORCE* and MOMENT* entries of each force file listed under TRIM_OPTI_LOADS. In
	 * file i, "*000" on the entry line and on the line after it becomes k = i + 1, zero-padded to
	 * three digits. For example, the twelfth file (i = 11, k = 12) gets "*012". Each rewritten
	 * file is saved in the scratch directory under the last segment of its URL path. An
	 * IOException is only printed, so later files are then left unprocessed.
	 */
	private void updateForceBDF(Context context, File scratchDir) {
		URL[] forceBDF = (URL[]) context.get("out/value/ZAERO/OUTPUT/TRIM_OPTI_LOADS");
		try {
			for (int i = 0; i < forceBDF.length; i++) {

				int k = i + 1;
				String rrecj = null;
				String rrecjp1 = null;
				Vector<String> cF = GenericUtil.getFileContents(forceBDF[i]);
				for (int j = 0; j < cF.size(); j++) {
					String recj = cF.get(j);

					// Starred entries span two lines, so the entry line and the continuation line
					// after it are both rewritten and stored back at j and j + 1.
					if (recj.startsWith("FORCE*") || recj.startsWith("MOMENT*")) {
						String recjp1 = cF.get(j + 1);
						if (k < 10) {
							rrecj = recj.replace("*000", "*00" + k);
							rrecjp1 = recjp1.replace("*000", "*00" + k);
						}
						if (k >= 10 && k < 100) {
							rrecj = recj.replace("*000", "*0" + k);
							rrecjp1 = recjp1.replace("*000", "*0" + k);
						}
						if (k >= 100 && k < 1000) {
							rrecj = recj.replace("*000", "*" + k);
							rrecjp1 = recjp1.replace("*000", "*" + k);
						}
						cF.set(j, rrecj);
						cF.set(j + 1, rrecjp1);
						logger.info(cF.get(j) + "\n" + cF.get(j + 1));
					}
				}
				// The split takes the last path segment of the URL as the file name, which places
				// the rewritten copy in the scratch directory whatever directory the URL pointed
				// to.
				String[] fn = forceBDF[i].getPath().split("/");
				String fnf = scratchDir + "/" + fn[fn.length - 1];
				logger.info("writing new force bdf filename = " + fnf);
				GenericUtil.setFileContents(new File(fnf), cF);

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scans the main and extra input files for PLTTRIM records whose fifth 8-character field is
	 * FORCE. For each match it adds an include line for the force file named in the record and the
	 * scratch URL of that file. It then writes the include lines to force.bdf and publishes all
	 * URLs, with force.bdf last, as one URL array under TRIM_OPTI_LOADS.
	 */
	private Context addForceBDFtoContext(Context context, File[] inptFiles, File mainInput, File scratchDir)
			throws FileNotFoundException, MalformedURLException, IOException, ContextException {
		List<URL> bdfURLs = new ArrayList<URL>();

		// Slot 0 holds the main input, followed by every extra input, if any. If the main input
		// was absent, slot 0 is null and opening it throws.
		if (inptFiles == null)
			inptFiles = new File[0];
		File[] allFiles = new File[inptFiles.length + 1];
		allFiles[0] = mainInput;
		for (int i = 0; i < inptFiles.length; i++) {
			allFiles[i + 1] = inptFiles[i];
		}

		File bdfForceFile = new File(scratchDir, "force.bdf");
		Vector<String> forceEntries = new Vector<String>();
		String plttTrim = "PLTTRIM";
		String force = "FORCE";
		for (int i = 0; i < allFiles.length; i++) {
			InputStream iStream = new FileInputStream(allFiles[i]);
			LineNumberReader reader = new LineNumberReader(new BufferedReader(new InputStreamReader(iStream)));
			String record = null;
			String forceFN = null;
			while ((record = reader.readLine()) != null) {
				logger.info("File = " + allFiles[i].getName() + "  Record = >" + record + "<");
				if (record.length() > 0) {
					// Fields are fixed 8-character columns, so fields[0] is the card name and
					// fields[4] its fifth column.
					String[] fields = BasicFileFilter.getFields(record, 8);
					if (fields[0].trim().equalsIgnoreCase(plttTrim) && fields[4].trim().equalsIgnoreCase(force)) {
						// With exactly seven fields the file name is the seventh; with more, the
						// seventh and eighth are joined into one include name, as when a name
						// spills past one 8-character column.
						if (fields.length == 7) {
							forceEntries.add("include '" + fields[6].toUpperCase() + "'");
							forceFN = fields[6].toUpperCase();
						}
						if (fields.length > 7) {
							forceEntries.add("include '" + fields[6].toUpperCase() + fields[7].toUpperCase() + "'");
							forceFN = fields[6].toUpperCase();
						}
						// The URL uses only the seventh field, so for a name split across two
						// columns the include line and the URL name different files.
						File forceBDF = new File(scratchDir, forceFN);
						URL forceBDFURL = getScratchURL(forceBDF);

						logger.info("forceFN = " + forceFN);
						bdfURLs.add(forceBDFURL);
					}
				}
			}
			reader.close();
		}

		// force.bdf is written even when no PLTTRIM FORCE record is found; it is then empty and
		// the URL array holds only force.bdf.
		GenericUtil.setFileContents(bdfForceFile, forceEntries);
		URL bdfForceURL = getScratchURL(bdfForceFile);
		
		bdfURLs.add(bdfForceURL);
		
		URL[] urlsA = bdfURLs.toArray(new URL[bdfURLs.size()]);
		Contexts.putOutValue(context, "out/value/ZAERO/OUTPUT/TRIM_OPTI_LOADS", urlsA, "dnt|engineering|text|force.bdf");

		return context;
	}

	/**
	 * Writes a single fixed FORCE line to force.bdf and publishes its URL through updateContext,
	 * without starting the solver. The marked path is reused if the data type is already in the
	 * context.
	 */
	private Context runInTestMode(File scratchDir, Context context) throws IOException {
		File bdfForceFile = new File(scratchDir, "force.bdf");
		Vector<String> forceEntries = new Vector<String>();

		forceEntries.add("FORCE,100,52,0,1.0E5,0.0,0.0,1.0");
		GenericUtil.setFileContents(bdfForceFile, forceEntries);
		URL bdfForceURL = getScratchURL(bdfForceFile);
		updateContext(context, "out/value/ZAERO/OUTPUT/TRIM_OPTI_LOADS", "dnt|engineering|text|force.bdf", bdfForceURL);
		return context;
	}

	/**
	 * Submits the run script to Slurm as a job named Zaero, with a wait value of 0L. On a zero
	 * exit status it publishes the output file named by provider.wingDes.outfileName and, when
	 * that file exists, its lift/drag table and a drag polar PNG.
	 */
	private Context executeZaeroViaSlurm(Context context, File scratchDir, Vector<String> scriptInputRecords, File mainInput)
			throws Exception {

		File shellScriptFile = GenericUtil.getShellScriptFile("wingDesRun", scratchDir.getAbsolutePath() + "/");
		
		File wingDesRunLogFile = new File(shellScriptFile.getParent(), "wingDesRunLog.txt");
		
		int exitValue = GenericUtil
				.runShellScriptViaSlurm3("Zaero", shellScriptFile, scriptInputRecords, wingDesRunLogFile, 0L);

		// A nonzero exit status means the submission failed. The plain Exception thrown here
		// reaches executeZaero's handler and becomes a RemoteException.
		if (exitValue != 0) {
			String msg = "***error: problem submitting slurm run for astrosRun:\n\t" + "scriptFile = "
					+ shellScriptFile.getAbsolutePath() + "\n\t" + "exitValue = " + exitValue;
			logger.info(msg);
			logger.warning(msg);
			throw new Exception(msg);
		}

		String wingDesoutfileName = getProperty("provider.wingDes.outfileName");

		File wingDesoutfile = new File(scratchDir, wingDesoutfileName);

		// The output URL is published before the existence check, so it is in the context even
		// when the job wrote no output file.
		updateContext(context, "out/value/ZAERO/OUTPUT/OUTFILE", "dnt|zaero|text|output",
				getScratchURL(new File(wingDesoutfile.getAbsolutePath())));

		if (wingDesoutfile.exists()) {
			// Parsing and plotting only happen when the output file exists; otherwise the TABLE
			// and DRAGPOLAR PLOT paths keep whatever they held before.
			Table clcdTable = createClCDTable(wingDesoutfile);

			updateContext(context, "out/value/ZAERO/OUTPUT/TABLE", "dnt|zaero|tableobj|output", clcdTable);
			logger.info("outputTable = " + clcdTable.describe());
			File dppngf = new File(scratchDir, "wingDesDragPolar.png");
			TableUtils.writeXYPlotToFile(clcdTable, "Cd", "Cl", dppngf);

			URL dppURL = getScratchURL(dppngf);
			updateContext(context, "out/value/ZAERO/OUTPUT/DRAGPOLAR PLOT", "dnt|zaero|png|outputdragpolar", dppURL);
			logger.info("PNG File " + dppngf);
		}
		logger.info(" \n \n >>>>>>>>>>>>>> Method executeZaero Complete - Returning context: " + context);
		return context;
	}

	/**
	 * Builds the script lines: two comment lines, a cd into the scratch directory, then the
	 * executable with the main input's bare file name. The name resolves because the cd runs
	 * first.
	 */
	private Vector<String> getZaeroRunScript(File mainInput, File scratchDir) {
		Vector<String> scriptInputRecords = new Vector<String>();
		scriptInputRecords.addElement("#");
		scriptInputRecords.addElement("#");
		scriptInputRecords.addElement("cd " + scratchDir);
		// quote the input file name so the shell takes it literally
		scriptInputRecords.addElement(exeCommand + " '" + mainInput.getName().replace("'", "'\\''") + "'");
		return scriptInputRecords;
	}

	/**
	 * For each CADDB query whose entity is IDRAG POLAR, builds sweep variables from the query's
	 * sweep table and evaluates a parametric model over the table rows. It reshapes the result
	 * into an altitude by Mach by nz regular grid and plots drag polars from it. Each query adds
	 * one row (query name, raw result table, grid table, plot table) to a table placed at
	 * out/value/INDUCED_DRAG_POLAR/TABLE. Any failure inside the loop is rethrown as
	 * RuntimeException.
	 */
	private Context computeInducedDragPolar(Context context) {
		CADDBQuery[] caddbQ = null;
		String astrosVersion = null;

		List<String> iDragPolarColNames = Arrays
				.asList(new String[] { "QueryName", "DragPolarTable", "RegularDragPolarTable", "DragPolarPlotsTable" });

		Table inducedDragPolarT = new Table(iDragPolarColNames, 0);

		try {
			if (Contexts.hasMarkedValue(context, "dnt|caddb|object|CADDBQuery.Array")) {
				caddbQ = (CADDBQuery[]) Contexts.getMarkedValues(context,
						"dnt|caddb|object|CADDBQuery.Array")[0];
			}

			File scratchDir = getScratchDir();
			// caddbQ is only set when the array mark is present; the caller checks the same mark
			// before calling.
			logger.info("# of CADDB Query Objects = " + caddbQ.length);
			for (int j = 0; j < caddbQ.length; j++) {
				if (caddbQ[j].getEntityName().equalsIgnoreCase("IDRAG POLAR")) {
					List<Object> iDragPRow = new ArrayList<Object>();
					// The first TRIMID condition value keys both the sweep filters and the model;
					// it must be an Integer or the cast throws.
					Integer trimID = (Integer) caddbQ[j].getCondAttrValue("TRIMID").get(0);
					// SweepVarInfo supplies the sweep table dpT, the Mach/altitude table mqAltT
					// and the grid sizes numAlt, numMach and numNz used below.
					SweepVarInfo svi = new SweepVarInfo(caddbQ[j], scratchDir);

					logger.info("svidpT = " + svi.dpT.describe());

					VarList indVars = getIndependentVars(trimID, context, svi.dpT);

					VarList depVars = getDependentVars(context, indVars, j);

					// run the parametric query
					// first get the parametric model
					logger.info("Instantiating ZaeroDragPolarModel = ");
					AstrosDragPolarModel.getParametricModel(context, j, trimID, svi.dpT);

					Table paramT = svi.dpT;
					Class<?>[] argClasses = new Class[] { Context.class, int.class, Integer.class, Table.class };
					Object[] args = new Object[] { context, j, trimID, paramT };

					// The strategy names AstrosDragPolarModel.getOptimizationModel with the same
					// four arguments (context, query index, trim ID, sweep table) as its model
					// source, set up with a queue of 1 and a THREAD pool.
					ParametricModel.Strategy pst = sorcer.vo.operator.par(
							operator.sig("getOptimizationModel", AstrosDragPolarModel.class, argClasses, args),
							sorcer.vo.operator.queue(1), sorcer.vo.operator.pool(Modeling.ParType.THREAD, 30, 4f));
					sorcer.vo.operator.seq(
							operator.sig("getOptimizationModel", AstrosDragPolarModel.class, argClasses, args),
							sorcer.vo.operator.queue(1), Modeling.ParType.THREAD);

					// Each row of paramT is one sweep point, and evaluate fills an output table
					// with the model results for those rows.
					ParametricContext mc = new ParametricContext(paramT, pst);

					logger.info("Calling Evaluate model with table " + paramT.describe());
					logger.info("mc.saveOutputTable() = " + mc.saveOutTable());

					ParametricContext result = mc.evaluate();
					logger.info("resulting context from evaluate: = " + result);
					logger.info("out table from query evaluation: " + result.getOutTable());
					logger.info("result .getOputputParamicTable" + result.getOutTable());

					Table qrOutTable = result.getOutTable();

					// Save MachAltTable to qrOutTable
					if (svi.mqAltT.getRowCount() > 0) {
						// The Mach/altitude column is inserted at index 0 only when that table has
						// rows, so the output keeps its own column order otherwise.
						qrOutTable.addColumn(svi.mqAltT.getColumnName(0), svi.mqAltT.getColumn(0), 0);
					}
					logger.info("qrOutTable " + qrOutTable.describe());
					caddbQ[j].setQueryResultTable(result.getOutTable());

					// create Regular grid Table
					List<String> dColNames = Arrays.asList(new String[] { "altitude", "mach", "qdp",
							"nz", "CDI", "CDI_EMPERICAL", "CDI_RIGID", "CLT", "alphaFree"});
					RegularGridTable dTable = new RegularGridTable(dColNames, 0);
					// Declares the grid sizes and axis columns so that rows can later be looked up
					// by (altitude, mach, nz), as the getValueFor call below does.
					dTable.setijkInfo(svi.numAlt, "altitude", svi.numMach, "mach", svi.numNz, "nz");

					// These column names must all exist in the evaluated output table. The loop
					// bound comes from the altitude column, so every other column needs at least
					// as many entries.
					List alt = qrOutTable.getColumn("altitude");
					List mac = qrOutTable.getColumn("mach");
					List qdp = qrOutTable.getColumn("qdp");
					List nz = qrOutTable.getColumn("nz");
					List cdi = qrOutTable.getColumn("CDI");
					List cdiemp = qrOutTable.getColumn("CDI_EMPERICAL");
					List cdirig = qrOutTable.getColumn("CDI_RIGID");
					List clt = qrOutTable.getColumn("CLT");
					List alphaf = qrOutTable.getColumn("alphaFree");
					// Copies row by row in the fixed order of dColNames, so each value lands under
					// the matching grid column.
					for (int iu = 0; iu < alt.size(); iu++) {
						List<Object> rowi = new ArrayList<Object>();
						rowi.add(alt.get(iu));
						rowi.add(mac.get(iu));
						rowi.add(qdp.get(iu));
						rowi.add(nz.get(iu));
						rowi.add(cdi.get(iu));
						rowi.add(cdiemp.get(iu));
						rowi.add(cdirig.get(iu));
						rowi.add(clt.get(iu));
						rowi.add(alphaf.get(iu));
						dTable.addRow(rowi);
					}
					logger.info("DTable small = " + dTable.describe());

					Table dpPlotURLs = AstrosProviderImpl.getDragPolarPlots(dTable, scratchDir);
					logger.info("info at alt 35000, mach = .80 , nz = 0.9= "
							+ dTable.getValueFor(35000.0, 0.80, 0.9));

					logger.info("computeInducedDragPolar(): pt.getOutputURL() = " + paramT.getOutputURL());
					logger.info("computeInducedDragPolar(): result.getOutTable.getOutputURL() = "
							+ result.getOutTable().getOutputURL());
					iDragPRow.add(caddbQ[j].getQueryName());
					iDragPRow.add(result.getOutTable());
					iDragPRow.add(dTable);
					iDragPRow.add(dpPlotURLs);
					// One row per IDRAG POLAR query, in the order the queries appear in the array.
					inducedDragPolarT.addRow(iDragPRow);
				}
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
			throw new RuntimeException(ioe);
		}
		try {
			
			String cdbQPath = Contexts.getMarkedPaths(context, "dnt|caddb|object|CADDBQuery.Array")[0];

			// A ContextException here is only printed, so the caller then gets the context back
			// without the drag polar table.
			context.putOutValue("out/value/INDUCED_DRAG_POLAR/TABLE", inducedDragPolarT, "dnt|zaero|tableobj|outputdragpolar");

		} catch (ContextException e) {
			e.printStackTrace();
		}
		return context;
	}

	/**
	 * Counts the values at the start of the list that differ from the first value, plus one, until
	 * the first value appears again. The comparison is always with the first value, not the
	 * previous one. Trace for 0.8, 0.9, 1.0, 0.8, 0.9: indices 1 and 2 add 1 each, index 3 sets
	 * found0, index 4 adds nothing, result 3. An empty list throws at get(0), and each entry must
	 * parse as a Double.
	 */
	private Integer computeNumofMR(List<String> colList) {
		Double im1 = null;
		Double m0 = new Double(colList.get(0));
		boolean found0 = false;
		Integer um = 1;

		for (int i = 0; i < colList.size(); i++) {
			Double mi = new Double(colList.get(i));
			if (i > 0) {
				if (mi.equals(m0)) {
					found0 = true;
				}
				if (!mi.equals(im1)) {
					if (!found0) {
						um++;
					}
				}
			} else {
				im1 = mi;
			}
		}
		return um;
	}

	/**
	 * Flattens one CL/CD subtable per row of rOutTable into a regular grid of (CL, Mach, CD,
	 * Reynolds#, Alpha, Altitude) rows. It also draws every subtable as one series of a
	 * CD-versus-CL chart saved as wingDesDragPolar.png. The grid assumes all subtables have as
	 * many rows as the first one.
	 */
	private RegularGridTable getDragPolarTable(Table rOutTable, Table machAltTable, boolean isMachJ, Integer nMach,
			Integer nRey, Context context, File scratchDir) throws IOException {
		// get a Regular Drag polar Table
		// columns are CL, Mach, CD, Reynolds#, Alpha, Altitude
		Integer nrowi = rOutTable.getRowCount();
		Integer nrowj = ((Table) rOutTable.getValue(0, "CLCD Table")).getRowCount();
		String[] colNA = new String[] { "CL", "Mach", "CD", "Reynolds#", "Alpha", "Altitude" };
		List<String> oRGTList = Arrays.asList(colNA);
		RegularGridTable oRGT = new RegularGridTable(oRGTList, nrowi * nrowj);

		Integer nCL = ((Table) rOutTable.getValue(0, "CLCD Table")).getRowCount();
		// isMachJ picks which of Mach and Reynolds# is the second grid axis; CL is always the
		// first axis, with nCL points.
		if (isMachJ) {
			oRGT.setijkInfo(nCL, "CL", nMach, "Mach", nRey, "Reynolds#");
		} else {
			oRGT.setijkInfo(nCL, "CL", nRey, "Reynolds#", nMach, "Mach");
		}
		XYSeriesCollection collection = new XYSeriesCollection();
		for (int i = 0; i < nrowi; i++) {
			Table clcdT = (Table) rOutTable.getValue(i, "CLCD Table");
			String machNum = (String) clcdT.getValue(0, "Mach #");
			String reyNum = (String) clcdT.getValue(0, "Reynolds #");
			XYSeries series1 = TableUtils.getXYSeries(clcdT, "Cd", "Cl", "M#=" + machNum + ",Rey#=" + reyNum + "E6");
			collection.addSeries(series1);
			for (int j = 0; j < nrowj; j++) {
				List<Double> rowij = new ArrayList<Double>();
				Double clj = new Double((String) clcdT.getValue(j, "Cl"));
				Double xmj = new Double((String) clcdT.getValue(j, "Mach #"));
				Double cdj = new Double((String) clcdT.getValue(j, "Cd"));
				// Reynolds numbers are read in millions and scaled, so "2.5" becomes 2500000.0;
				// the legend label appends E6 to the raw text for the same reason.
				Double rnj = 1000000.0 * new Double((String) clcdT.getValue(j, "Reynolds #"));
				Double aj = new Double((String) clcdT.getValue(j, "Alpha,deg"));
				// Row i of rOutTable and row i of machAltTable describe the same flight condition,
				// so altitude is taken by the outer index.
				Double alti = new Double((String) machAltTable.getValue(i, "Altitude"));
				rowij.add(clj);
				rowij.add(xmj);
				rowij.add(cdj);
				rowij.add(rnj);
				rowij.add(aj);
				rowij.add(alti);
				oRGT.addRow(rowij);
			}

		}

		logger.info(oRGT.describe());

		JFreeChart chart = ChartFactory.createXYLineChart("CD vs CL", "CD", "CL", collection,
				PlotOrientation.VERTICAL, true, false, false);
		final XYPlot plot = chart.getXYPlot();
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		// Shape markers are turned on for every series, one per row of rOutTable.
		for (int i = 0; i < nrowi; i++) {
			renderer.setSeriesShapesVisible(i, true);
		}
		plot.setRenderer(renderer);
		File dppngf = new File(scratchDir, "wingDesDragPolar.png");
		URL dppURL = getScratchURL(dppngf);
		// The PNG is 1000 by 540 pixels, and its URL replaces any value already marked
		// dnt|zaero|png|outputdragpolar.
		ChartUtilities.saveChartAsPNG(dppngf, chart, 1000, 540);
		updateContext(context, "out/value/ZAERO/OUTPUT/DRAGPOLAR PLOT", "dnt|zaero|png|outputdragpolar", dppURL);

		return oRGT;
	}

	/**
	 * Deep-clones the task behind the context with new IDs and rewrites the clone's context into a
	 * single IDRAG_COMPUTATION query for this query index. It names the clone's evaluator and
	 * passes it the independent variables. Each filter built below chains from the clone's query
	 * array path to element 0, its queryResultTable field, and then one table entry keyed by the
	 * given row and column names.
	 */
	private VarList getDependentVars(Context dragPolarContext, VarList indpVarsL, int caddbQindx)
			throws ContextException {
		Task zaeroTask = (Task) dragPolarContext.getExertion();
		Task zaeroTaskCP = null;
		try {
			// If cloning fails, the exception is only printed and the next line fails on the null
			// clone.
			zaeroTaskCP = (Task) ObjectCloner.cloneAnnotatedWithNewIDs(zaeroTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Context contextCp = zaeroTaskCP.getContext();
		// Replaces the IDRAG POLAR query in the copy with the retrieval query, so the original
		// task's context keeps its own queries.
		contextCp = getDragPolarContext(contextCp, caddbQindx);
		ServiceEvaluator<?> zaeroEvaluator = zaeroTaskCP.getEvaluator();
		zaeroEvaluator.setName("DIZaeroExacte");
		zaeroEvaluator.addArgs(indpVarsL);

		// Add filters for the query result table columns

		String cdQPath = Contexts.getMarkedPaths(contextCp, "dnt|caddb|object|CADDBQuery.Array")[0];
		ExertionFilter exertFilter = new ExertionFilter(zaeroTaskCP.getName(), cdQPath);

		ArrayFilter caddbAF = new ArrayFilter(0);
		ObjectFieldFilter qrTableObjF = new ObjectFieldFilter("queryResultTable");
		ObjectTableFilter objTableFilterC = new ObjectTableFilter(0, "TRIMID");

		new Filter("trimIDF", exertFilter, caddbAF, qrTableObjF, objTableFilterC);

		ObjectTableFilter objTableFilterD = new ObjectTableFilter(0, "QDP");

		new Filter("qdpF", exertFilter, caddbAF, qrTableObjF, objTableFilterD);

		ObjectTableFilter objTableFilterE = new ObjectTableFilter(0, "MACH");

		new Filter("machF", exertFilter, caddbAF, qrTableObjF, objTableFilterE);

		ObjectTableFilter objTableFilterF = new ObjectTableFilter(0, "REFC");

		new Filter("refCF", exertFilter, caddbAF, qrTableObjF, objTableFilterF);

		ObjectTableFilter objTableFilterG = new ObjectTableFilter(0, "REFB");

		new Filter("refBF", exertFilter, caddbAF, qrTableObjF, objTableFilterG);

		ObjectTableFilter objTableFilterH = new ObjectTableFilter(0, "REFS");

		new Filter("refSF", exertFilter, caddbAF, qrTableObjF, objTableFilterH);

		ObjectTableFilter objTableFilterI = new ObjectTableFilter(0, "AR");

		new Filter("arF", exertFilter, caddbAF, qrTableObjF, objTableFilterI);

		// This pair addresses the INDUCED DRAG(CDL) row by name and reads the RIGID and FLEXIBLE
		// columns, while the others take the first row by index.
		ObjectTableFilter objTableFilter3 = new ObjectTableFilter("INDUCED DRAG(CDL)", "RIGID");

		new Filter("inducedDragRigidF", exertFilter, caddbAF, qrTableObjF, objTableFilter3);			
		ObjectTableFilter objTableFilter3a = new ObjectTableFilter("INDUCED DRAG(CDL)", "FLEXIBLE");

		new Filter("inducedCDragF", exertFilter, caddbAF, qrTableObjF, objTableFilter3a);

		ObjectTableFilter objTableFilter4R = new ObjectTableFilter(0, "System Induced Drag Rigid");

		new Filter("inducedDragRigF", exertFilter, caddbAF, qrTableObjF, objTableFilter4R);
		
		ObjectTableFilter objTableFilter4Rc = new ObjectTableFilter(0, "System Induced Drag Coeff Rigid");

		new Filter("inducedCDragRigF", exertFilter, caddbAF, qrTableObjF, objTableFilter4Rc);

		ObjectTableFilter objTableFilter4E = new ObjectTableFilter(0, "System Induced Drag Emperical");

		new Filter("inducedDragEmpirF", exertFilter, caddbAF, qrTableObjF, objTableFilter4E);
		
		ObjectTableFilter objTableFilter4Ec = new ObjectTableFilter(0, "System Induced Drag Coeff Emperical");

		new Filter("inducedCDragEmpirF", exertFilter, caddbAF, qrTableObjF, objTableFilter4Ec);

		ObjectTableFilter objTableFilter4LT = new ObjectTableFilter(0, "System Lift");

		new Filter("total lift", exertFilter, caddbAF, qrTableObjF, objTableFilter4LT);

		ObjectTableFilter objTableFilter4CLT = new ObjectTableFilter(0, "System Lift Coeff");

		new Filter("cL", exertFilter, caddbAF, qrTableObjF, objTableFilter4CLT);

		ObjectTableFilter objTableFilter4AlphaFree = new ObjectTableFilter(0, "ALPHA FREE");

		new Filter("alphaFree", exertFilter, caddbAF, qrTableObjF, objTableFilter4AlphaFree);

		return new VarList();
	}

	/**
	 * Turns the IDRAG POLAR query at caddbQindex into one retrieval query on IDRAG_COMPUTATION,
	 * matching SUBCASE and TRIMID, and stores it at the old array's path. It first removes the
	 * query array, the output file, and the scratch directory and URL entries from the context. It
	 * changes and returns the context it was given.
	 */
	private static Context getDragPolarContext(Context context, Integer caddbQindex) {
		List<CADDBQuery> caddbqobjs = new ArrayList<CADDBQuery>();
		Integer subcase = null;
		Integer trimID = null;
		String caddbQpath = "";

		try {
			if (Contexts.hasMarkedValue(context, "dnt|caddb|object|CADDBQuery.Array")) {
				logger.info("dragpolarcontextCp" + context + " caddbQuery=" + "dnt|caddb|object|CADDBQuery.Array");
				logger.info("contains caddbQobjects" + Contexts.hasMarkedValue(context, "dnt|caddb|object|CADDBQuery.Array"));
				CADDBQuery[] cdQs = (CADDBQuery[]) Contexts.getMarkedValues(context,
						"dnt|caddb|object|CADDBQuery.Array")[0];

				// The entity name is compared case-insensitively, as in computeInducedDragPolar.
				if (cdQs[caddbQindex].getEntityName().equalsIgnoreCase("IDRAG POLAR")) {
					// process the Drag polar query

					CADDBQuery cdqL = cdQs[caddbQindex];
					logger.info("caddbQindex = " + caddbQindex + " cdQs[i]" + cdqL);

					// SUBCASE and TRIMID are both needed, because they become the two equality
					// conditions of the new query.
					if (!cdqL.containsCondAttrValue("SUBCASE")) {
						throw new RuntimeException(
								"Error: Cannot not process IDRAG POLAR Query - No SUBCASE Attribute defined on IDRAG POLAR Query Named: "
										+ cdqL.getQueryName());
					}
					subcase = (Integer) cdqL.getCondAttrValue("SUBCASE").get(0);

					// get trim ID
					if (!cdqL.containsCondAttrValue("TRIMID")) {
						throw new RuntimeException(
								"Error: Cannot not process IDRAG POLAR Query - No TRIMID Attribute defined on IDRAG POLAR Query Named: "
										+ cdqL.getQueryName());
					}
					trimID = (Integer) cdqL.getCondAttrValue("TRIMID").get(0);
				}

				// first remove the caddbQuery.array
				String[] cdQPath = Contexts.getMarkedPaths(context, "dnt|caddb|object|CADDBQuery.Array");
				caddbQpath = cdQPath[0];
				for (int i = 0; i < cdQPath.length; i++)
					context.removePath(cdQPath[i]);

				// remove ZAEROOUTFILE
				if (Contexts.hasMarkedValue(context, "dnt|zaero|text|output")) {
					String outFilePath = Contexts.getMarkedPaths(context, "dnt|zaero|text|output")[0];
					context.removePath(outFilePath);
				}

				// remove provider scratch Directory
				if (Contexts.hasMarkedValue(context, "dnt|provider|object|scratchDir")) {
					String outScratcDirPath = Contexts.getMarkedPaths(context, "dnt|provider|object|scratchDir")[0];
					context.removePath(outScratcDirPath);
				}

				// remove provider scratch URL
				if (Contexts.hasMarkedValue(context, "dnt|provider|object|scratchUrl")) {
					String outScratchURLPath = Contexts.getMarkedPaths(context, "dnt|provider|object|scratchUrl")[0];
					context.removePath(outScratchURLPath);
				}
			}

			// Set a new CADDBQuery for IDRAG retreive

			List<String> caddbprj = new ArrayList<String>();
			caddbprj.add("ACID");
			CADDBQuery cdbq = new CADDBQuery("IDRAG   ", caddbprj, "IDRAG_COMPUTATION");
			// If the context had no marked query array, or the entry at caddbQindex is not IDRAG
			// POLAR, subcase is still null here. toString then throws, and the catch rethrows that
			// as RuntimeException.
			cdbq.recond("SUBCASE", "EQ  ", subcase.toString(), "INT ");
			cdbq.resetc("AND", "TRIMID", "EQ  ", trimID.toString(), "INT ");
			caddbqobjs.add(cdbq);

			CADDBQuery[] caddbqa = new CADDBQuery[caddbqobjs.size()];
			caddbqobjs.toArray(caddbqa);

			Contexts.putInValue(context, caddbQpath, caddbqa, "dnt|caddb|object|CADDBQuery.Array");

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		logger.info("drag polar model Context = " + context);
		return context;
	}

	/**
	 * Makes one design input variable per column of the sweep table. Each variable's range is the
	 * column's minimum and maximum, its start value is the midpoint, and its persister is a file
	 * filter that writes the value into the main input file. For a column ranging from 0.7 to 0.9
	 * the variable starts at 0.8.
	 */
	private VarList getIndependentVars(Integer trimID, Context context, Table paramTable) throws ContextException {

		URL mainInpURL = (URL) Contexts.getMarkedValues(context, "dnt|zaero|text|maininput")[0];

		VarList vL = new VarList();
		// create a file filter for each parameter in the sweep table.
		for (int i = 0; i < paramTable.getColumnCount(); i++) {
			// get sweep var
			String varName = paramTable.getColumnName(i);
			// get sweep variable metric info
			logger.info("calling createZaeroSweepDVFilter with varName  = " + varName);
			// The filter may be null, for a column name other than qdp, mach or nz or on any
			// error, and the variable then has no persister.
			FileFilter fFi = createZaeroSweepDVFilter(context, trimID, varName);
			// get upper and lowervalues
			Double[] varlowup = getUpperLowerV(i, paramTable);
			logger.info("lv " + varlowup[0] + " uv " + varlowup[1]);
			Double varinit = varlowup[0] + (varlowup[1] - varlowup[0]) / 2.0;
			Var<Double> varV = new Var<>(varName, varinit, varlowup[0], varlowup[1]);
			varV.setPersister(fFi);
			varV.setType(Variability.Type.INPUT);
			varV.addKind(Variability.Type.DESIGN);
			vL.add(varV);
			logger.info("Independent var  " + varV.getName() + "val = " + varV.getValue());
		}
		return vL;
	}

	/**
	 * Builds a fixed-width file filter that locates one sweep value in the main input, formatted
	 * as %8.3f so 0.8 is written as "   0.800". For qdp it is field 3 of the TRIM record with this
	 * ID. For mach it is field 2 of the MKAEROZ record whose ID is read from the TRIM record. For
	 * nz it is field 4 of the TRIM continuation line found by getTrimFilterInfo. Any other name,
	 * or any exception, makes it return null.
	 */
	private static FileFilter createZaeroSweepDVFilter(Context dragPolarContext, Integer trimID, String sweepVarName) {
		URL trimIDURL = null;
		PatternFilter.FormattedPattern sweepVarP = null;
		int fid = 0;
		int fieldwidth = 8;
		try {
			if (Contexts.hasMarkedValue(dragPolarContext, "dnt|zaero|text|maininput")) {
				trimIDURL = (URL) Contexts.getMarkedValues(dragPolarContext, "dnt|zaero|text|maininput")[0];
			}

			//
			// QDP Filter
			// 1st pattern = TRIMID
			// 2nd pattern = 1st instance of QDP after TRIMID
			if (sweepVarName.equalsIgnoreCase("qdp")) {
				// Fields are counted in 8-character columns, matching fieldwidth.
				fid = 3;
				sweepVarP = new BasicFileFilter.BasicPattern(sweepVarName + "BP", BasicFileFilter.Format.KEYWORD7, "Double", "TRIM ",
						trimID.toString(), fid, fieldwidth, false, true);
			}

			//
			// Mach Filter
			// 1st pattern = TRIMID , then MACH1
			// 2nd pattern = 1st instance of MACHSZ after MACH1
			if (sweepVarName.equalsIgnoreCase("mach") || sweepVarName.equalsIgnoreCase("nz")) {

				/*
				 * TRIM 1 4.000000 2 1 0 2.000000 .000000 MKAEROZ 1 3 1 2 5
				 * 0.800000 .000000
				 */
				// 1st get Mach1 value
				String[] trimFilterInfo = getTrimFilterInfo(trimIDURL, trimID);
				// Both mach and nz need the TRIM record's Mach-set ID in trimFilterInfo[0] and the
				// continuation details, so the file is read once for either name.
				fid = 2;
				if (sweepVarName.equalsIgnoreCase("mach")) {
					sweepVarP = new BasicFileFilter.BasicPattern(sweepVarName + "BP", BasicFileFilter.Format.KEYWORD7, "Double",
							"MKAEROZ ", trimFilterInfo[0], fid, fieldwidth, false, true);
				}
				if (sweepVarName.equalsIgnoreCase("nz")) {
					fid = 4;
					// The separator found on the continuation line chooses the pattern:
					// comma-separated free fields, or 8-character fixed fields, both starting at
					// the line number in trimFilterInfo[1].
					if (trimFilterInfo[2].equals(",")) {
						sweepVarP = new BasicFileFilter.BasicPattern(sweepVarName + "BP", "File", "Double", new Integer(
								trimFilterInfo[1]), fid, trimFilterInfo[2]);
					}
					if (trimFilterInfo[2].equals(" ")) {
						sweepVarP = new BasicFileFilter.BasicPattern(sweepVarName + "BP", "File3", "Double", new Integer(
								trimFilterInfo[1]), fid, fieldwidth);
					}
				}
			}
			// Reached with sweepVarP null for any other variable name; the NullPointerException is
			// caught below and null is returned.
			sweepVarP.setFormatSpecifier("%8.3f");
			logger.info("trimid URL = " + trimIDURL);
			return new BasicFileFilter(sweepVarName + "FF", trimIDURL, sweepVarP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the TRIM record for trimID and returns three strings. Slot 0 is the trimmed third
	 * field. Slot 1 is the line number of the second continuation record after it. Slot 2 is ","
	 * when a continuation record used commas and " " otherwise. A continuation record is a line
	 * starting with the trimmed tenth field of the last record read.
	 */
	private static String[] getTrimFilterInfo(URL trimIDURL, Integer trimID) {
		String[] trimFilterInfo = new String[3];
		trimFilterInfo[2] = " ";
		String record;
		// The pattern matches a TRIM record whose ID field equals trimID, with either free-field
		// commas or fixed fields. The ID must end at a word boundary, so trimID 1 does not match
		// 10.
		String pat = "(^TRIM[\\s+,][\\s+,][\\s,]\\s+(" + trimID.toString() + ")\\b)";
		Pattern trimIDPat = Pattern.compile(pat);
		Integer nlines = 1;
		String[] fields = null;
		Integer fieldLength = 8;

		try {
			LineNumberReader reader = new LineNumberReader(new BufferedReader(new InputStreamReader(
					trimIDURL.openStream())));
			while ((record = reader.readLine()) != null) {
				Matcher matcher = trimIDPat.matcher(record);
				if (matcher.find()) {
					logger.info("Found trim entry record = >" + record + "<");
					if (record.contains(",")) {
						fields = record.split(",");
					} else
						fields = BasicFileFilter.getFields(record, fieldLength);
					trimFilterInfo[0] = fields[2].trim();
					boolean nzContFound = false;
					boolean fContFound = false;
					while (!nzContFound) {
						record = reader.readLine();
						nlines++;
						logger.info("record = " + record + " fields[0]" + fields[0]);
						// fields is replaced by each continuation record's fields, so the marker
						// for the next continuation is taken from the previous continuation line.
						if (record.startsWith(fields[9].trim())) {
							if (record.contains(",")) {
								fields = record.split(",");
								trimFilterInfo[2] = ",";
							} else
								fields = BasicFileFilter.getFields(record, fieldLength);
							if (fContFound) {
								trimFilterInfo[1] = nlines.toString();
								nzContFound = true;
							}
							fContFound = true;
						}
					}

				}
				// Counts every line the outer loop reads, including the TRIM line itself, so line
				// numbers stay in step after the inner loop.
				nlines++;
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return trimFilterInfo;
	}

	/** makes a copy of a URL in a local directory */
	private File[] makeInputLocal(Object[] inputArray, File localDir) throws IOException, ContextNodeException {
		File[] files = new File[inputArray.length];
		URL furl = null;
		String baseName = null;
		File localFile;

		for (int i = 0; i < inputArray.length; i++) {
			// in some cases we will be getting downloadables instead of URLs
			// in which case we should download to localDir and return the File
			if (inputArray[i] instanceof ContextNode) {
				// Context nodes download themselves, so any transfer the node supports is used
				// instead of a plain URL fetch.
				Object cnData = ((ContextNode) inputArray[i]).getData();
				if (cnData instanceof URL) {
					logger.info("cnData instanceof URL = " + cnData);
					baseName = ((URL) cnData).getFile();
					String[] fn = baseName.split("/");
					localFile = new File(localDir + File.separator + fn[fn.length - 1]);
					logger.info("localFile baseName =  " + fn[fn.length - 1]);
					if (!fn[fn.length - 1].equalsIgnoreCase("null")) {
						((ContextNode) inputArray[i]).download(localFile);
						files[i] = localFile;
					}
				}
			}
			if (inputArray[i] instanceof URL) {

				baseName = ((URL) inputArray[i]).getFile();
				String[] fn = baseName.split("/");
				localFile = new File(localDir + File.separator + fn[fn.length - 1]);
				logger.info("localFile baseName =  " + fn[fn.length - 1]);
				if (!fn[fn.length - 1].equalsIgnoreCase("null")) {
					GenericUtil.download((URL) inputArray[i], localFile);
					files[i] = localFile;
				}
			}
			// in some cases we might be getting a String instead of URL
			// so we will need to change that to a URL
			if (inputArray[i] instanceof String && !((String) inputArray[i]).equalsIgnoreCase(":Empty")) {
				// A malformed string throws MalformedURLException, which ends staging for the
				// whole request.
				furl = new URL((String) inputArray[i]);
				baseName = furl.getFile();
				String[] fn = baseName.split("/");
				localFile = new File(localDir + File.separator + fn[fn.length - 1]);
				logger.info("localFile baseName =  " + fn[fn.length - 1]);
				if (!fn[fn.length - 1].equalsIgnoreCase("null")) {
					GenericUtil.download(furl, localFile);
					files[i] = localFile;
				}
			}

		}

		return files;
	}

	/**
	 * Opens a connection with caching turned off, so each call reads the resource again, and
	 * returns its input stream. The caller owns and must close the stream.
	 */
	public InputStream openStream(URL myURL) throws IOException, MalformedURLException, ContextNodeException {
		URLConnection myConnect = myURL.openConnection();
		myConnect.setDoInput(true);
		myConnect.setDoOutput(true);
		myConnect.setUseCaches(false);
		return myConnect.getInputStream();
	}

	/**
	 * Always reports the task as valid.
	 */
	public boolean isValidTask() throws RemoteException, ExertionException {
		return true;
	}

	/**
	 * Separator line used to frame the logged input context.
	 */
	private String stdOutSep() {
        return "========================================================================";
    }

	/**
	 * Returns the minimum and maximum of column i as {lower, upper}. For values 0.9, 0.7, 0.8 that
	 * is {0.7, 0.9}. Row 0 seeds both bounds, so a table with no rows cannot give a range.
	 */
	private Double[] getUpperLowerV(int i, Table dvT) {
		Double fv = dvT.getValueAtAsDouble(0, i);
		Double uv = fv;
		Double lv = fv;
		for (int j = 0; j < dvT.getRowCount(); j++) {
			Double cv = dvT.getValueAtAsDouble(j, i);
			if (cv < lv)
				lv = cv;
			if (cv > uv)
				uv = cv;
		}
		return new Double[] { lv, uv };
	}

	/**
	 * Parses the solver listing into a table of the alpha-sweep block that follows the wing force
	 * heading, then adds constant Mach # and Reynolds # columns. Each line is trimmed before the
	 * comparisons. nalpha comes from the seventh whitespace token of the "number of angles of
	 * attack" line. The Mach and Reynolds values are the fourth and eighth tokens of the Mach
	 * Number line.
	 */
	private Table createClCDTable(File zaerooutfile) throws IOException {

		String WINGFORCE = "*** wing force and moment coefficients with attainable thrust and vortex lift estimates ***";
		String MACHNUMBER = "Mach Number";
		String REYNOLDSNUMBER = "Reynolds Number";
		String ALPHACNCA = "Alpha,deg      Cn       Ca       Cm         dCn      dCa        dCn      dCa        Cn       Ca       Cm       Cl       Cd       Ss";
		String NALPHA = "number of angles of attack           nalpha";
		InputStream iStream = new FileInputStream(zaerooutfile);
		LineNumberReader reader = new LineNumberReader(new BufferedReader(new InputStreamReader(iStream)));
		String[] machRey = null;
		String record;
		Integer nalpha = 0;
		Table clcdTable = new Table();
		boolean foundWingForce = false;
		while ((record = reader.readLine()) != null) {
			record = record.trim();
			if (record.startsWith(NALPHA)) {
				String[] fields = record.split("\\s+");
				nalpha = new Integer(fields[6]);
			}
			// The Mach line and column header only count after the heading is seen, so earlier
			// lines that start the same way are ignored.
			if (record.equalsIgnoreCase(WINGFORCE))
				foundWingForce = true;
			if (foundWingForce) {
				if (record.startsWith(MACHNUMBER))
					machRey = record.split("\\s+");
				if (record.startsWith(ALPHACNCA)) {
					String[] colNames = record.split("\\s+");
					clcdTable.setColumnIdentifiers(colNames);
					// Skips the one line between the column header and the data rows.
					reader.readLine();
					// Reads nalpha whitespace-delimited records into the table, so nalpha must
					// have been found before the header line.
					TableUtils.TableWithDelimAndNumRecords(reader, "\\s+", nalpha, clcdTable, 0, 13);
				}
			}
		}
		reader.close();

		List<String> machCol = new ArrayList<String>();
		List<String> reyCol = new ArrayList<String>();

		// The Mach and Reynolds text is repeated once per alpha row, so every row has its flight
		// condition, as getDragPolarTable expects.
		for (int i = 0; i < nalpha; i++) {
			machCol.add(machRey[3]);
			reyCol.add(machRey[7]);
		}
		clcdTable.addColumn("Mach #", machCol);
		clcdTable.addColumn("Reynolds #", reyCol);
		return clcdTable;
	}

	/**
	 * Runs the run-script lines through GenericUtil.runShellScript as zaeroExecution.sh in the
	 * scratch directory. A nonzero status raises a RemoteException that points to the log URL. On
	 * success it publishes URLs for the output file, the log and the script copy, and, when the
	 * output file exists, its lift/drag table and a drag polar PNG.
	 */
	private Context executeZaeroViaScript(Context context, File scratchDir,
			Vector<String> scriptInputRecords, File mainInput) throws Exception {

		logger.info(" \n \n >>>>>>>>>>>>>> Executing Zaero via script: \n" + context);
		// Store the shell command in a local variable
		Vector<String> shCmd = new Vector<String>();
		shCmd.addElement(getProperty("provider.zaero.shellcmd", "bash"));

		File scriptFile = new File(scratchDir, "zaeroExecution.sh");
		// The output name is the input name up to its first dot plus .out, so wing.v2.inp expects
		// wing.out.
		String zaerooutfileName = mainInput.getName().split("\\.")[0] + ".out";
		logger.info("OutFileName=>" + zaerooutfileName + "<");

		File zaerooutfile = new File(scratchDir, zaerooutfileName);

		// The log and script names are derived from the script name: zaeroExecution.shLog.txt and
		// zaeroExecution.sh.script.
		File zaerooutlogfile = new File(scratchDir, scriptFile.getName() + "Log.txt");

		File zaerooutscriptfile = new File(scratchDir, scriptFile.getName() + ".script");

		// Run the zaero execution shell script
		int exitStatus = GenericUtil.runShellScript(scriptFile, scriptInputRecords, zaerooutlogfile, 0L, false, false,
				true);

		logger.info("\nfinished executing script via systemCall...exitValue = " + exitStatus);

		// Reaching this throw skips publishing; the outputs stay in the scratch directory only.
		if (exitStatus != 0) {
			throw new RemoteException("*** error: command exited with non-zero status:\n\t" + "check log file at "
					+ getScratchURL(zaerooutlogfile) + "\n\t" + "scratchDir = " + scratchDir + "\n\t"
					+ "exitValue = " + exitStatus);
		}

		// Export the ZaeroOutputMainFile, Log, and Script
		updateContext(context, "out/value/ZAERO/OUTPUT/OUTFILE", "dnt|zaero|text|output",
				getScratchURL(new File(zaerooutfile.getAbsolutePath())));
		// The log and script URLs are published without checking that the files exist.
		updateContext(context, "out/value/ZAERO/OUTPUT/LOG", "dnt|zaero|text|outputlog",
				getScratchURL(new File(zaerooutlogfile.getAbsolutePath())));
		updateContext(context, "out/value/ZAERO/OUTPUT/RUNSCRIPT", "dnt|zaero|text|outputrunscript",
				getScratchURL(new File(zaerooutscriptfile.getAbsolutePath())));

		// Absence of the output file is not an error; the TABLE and DRAGPOLAR PLOT entries are
		// just not updated.
		if (zaerooutfile.exists()) {
			Table clcdTable = createClCDTable(zaerooutfile);

			updateContext(context, "out/value/ZAERO/OUTPUT/TABLE", "dnt|zaero|tableobj|output", clcdTable);
			logger.info("outputTable = " + clcdTable.describe());
			File dppngf = new File(scratchDir, "zaeroDragPolar.png");
			TableUtils.writeXYPlotToFile(clcdTable, "Cd", "Cl", dppngf);

			URL dppURL = getScratchURL(dppngf);
			updateContext(context, "out/value/ZAERO/OUTPUT/DRAGPOLAR PLOT", "dnt|zaero|png|outputdragpolar", dppURL);
			logger.info("PNG File " + dppngf);
		}
		logger.info(" \n \n >>>>>>>>>>>>>> Method executeZaero Complete - Returning context: " + context);
		return context;

	}

	/**
	 * Cuts the absolute path at its first dot anywhere, directories included:
	 * "/scr/run.1/wing.inp" gives "/scr/run.out".
	 */
	private String createOutFileName(File mainInput) {
		String inFileName = mainInput.getAbsolutePath();
		String[] fn = inFileName.split("\\.", 2);
		return fn[0] + ".out";
	}

	/** updateContext */

	private Context updateContext(Context context, String outPath, String outDataType, Object outObject)
	{
		// When outObject is null nothing is stored. When the data type is already marked
		// somewhere, the first marked path replaces outPath, so repeated calls overwrite one entry
		// instead of adding another. Context errors are logged and the context is returned
		// unchanged.
		logger.info("Adding Data Type to Context " + outDataType);
		if (outObject != null)
			try {
				if (Contexts.hasMarkedValue(context, outDataType)) {
					outPath = Contexts.getMarkedPaths(context, outDataType)[0];
				}
				logger.info("Adding Object to Context " + outObject + " to Path: " + outPath + " with dataType: "
						+ outDataType);
				Contexts.putInValue(context, outPath, outObject, outDataType);
			} catch (ContextException e) {
				logger.warning(e.toString());
				e.printStackTrace();
			}

		return context;

	}

	/**
	 * Always stores the URL of astrosOutFileName, as a scratch file, at the OUTFILE path marked
	 * dnt|zaero|text|output. Then, when outObject is not null, it stores it at outPath or at the
	 * first path already marked with outDataType. Unlike the four-argument form, this put does not
	 * pass outDataType. Any exception is logged and the context is returned as far as it got.
	 */
	private Context updateContext(Context context, String astrosOutFileName, List<String> assignDBInfo,
			File scratchDir, String outPath, String outDataType, Object outObject) {

		try {
			Contexts.putInValue(context, "out/value/ZAERO/OUTPUT/OUTFILE",
					getScratchURL(new File(astrosOutFileName)), "dnt|zaero|text|output");

			if (outObject != null) {
				logger.info("Adding Data Type to Context " + outDataType);
				if (Contexts.hasMarkedValue(context, outDataType)) {
					outPath = Contexts.getMarkedPaths(context, outDataType)[0];
				}
				// This put passes no data type, so the value carries no data-type mark of its own.
				Contexts.putInValue(context, outPath, outObject);
			}
		} catch (Exception e) {
			logger.warning(e.toString());
			e.printStackTrace();
		}

		return context;

	}

}
