/*
 * Runs ZaeroProviderImpl end to end through ZaeroRequestor.request, which builds a provider from a
 * settings file and sends it a context holding the main deck, any further inputs and any CADDB
 * queries. Settings are the shipped zaero.properties with extra lines appended. Decks and force
 * files are written into a fresh temporary folder for each test. Results are read from the
 * returned context under the OUTPUT and POLAR paths, and URL values are turned into files to check
 * that they exist or are non-empty. The tests cover direct and slurm runs, test mode, a failing
 * solver and the induced drag polar sweep.
 */
package engineering.provider.zaero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import engineering.provider.caddb.CADDBQuery;
import engineering.provider.zaero.requestor.ZaeroRequestor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sorcer.service.Context;
import sorcer.vfe.util.Table;

public class ZaeroProviderImplTest {

	static final String DATA = "modules/engineering/apps/zaero/requestor/data/";
	static final String OUTPUT = "out/value/ZAERO/OUTPUT/";
	static final String POLAR = "out/value/INDUCED_DRAG_POLAR/TABLE";

	/**
	 * A wing force block for three angles of attack at Mach 0.900. Its Cd column 0.010, 0.014 and
	 * 0.022 is what the TABLE result must reproduce.
	 */
	static final List<String> WING_FORCES = Arrays.asList(
			" number of angles of attack           nalpha      3",
			" *** wing force and moment coefficients with attainable thrust and vortex lift estimates ***",
			" Mach Number =  0.900   Reynolds Number =  2.50",
			" Alpha,deg      Cn       Ca       Cm         dCn      dCa        dCn      dCa        Cn       Ca       Cm       Cl       Cd       Ss",
			"               (attainable)",
			"  0.00  0.100  0.001 -0.010  0.0  0.0  0.0  0.0  0.100  0.001 -0.010  0.100  0.010  0.0",
			"  2.00  0.250  0.002 -0.020  0.0  0.0  0.0  0.0  0.250  0.002 -0.020  0.250  0.014  0.0",
			"  4.00  0.400  0.004 -0.030  0.0  0.0  0.0  0.0  0.400  0.004 -0.030  0.400  0.022  0.0");

	/**
	 * A new folder for each test keeps the fixed names ha144d.inp and FRC.BDF from clashing
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the shipped settings, then the given lines, which override them */
	private String settings(String... lines) throws IOException {
		// This path is relative to the working directory, as are DATA and the other sample paths.
		List<String> all = new ArrayList<String>(Files.readAllLines(Paths.get("src/main/resources/zaero.properties")));
		all.addAll(Arrays.asList(lines));
		return Files.write(tmp.newFile().toPath(), all).toString();
	}

