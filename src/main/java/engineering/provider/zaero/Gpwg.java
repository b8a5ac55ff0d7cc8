/*
 * Parses one grid point weight output block from a line reader into six column-named tables: M O,
 * S, mass, I(S), I(Q) and Q. The constructor first creates each table empty. It then reads line by
 * line, and each marker line hands the reader to a TableUtils routine that consumes the rows that
 * follow. Reading stops once the Q table has been read. getXMassX then reads one value from the
 * mass table.
 */
package engineering.provider.zaero;

import engineering.utils.Log;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import sorcer.vfe.util.Table;
import sorcer.vfe.util.TableUtils;

/*
 * Grid point weight generator output: reads the mass tables of the block.
 */
class Gpwg implements Serializable
{
    private static final Logger logger = Log.getEngineeringProviderLog();

    public final static String x = "X";
    public final static String y = "Y";
    public final static String z = "Z";
    /**
     * mO, iS and iQ are found anywhere in a line with contains, while sS and qQ are matched with
     * startsWith, so their leading spaces must line up exactly with the printed column position.
     */
    public final static String mO = "     M O";
    public final static String sS = "                                                                 S";
    public final static String massAxis = "MASS AXIS SYSTEM (S)";
    public final static String iS = "     I(S)";
    public final static String iQ = "     I(Q)";
    public final static String qQ = "                                                                 Q";

    Double[] xMass = new Double[4];
    Double[] yMass = new Double[4];
    Double[] zMass = new Double[4];

    // REFERENCE POINT =
    Integer referencePoint;

    // Mass data table
    Table  massTable;

    // M O table
    Table mOTable;

    // S table
    Table sTable;

    // I(S) table
    Table iSTable;

    // I(Q) table
    Table iQTable;

    // Q matrix
    Table qTable;

    /**
     * Each marker line triggers one TableUtils call that reads the rows following it. Any table
     * whose marker appears after the Q marker stays empty.
     */
    Gpwg(LineNumberReader reader) throws IOException
    {
        // Every table is created empty before reading, so each field is non-null and can be
        // described even if its marker never appears.
        List<String> mOColNames =  Arrays.asList("M0", "M1", "M2", "M3", "M4", "M5");
        mOTable = new Table(mOColNames, 0);

        List<String> sSColNames =  Arrays.asList("S0", "S1", "S2");
        sTable = new Table(sSColNames, 0);

        List<String> massColNames =  Arrays.asList("MASS AXIS SYSTEM (S)", "MASS", "X-C.G.", "Y-C.G.", "Z-C.G.");
        massTable = new Table(massColNames, 0);

        List<String> iSColNames =  Arrays.asList("I(S)0", "I(S)1", "I(S)2");
        iSTable = new Table(iSColNames, 0);

        List<String> iQColNames =  Arrays.asList("I(Q)ii");
        iQTable = new Table(iQColNames, 0);

        List<String> qQColNames = Arrays.asList("Q0", "Q1", "Q2");
        qTable = new Table(qQColNames, 0);

        boolean readblock = true;

        while (readblock) {
            // At end of stream readLine returns null, and the contains call below then throws
            // NullPointerException.
            String record = reader.readLine();

            // Get M O table
            if (record.contains(mO)) {
                mOTable = TableUtils.TableWithRowStartingWithDelim(reader, "*", "\\s+", 6, mOTable, 1, 6);
            }

            // Get S table
            if (record.startsWith(sS)) {
                sTable = TableUtils.TableWithRowStartingWithDelim(reader, "*", "\\s+", 3, sTable, 1, 3);
            }

            // Mass Data Table
            if (record.contains(massAxis)) {
                // Unlike the other tables, this one is read with TableWithDelimAndNumRecords
                // rather than the routine that takes rows starting with "*".
                massTable = TableUtils.TableWithDelimAndNumRecords(reader, "\\s+", 3, massTable, 0, 4);
            }

            // Get I(S) table
            if (record.contains(iS)) {
                iSTable = TableUtils.TableWithRowStartingWithDelim(reader, "*", "\\s+", 3, iSTable, 1, 3);
            }

            // Get I(Q) table
            if (record.contains(iQ)) {
                iQTable = TableUtils.TableWithRowStartingWithDelim(reader, "*", "\\s+", 3, iQTable, 1, 1);
            }

            // Get Q matrix table, the last one of the block
            if (record.startsWith(qQ)) {
                qTable = TableUtils.TableWithRowStartingWithDelim(reader, "*", "\\s+", 3, qTable, 1, 3);
                // The Q table closes the block, so the loop ends here.
                readblock = false;
            }
        }

        logger.info("mO Table: " + mOTable.describe());
        logger.info("s Table: " + sTable.describe());
        logger.info("mass Table: " + massTable.describe());
        logger.info("iS Table: " + iSTable.describe());
        logger.info("iQ Table: " + iQTable.describe());
        logger.info("q Table: " + qTable.describe());
    }

    /**
     * Column 1 is "MASS" in the mass table's column names, so this returns the mass on the first
     * row. The table must hold at least one row.
     */
    public Double getXMassX() {
        return massTable.getValueAtAsDouble(0, 1);
    }
}
