/*
 * Checks how ZAERO solver output is parsed and plotted. Small readers built from string lines feed
 * the block parsers BulkData, EigenValueData and Configuration directly. The other tests share one
 * ZaeroOutput, parsed once from the sample ha144d.out, whose plots go into a temporary folder that
 * lasts for the whole class. The flutter test checks that each URL list holds exactly one entry,
 * so that check holds only while no other test draws those plots.
 */
package engineering.provider.zaero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sorcer.vfe.util.Table;

public class ZaeroOutputTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This field is shared by all tests. JUnit 4 fixes no order for the tests, so a test must not
     * depend on what another test has added to it.
     */
    static ZaeroOutput out;
    static File scratchDir;

    @BeforeClass
    public static void parse() throws IOException {
        scratchDir = tmp.getRoot();
        // The relative path resolves against the working directory, so the tests must run from the
        // directory that contains modules/.
        out = new ZaeroOutput(new File("modules/engineering/apps/zaero/requestor/data/ha144d.out"), scratchDir);
    }

    /**
     * The trailing newline makes the last line end the way a line of a file does.
     */
    private static LineNumberReader reader(String... lines) {
        return new LineNumberReader(new StringReader(String.join("\n", lines) + "\n"));
    }

    @Test
    public void getFieldsSplitsCommasUntrimmedAndFixedFieldsTrimmedDroppingAShortTail() {
        // Comma-separated fields are kept as written, spaces included, as in " 1 ". Fixed fields
        // are 8 characters wide and are trimmed: "TRIM    " and "1       " fill two fields, and
        // the 2-character tail "10" is dropped.
        assertEquals(Arrays.asList("TRIM", " 1 ", "10"), ZaeroOutput.getFields("TRIM, 1 ,10"));
        assertEquals(Arrays.asList("TRIM", "1"), ZaeroOutput.getFields("TRIM    1       10"));
    }

    @Test
    public void bulkDataReadsCardsWithoutContinuationUpToEndData() throws IOException {
        // The line ending in ENDDATA stops the read, so the TRIMVAR card after it is not read. The
        // TRIM card's "+T2" continuation is joined to its first line, which is why IZZ is "300.0"
        // and CONT2C stays null.
        BulkData bulkData = new BulkData(reader(
                "TRIMVAR 5       FLAP    -10.0   10.0    NONE            SYM     0.0             ",
                "TRIM    2       10      900.0   0       0       0.0     0.0     0.0     +T2     ",
                "+T2     1.0     1000.0  100.0   0.0     200.0   0.0     0.0     300.0           ",
                "    7 -      ENDDATA",
                "TRIMVAR 6       AIL     -10.0   10.0    NONE            SYM     0.0     "));
        Table trimVars = bulkData.getTrimVarTable();
        assertEquals(1, trimVars.getRowCount());
        assertEquals("FLAP", trimVars.getValue(0, "LABEL"));
        assertNull(trimVars.getValue(0, "CONT1C"));
        Table trim = bulkData.getTrimTable();
        assertEquals(1, trim.getRowCount());
        assertEquals("300.0", trim.getValue(0, "IZZ"));
        assertNull(trim.getValue(0, "CONT2C"));
    }

    @Test
    public void eigenValuesAreReadUnderEitherHeaderLayout() throws IOException {
        String roots = "NUMBER OF ROOTS FOUND ................     1";
        String title = "R E A L   E I G E N V A L U E S";
        String row = "        1         1   1.0E+03   3.2E+01   5.0E+00   1.0E+00   1.0E+03";
        // The two readers differ only in the extra ACTUALMODESUSED header line, and both must
        // yield the same single row. The EIGENVALUE cell is kept as the text "1.0E+03".
        EigenValueData plain = new EigenValueData(reader(roots, title, EigenValueData.MODEEXTRACTION,
                EigenValueData.NOORDER, row));
        EigenValueData actual = new EigenValueData(reader(roots, title, EigenValueData.ACTUALMODESUSED,
                EigenValueData.MODEEXTRACTION, EigenValueData.NOORDER, row));
        for (EigenValueData eigen : Arrays.asList(plain, actual)) {
            assertEquals(1, eigen.getEigenValueTable().getRowCount());
            assertEquals("1.0E+03", eigen.getEigenValueTable().getValue(0, "EIGENVALUE"));
        }
    }

    @Test
    public void readsTheMachLineWithASpacedReducedFrequency() throws IOException {
        // The reduced-frequency label contains spaces and parentheses. The solution number 220 is
        // read into mkaerozIDMK.
        Configuration config = new Configuration(reader(
                "MACH NUMBER =  0.3500   SOLUTION = 220   REDUCED FREQ (K) = 0.159",
                "REFC=     1.0000E+01   REFB=     4.0000E+01   REFS=     4.0000E+02   MOMENT CENTER(X,Y,Z)=  1.5000E+01  0.0000E+00  0.0000E+00"));
        assertEquals(0.35, config.getMachNum(), 0.0);
        assertEquals(220, (int) config.mkaerozIDMK);
        assertEquals(0.159, config.reducedFreq, 0.0);
    }

    @Test
    public void parsesTheBulkDataAndTheTrimSubcase() {
        TrimData trim = out.trimResults.get("1");
        assertEquals("1", trim.trimID);
        assertEquals(0.9, trim.getConfig().getMachNum(), 0.0);
        assertEquals(1200.0, trim.getConfig().getQdp(), 0.0);

        Table derivatives = trim.getStabilityDerivatives().stabDerivTable;
        assertEquals(2, derivatives.getRowCount());
        // The first stability-derivative row carries no TYPE; the second is SYM.
        assertNull(derivatives.getValue(0, "TYPE"));
        assertEquals("SYM", derivatives.getValue(1, "TYPE"));
        assertEquals("4.50E+00", derivatives.getValue(0, "RIGID LIFT COEFFICIENT"));

        Table dofs = trim.getTrimVariable().trimDOFTable;
        // Column 0 holds the row labels. Both the DOF table and the variable table repeat the
        // subcase's MACH, MOMENT CX and ZCG as text on each row.
        assertEquals(Arrays.asList("USER INPUT:", "COMPUTED:"), dofs.getColumn(0));
        assertEquals("NZ", dofs.getValue(0, "LABEL"));
        assertEquals(Arrays.asList("0.9", "15.0", "0.0"), Arrays.asList(dofs.getValue(0, "MACH"),
                dofs.getValue(0, "MOMENT CX"), dofs.getValue(0, "ZCG")));
        Table vars = trim.getTrimVariable().trimVarTable;
        assertEquals(Arrays.asList("ALPHA", "ELEV"), vars.getColumn("LABEL"));
        assertEquals(Arrays.asList("0.9", "15.0", "0.0"), Arrays.asList(vars.getValue(1, "MACH"),
                vars.getValue(1, "MOMENT CX"), vars.getValue(1, "ZCG")));

        Table forces = trim.forceAndMoments.trimForceMomentsTable;
        assertEquals(3, forces.getRowCount());
        assertEquals("4.5000E-01", forces.getValue(1, "FLEXIBLE"));

        assertEquals("SYM", out.bulkData.getAesurfzTable().getValue(0, "TYPE"));
        assertEquals("4.5", out.bulkData.getTrimVarTable().getValue(0, "DCL"));
        Table trimCards = out.bulkData.getTrimTable();
        assertEquals("1.0", trimCards.getValue(0, "NZ"));
        // IDVARI maps each variable id to its text, here "FREE" for ids 1 and 3.
        assertEquals(Map.of("1", "FREE", "3", "FREE"), trimCards.getValue(0, "IDVARI"));
    }

    @Test
    public void drawsTheFlutterPlotsOfTheFlutterSubcase() throws Exception {
        // Subcase 2 of the sample is the flutter case: two roots and two sets of mode
        // velocity-damping data.
        assertEquals(2, (int) out.eigenResults.get("2").getNRoots());
        assertEquals(2, out.flutterResults.get("2").getModeVelDampData().size());
        JFreeChart vg = out.writeVGPlotToFile("2");
        JFreeChart vomega = out.writeVOmegaPlotToFile("2");
        JFreeChart rootLocus = out.writeRootLocusPlotToFile("2");
        for (List<?> urls : Arrays.asList(out.getVGpngURL(), out.getVOmegapngURL(), out.getRootLocuspngURL())) {
            assertEquals(1, urls.size());
            assertTrue(new File(((java.net.URL) urls.get(0)).toURI()).length() > 0);
        }
        // The first series of the V-g plot holds four points.
        assertEquals(4, vg.getXYPlot().getDataset().getItemCount(0));
        out.writeAllFlutterPlotsToSingleFile(vg, vomega, rootLocus, "2");
        assertTrue(new File(scratchDir, "vgVomegaRootLocusDiagramSubcase_2.png").length() > 0);
    }

    @Test
    public void drawsADialForEachTrimVariable() throws IOException {
        // Each dial file is named by the trim variable label and the subcase. ALPHA and ELEV are
        // the labels asserted in the trim test.
        out.writeTrimVarsPlotToFile("1");
        assertTrue(new File(scratchDir, "ALPHA_1.png").length() > 0);
        assertTrue(new File(scratchDir, "ELEV_1.png").length() > 0);
    }

    @Test
    public void getsTheMassOfTheGridPointWeightBlock() throws Exception {
        // Passing the subcase "1" and passing null give the same mass for the sample. A
        // ZaeroOutput that has read nothing throws instead.
        assertEquals(20.0, out.getMass("1"), 0.0);
        assertEquals(20.0, out.getMass(null), 0.0);
        try {
            new ZaeroOutput().getMass(null);
            fail("no grid point weight block was read");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("problem getting mass"));
        }
    }

    @Test
    public void readsTheTrimOptimizationHistory() {
        // The initial maximum constraint is absent (null). The final objective and constraint are
        // taken at the last iteration, number 2.
        OptiObjectiveAndMaxConstraint opti = out.optiObjMxCon;
        assertEquals(1.687852, opti.objInitial, 1e-9);
        assertNull(opti.maxConInitial);
        assertEquals(1.201, opti.getObjFinal(), 1e-9);
        assertEquals(-0.1, opti.getMaxConFinal(), 1e-9);
        assertEquals(2, (int) opti.lastIterNum);
    }

}
