/*
 * Reads the real eigenvalue table of a listing into a seven-column Table. The constructor scans
 * lines and takes the root count from the NUMBER OF ROOTS FOUND line. At the R E A L E I G E N V A
 * L U E S header, it skips header lines according to which of two layouts follows, then hands the
 * reader to TableUtils with that count. The count must be seen before the header; otherwise nroots
 * stays 0.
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

class EigenValueData implements Serializable {

    Table eigenValueTable = null;

    Integer nroots;

    private static final Logger logger = Log.getEngineeringProviderLog();

    public static final String REALEIGENVALUES = "R E A L   E I G E N V A L U E S";
    public static final String MODEEXTRACTIONEIGENVALE = "MODE    EXTRACTION      EIGENVALUE            RADIANS             CYCLES            GENERALIZED";
    public static final String NOORDER = "    NO.       ORDER                                                                       MASS              STIFFNESS";
    public static final String ACTUALMODESUSED = "(ACTUAL MODES USED IN THE DYNAMIC ANALYSIS)";
    public static final String MODEEXTRACTION = "MODE    EXTRACTION      EIGENVALUE            RADIANS             CYCLES            GENERALIZED         GENERALIZED";
    public static final String NUMBEROFROOTSFOUND = "NUMBER OF ROOTS FOUND ................";

    EigenValueData(LineNumberReader reader) throws IOException {

        List<String> eigenValueColNames = Arrays.asList("MODE #", "EXTRACTION ORDER", "EIGENVALUE", "RADIANS", "CYCLES", "GENERALIZED MASS", "GENERALIZED STIFFNESS");

        eigenValueTable = new Table(eigenValueColNames, 0);

        boolean readblock = true;

        nroots = 0;

        while (readblock) {
            String record = reader.readLine().trim();

            if (record.contains(NUMBEROFROOTSFOUND)) {

                // The trimmed line splits into NUMBER, OF, ROOTS, FOUND, the dot leader and the
                // count, so index 5 holds the count, for example 12.
                String[] fields = record.split("\\s+");
                nroots = new Integer(fields[5].trim());

                logger.info("Eigen Number of Roots Found = " + nroots);

            }

            if(record.contains(REALEIGENVALUES)) {
                String record1 = reader.readLine();

                // When the ACTUAL MODES USED line follows the header, two more header lines come
                // before the data. When the column heading line follows instead, only one more
                // line is skipped. If neither follows, that line is consumed and scanning
                // continues.
                if(record1.contains(ACTUALMODESUSED)) {
                    readblock = false;
                    // skip the two header lines
                    reader.readLine();
                    reader.readLine();

                    eigenValueTable = TableUtils.TableWithDelimAndNumRecords(reader,"\\s+",nroots,eigenValueTable,0,6);
                }

                if(record1.contains(MODEEXTRACTIONEIGENVALE)) {

                    readblock = false;
                    reader.readLine();

                    eigenValueTable = TableUtils.TableWithDelimAndNumRecords(reader,"\\s+",nroots,eigenValueTable,0,6);

                }

            }
        }

        logger.info("EigenValue Table: " + eigenValueTable.describe());

    }

    public Table getEigenValueTable() {
        return eigenValueTable;
    }

    public Integer getNRoots() {
        return nroots;
    }

}