	/** the sample deck with a wing force block after it, which the solver stand-in echoes into its output */
	private String deck() throws IOException {
		// The copy keeps the name ha144d.inp. The run test relies on this, expecting ha144d.out as
		// the output name and 'ha144d.inp' in the run script.
		List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(DATA + "ha144d.inp")));
		lines.addAll(WING_FORCES);
		return Files.write(new File(tmp.getRoot(), "ha144d.inp").toPath(), lines).toString();
	}

	private String forceFile() throws IOException {
		// Each card spans two lines joined by the continuation marker *000. The run test expects
		// the marker renumbered to *001 on both lines.
		return Files.write(new File(tmp.getRoot(), "FRC.BDF").toPath(), Arrays.asList(
				"FORCE*               100             101               0     1.000000E+00*000",
				"*000                 0.0             0.0             1.0",
				"MOMENT*              100             101               0     1.000000E+00*000",
				"*000                 0.0             1.0             0.0")).toString();
	}

	private static File file(Object url) throws Exception {
		return new File(((URL) url).toURI());
	}

	private static CADDBQuery idragQuery() {
		// Subcase 1 and trim id 1, with two altitudes, two Mach numbers and two load factors, give
		// 2 × 2 × 2 = 8 sweep rows, with altitude varying slowest.
		return ZaeroRequestor.inducedDragPolarQuery("1", "1", "30000,35000", "0.8,0.9", "0.9,1.0");
	}

	@Test
	public void startsWithTheSettingsAndRefusesASolverCommandThatNamesNoFile() throws Exception {
		// Valid shipped settings must construct without error.
		new ZaeroProviderImpl(new String[] { settings() }, null);
		try {
			// A solver command that names no existing file is rejected when the provider is built,
			// and the message names the path.
			new ZaeroProviderImpl(new String[] { settings("provider.zaero.execommand=/no/zaero") }, null);
			fail("the solver command names no file");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("/no/zaero"));
		}
	}

	@Test
	public void runsTheSolverDirectlyAndRenumbersTheForceFiles() throws Exception {
		Context context = ZaeroRequestor.request(settings(), Arrays.asList(deck(), forceFile()), null);

		// Two load URLs come back: the renumbered force file, and a file whose single line
		// includes it.
		URL[] loads = (URL[]) context.get(OUTPUT + "TRIM_OPTI_LOADS");
		assertEquals(2, loads.length);
		assertEquals("FRC.BDF", file(loads[0]).getName());
		assertEquals(Arrays.asList("include 'FRC.BDF'"), Files.readAllLines(file(loads[1]).toPath()));
		List<String> forces = Files.readAllLines(file(loads[0]).toPath());
		assertTrue(forces.get(0).endsWith("*001") && forces.get(1).startsWith("*001"));
		assertTrue(forces.get(2).endsWith("*001") && forces.get(3).startsWith("*001"));

		File out = file(context.get(OUTPUT + "OUTFILE"));
		assertEquals("ha144d.out", out.getName());
		assertTrue(out.exists());
		assertTrue(file(context.get(OUTPUT + "LOG")).exists());
		assertTrue(Files.readString(file(context.get(OUTPUT + "RUNSCRIPT")).toPath()).contains("zaero 'ha144d.inp'"));

		// TABLE comes from the wing force block appended to the deck: three rows, with every value
		// kept as text, such as Mach "0.900".
		Table clcd = (Table) context.get(OUTPUT + "TABLE");
		assertEquals(3, clcd.getRowCount());
		assertEquals(Arrays.asList("0.010", "0.014", "0.022"), clcd.getColumn("Cd"));
		assertEquals("0.900", clcd.getValue(2, "Mach #"));
		assertTrue(file(context.get(OUTPUT + "DRAGPOLAR PLOT")).length() > 0);

		// without further input files
		context = ZaeroRequestor.request(settings(), Arrays.asList(deck()), null);
		// A run with the main deck alone also yields an output file.
		assertTrue(file(context.get(OUTPUT + "OUTFILE")).exists());
	}

	@Test
	public void runsTheSolverThroughSlurm() throws Exception {
		// Under slurm, a wingDesRun.sh.script sits beside the output, no RUNSCRIPT entry is
		// returned, and the drag polar plot has a fixed name.
		Context context = ZaeroRequestor.request(settings("provider.zaero.executevia=slurm"),
				Arrays.asList(deck(), forceFile()), null);
		File out = file(context.get(OUTPUT + "OUTFILE"));
		assertTrue(out.exists());
		assertTrue(new File(out.getParent(), "wingDesRun.sh.script").exists());
		assertFalse(context.containsPath(OUTPUT + "RUNSCRIPT"));
		assertEquals(3, ((Table) context.get(OUTPUT + "TABLE")).getRowCount());
		assertTrue(file(context.get(OUTPUT + "DRAGPOLAR PLOT")).getName().equals("wingDesDragPolar.png"));
	}

	@Test
	public void testModeReturnsAOneLineForceFileWithoutARun() throws Exception {
		// In test mode a one-line force file comes back, with the deck copied into the same
		// folder. There is no OUTFILE entry, so the solver did not run.
		Context context = ZaeroRequestor.request(settings("provider.zaero.runintestmode=true"),
				Arrays.asList(DATA + "ha144d.inp"), null);
		File force = file(context.get(OUTPUT + "TRIM_OPTI_LOADS"));
		assertEquals(Arrays.asList("FORCE,100,52,0,1.0E5,0.0,0.0,1.0"), Files.readAllLines(force.toPath()));
		assertTrue(new File(force.getParent(), "ha144d.inp").exists());
		assertFalse(context.containsPath(OUTPUT + "OUTFILE"));
	}

	@Test
	public void aFailedRunEndsInARemoteException() throws Exception {
		try {
			// /bin/false exits non-zero, and the provider reports this as a RemoteException that
			// points to the file URL of the execution log.
			ZaeroRequestor.request(settings("provider.zaero.execommand=/bin/false"),
					Arrays.asList(DATA + "ha144d.inp", DATA + "ha144d.f06"), null);
			fail("the solver exited non-zero");
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().contains("check log file at file:/"));
			assertTrue(expected.getMessage().contains("zaeroExecution.shLog.txt"));
		}
	}

	@Test
	public void computesTheInducedDragPolarOverTheSweep() throws Exception {
		// With an IDRAG POLAR query, no solver output is returned. POLAR holds one row per query,
		// named by the query name.
		Context context = ZaeroRequestor.request(settings(), Arrays.asList(DATA + "ha144d.inp", DATA + "ha144d.f06"),
				new CADDBQuery[] { idragQuery() });
		assertFalse(context.containsPath(OUTPUT + "OUTFILE"));
		Table polar = (Table) context.get(POLAR);
		assertEquals(1, polar.getRowCount());
		assertEquals("INDUCED_DRAG_POLAR", polar.getValue(0, "QueryName"));

		Table points = (Table) polar.getValue(0, "DragPolarTable");
		// The 8 rows are the sweep columns followed by the model outputs.
		assertEquals(8, points.getRowCount());
		assertEquals(Arrays.asList("altitude", "mach", "qdp", "nz", "CDI", "CDI_EMPERICAL", "CDI_RIGID", "CLT",
				"alphaFree"), Arrays.asList(points.getColumnName(0), points.getColumnName(1), points.getColumnName(2),
						points.getColumnName(3), points.getColumnName(4), points.getColumnName(5),
						points.getColumnName(6), points.getColumnName(7), points.getColumnName(8)));
		// 35,000 ft: p = 497.96 lb/ft^2, q = 0.7 p M^2
		assertArrayEquals(new Object[] { 35000.0, 0.8, 1.0 },
				new Object[] { points.getValueAt(5, 0), points.getValueAt(5, 1), points.getValueAt(5, 3) });
		// Rows 0 to 3 are at 30,000 ft and rows 4 to 7 at 35,000 ft, so row 5 is 35,000 ft, Mach
		// 0.8, nz 1.0, and its q is 0.7 × 497.96 × 0.64 ≈ 223.09 lb/ft^2.
		assertEquals(0.7 * 497.96 * 0.64, points.getValueAtAsDouble(5, 2), 0.05);
		// The evaluated point table is also written to a file, whose URL the table holds.
		assertTrue(new File(points.getOutputURL().toURI()).exists());

		assertEquals(8, ((Table) polar.getValue(0, "RegularDragPolarTable")).getRowCount());
		Table plots = (Table) polar.getValue(0, "DragPolarPlotsTable");
		// One plot per distinct altitude, in first-seen order.
		assertEquals(Arrays.asList(30000.0, 35000.0), plots.getColumn("altitude"));
		assertTrue(file(plots.getValue(1, "DragPolarPlot")).length() > 0);
	}

	@Test
	public void aQueryArrayWithoutADragPolarGivesNoPolarAndOneWithoutATrimIdFails() throws Exception {
		List<String> files = Arrays.asList(DATA + "ha144d.inp", DATA + "ha144d.f06");
		// The entity is "IDRAG", not "IDRAG POLAR", so no polar is computed and no output file is
		// returned.
		CADDBQuery other = new CADDBQuery("IDRAG", Arrays.asList("ACID"), "OTHER");
		Context context = ZaeroRequestor.request(settings(), files, new CADDBQuery[] { other });
		assertFalse(context.containsPath(POLAR));
		assertFalse(context.containsPath(OUTPUT + "OUTFILE"));

		// This query has a SUBCASE condition but no TRIMID, so the request must fail with a
		// RemoteException.
		CADDBQuery noTrimID = new CADDBQuery("IDRAG POLAR", Arrays.asList("CDI"), "NO_TRIMID");
		noTrimID.recond("SUBCASE", "EQ  ", "1", "INT ");
		try {
			ZaeroRequestor.request(settings(), files, new CADDBQuery[] { noTrimID });
			fail("the drag polar query names no TRIMID");
		} catch (RemoteException expected) {
		}
	}

}
