package engineering.provider.zaero;

import engineering.utils.Log;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sorcer.vfe.util.Table;

/*
 * Reads the trim degree of freedom and trim variable tables. The "USER INPUT:" and "COMPUTED:" rows are
 * collected, each extended with the mach, dynamic pressure, moment center and CG of the case.
 */
class TrimVariable implements Serializable
{
    private static final Logger logger = Log.getEngineeringProviderLog();

    public final static String numTrimDOF = "NUMBER OF TRIM DEGREES OF FREEDOM =";
    public final static String numTrimVar = "NUMBER OF TRIM VARIABLES =";

    // markers of the rows to collect
    public final static String userInput= "USER INPUT:";
    public final static String computed= "COMPUTED:";

    public final static String modalCoordinates = "M O D A L   C O O R D I N A T E S   S O L U T I O N   O F ";
    public final static String summaryOfTotalAeroForces = "S U M M A R Y   O F   T O T A L   A E R O D Y N A M I C   F O R C E S";

    // CG stated on the number of trim degrees of freedom line
    Double xcg;
    Double ycg;
    Double zcg;

    // number of trim degrees of freedom and trim variables
    Integer ntDof;
    Integer ntVar;

    Table trimDOFTable;
    Table trimVarTable;

    // expected to parse through both trim table in the constructor
    TrimVariable(LineNumberReader reader, BulkData bulkData, Configuration config) throws IOException
    {

        // values associated with the configuration.
        Double machNum = config.getMachNum();
        Double qdp = config.getQdp();
        Double momentCX = config.getMomentCenterX();
        Double momentCY = config.getMomentCenterY();
        Double momentCZ = config.getMomentCenterZ();

        List<String> trimDOFColNames =  Arrays.asList("COMPUTED OR USER INPUT", "IDVAR", "LABEL", "SYMMETRY FLAG",
                "FLEXIBLE", "RIGID", "UNITS", "LOWER LIMIT", "UPPER LIMIT", "SATISFIED?", "FLAG",
                "MACH", "QDP", "MOMENT CX", "MOMENT CY", "MOMENT CZ",
                "XCG", "YCG", "ZCG");

        trimDOFTable = new Table(trimDOFColNames, 0);

        List<String> trimVarColNames =  Arrays.asList("COMPUTED OR USER INPUT", "LABEL", "SYMMETRY FLAG",
                "FLEXIBLE 1", "FLEXIBLE 2", "UNITS",
                "RIGID 1", "UNITS", "RIGID 2", "UNITS",
                "MACH", "QDP", "MOMENT CX", "MOMENT CY", "MOMENT CZ",
                "XCG", "YCG", "ZCG");

        trimVarTable = new Table(trimVarColNames, 0);

        // pattern of the line holding the number of trim degrees of freedom and the CG.
        Pattern ntdofPat = Pattern.compile("(NUMBER OF TRIM DEGREES OF FREEDOM =\\s+)(\\w{1,10})(\\s+XCG =\\s+)(\\w.*\\w{4}E.*\\w{1,3})(\\s+YCG =\\s+)(\\w.*\\w{4}E.*\\w{1,3})(\\s+ZCG =\\s+)(\\w.*\\w{4}E.*\\w{1,3})");

        // fixed width columns of the rows of both tables
        Pattern trimDOFPat = Pattern.compile("(.{15})(.{10})(.{13})(.{13})(.{9})(.{11})(.{14})(.{11})(.{9})(.{11})(.{9})");
        // The widths add up to 123 characters; shorter rows fail the same way.
        Pattern trimVarPat = Pattern.compile("(.{12})(.{9})(.{12})(.{14})(.{15})(.{14})(.{10})(.{13})(.{14})(.{10})");

        boolean readblock = true;

        // parse through the trim block to collect the tables.
        while(readblock)
        {

            // the regex does not work with surrounding white space
            String record = reader.readLine().trim();

            // this should be the initial line in the block,
            if(record.startsWith(numTrimDOF))
            {
                // line like:
                // NUMBER OF TRIM DEGREES OF FREEDOM =       2         XCG =  3.5399200E+00    YCG =  0.0000000E+00    ZCG =  0.0000000E+00

                Matcher matcher = ntdofPat.matcher(record);
                // If the line does not fit the pattern, group throws IllegalStateException and the
                // constructor fails.
                matcher.find();

                // Only the DOF count is stored; the number of trim variables is never parsed.
                ntDof = new Integer(matcher.group(2).trim());
                xcg =  new Double(matcher.group(4).trim());
                ycg=  new Double(matcher.group(6).trim());
                zcg=  new Double(matcher.group(8).trim());

                // skip table headers, look for USER INPUT and COMPUTED lines.

                boolean readDofBlock = true;

                while(readDofBlock) {
                    // The record is not trimmed here, because the fixed width columns count
                    // leading spaces.
                    record = reader.readLine();

                    // The table's header lines are skipped; only rows with these markers become
                    // table rows.
                    if (record.contains(userInput) || record.contains(computed))
                    {
                        // build out the row from the matcher.
                        Matcher trimDOFMat = trimDOFPat.matcher(record);
                        trimDOFMat.find();

                        List<String> rowi = new ArrayList<>();
                        rowi.add(trimDOFMat.group(1).trim());
                        rowi.add(trimDOFMat.group(2).trim());
                        rowi.add(trimDOFMat.group(3).trim());
                        rowi.add(trimDOFMat.group(4).trim());
                        rowi.add(trimDOFMat.group(5).trim());
                        rowi.add(trimDOFMat.group(6).trim());
                        rowi.add(trimDOFMat.group(7).trim());
                        rowi.add(trimDOFMat.group(8).trim());
                        rowi.add(trimDOFMat.group(9).trim());
                        rowi.add(trimDOFMat.group(10).trim());
                        rowi.add(trimDOFMat.group(11).trim());

                        // configuration values added to every row
                        rowi.add(machNum.toString());
                        rowi.add(qdp.toString());
                        rowi.add(momentCX.toString());
                        rowi.add(momentCY.toString());
                        rowi.add(momentCZ.toString());
                        // The CG comes from the DOF header line, so trim variable rows need that
                        // line to have been read first, or toString on a null CG throws.
                        rowi.add(xcg.toString());
                        rowi.add(ycg.toString());
                        rowi.add(zcg.toString());

                        trimDOFTable.addRow(rowi);
                    }
                    // The trim variables line ends the DOF loop, and the record is left in place
                    // so the check below starts the variable block on the same line.
                    if(record.contains(numTrimVar))
                    {
                        // the trim variable block begins, the DOF table is complete.
                        readDofBlock = false;

                        logger.info(trimDOFTable.describe());
                    }
                }
            }
            // get NTVAR, should appear after the DOF block
            if(record.trim().startsWith(numTrimVar))
            {
                boolean readVarBlock = true;

                // the block ends at the first blank line after a row has been found
                boolean foundRow = false;

                while(readVarBlock) {
                    record = reader.readLine();

                    if (record.contains(userInput) || record.contains(computed))
                    {
                        foundRow = true;

                        // build out the row from the matcher.
                        Matcher trimVarMat = trimVarPat.matcher(record);
                        trimVarMat.find();

                        List<String> rowi = new ArrayList<>();
                        rowi.add(trimVarMat.group(1).trim());
                        rowi.add(trimVarMat.group(2).trim());
                        rowi.add(trimVarMat.group(3).trim());
                        rowi.add(trimVarMat.group(4).trim());
                        rowi.add(trimVarMat.group(5).trim());
                        rowi.add(trimVarMat.group(6).trim());
                        rowi.add(trimVarMat.group(7).trim());
                        rowi.add(trimVarMat.group(8).trim());
                        rowi.add(trimVarMat.group(9).trim());
                        rowi.add(trimVarMat.group(10).trim());

                        // configuration values added to every row
                        rowi.add(machNum.toString());
                        rowi.add(qdp.toString());
                        rowi.add(momentCX.toString());
                        rowi.add(momentCY.toString());
                        rowi.add(momentCZ.toString());
                        rowi.add(xcg.toString());
                        rowi.add(ycg.toString());
                        rowi.add(zcg.toString());

                        trimVarTable.addRow(rowi);
                    }

                    // Blank lines before the first row are skipped; the first blank line after a
                    // row ends both loops and the constructor.
                    if(record.trim().equals("") && foundRow)
                    {
                        // reached the end of the block
                        readVarBlock = false;
                        readblock = false;
                        logger.info(trimVarTable.describe());
                    }
                }
            }
        }
    }
}
