/*
 * Builds a table of aerodynamic force and moment coefficients from the summary block of a listing,
 * tagging each row with flight condition values taken from a Configuration. The constructor scans
 * to the COEFFICIENTS heading, then turns each following line into a row until an empty line ends
 * both loops. The Configuration's mach number, dynamic pressure and moment center must be
 * non-null, because each row calls toString on them.
 */
package engineering.provider.zaero;

import engineering.utils.Log;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import sorcer.vfe.util.Table;

class ForceAndMoments implements Serializable {

    private Logger logger = Log.getEngineeringProviderLog();

    public static final String modalCoordinates = "M O D A L   C O O R D I N A T E S   S O L U T I O N   O F ";
    public static final String summaryOfTotalAeroForces = "S U M M A R Y   O F   T O T A L   A E R O D Y N A M I C   F O R C E S";
    public static final String coefficientsEtc = "COEFFICIENTS             FLEXIBLE               RIGID     UNITS";


    Table trimForceMomentsTable;

    ForceAndMoments(LineNumberReader reader, BulkData bulkData, Configuration config) throws IOException {

        Double machNum = config.getMachNum();
        Double qdp = config.getQdp();
        Double momentCX = config.getMomentCenterX();
        Double momentCY = config.getMomentCenterY();
        Double momentCZ = config.getMomentCenterZ();


        List<String> trimFnMColNames = Arrays.asList("COEFFICIENTS", "FLEXIBLE", "RIGID", "UNITS", "MACH", "QDP", "MOMENT CX", "MOMENT CY", "MOMENT CZ");

        trimForceMomentsTable = new Table(trimFnMColNames, 0);

        boolean readblock = true;

        while (readblock) {
            String record = reader.readLine().trim();

            if( record.startsWith(coefficientsEtc) ) {

                boolean readblock1 = true;
                while (readblock1) {

                    record = reader.readLine().trim();

                    // an empty line ends the coefficient block
                    if(record.equals("")) {
                        readblock1 = false;
                        readblock = false;
                    } else {
                        // A line is split at the colon into a name and its values. The value text
                        // starts with whitespace, so splitting it on whitespace yields an empty
                        // first token: " 0.12  0.10  1/RAD" gives "", 0.12, 0.10 and 1/RAD, so
                        // indices 1 to 3 are the flexible value, the rigid value and the units.
                        String[] coefNamesNV = record.split("\\:");

                        String[] coefVals = coefNamesNV[1].split("\\s+"); // Coefficient values

                        List<String> tableRow = new ArrayList<String>();

                        tableRow.add(coefNamesNV[0]);
                        tableRow.add(coefVals[1]);
                        tableRow.add(coefVals[2]);
                        tableRow.add(coefVals[3]);
                        tableRow.add(machNum.toString());
                        tableRow.add(qdp.toString());
                        tableRow.add(momentCX.toString());
                        tableRow.add(momentCY.toString());
                        tableRow.add(momentCZ.toString());


                        trimForceMomentsTable.addRow(tableRow);
                    }


                }

            }

            // Runs on every pass of the outer loop and names COEFFICIENTS as the table's row
            // identifier column.
            trimForceMomentsTable.setRowIdentifiers("COEFFICIENTS");

        }

        logger.info(trimForceMomentsTable.describe());

    }

}
