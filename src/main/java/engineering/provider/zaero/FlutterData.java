/*
 * Collects flutter results into a map from point identifier to a seven-column table of frequency,
 * velocity, damping and eigenvalue columns. The constructor counts CONFIGURATION lines. At each
 * POINT line it skips two lines, and if the third starts with the KFREQ heading, TableUtils reads
 * rows until a PAGE line. Scanning stops at a POINT line once the configuration count equals the
 * nroots argument.
 */
package engineering.provider.zaero;

import engineering.utils.Log;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import sorcer.vfe.util.Table;
import sorcer.vfe.util.TableUtils;

class FlutterData implements Serializable {

    Map<String,Table> modeVelDampData = new HashMap<>();

    Integer nPoint;

    String configuration;
    String xySymmetry;
    String xzSymmetry;

    Double machNum;
    Double rhoRatio;
    String flutMethod;


    private static final Logger logger = Log.getEngineeringProviderLog();

//    Read Flutter Data
    public static final String CONFIGURATION = "CONFIGURATION";
    public static final String POINT = "POINT";
    public static final String KFREQ = "KFREQ        ";

    FlutterData(LineNumberReader reader, Integer nroots) throws IOException {

        List<String> flutterColNames = Arrays.asList("KFREQ", "1./KFREQ", "VELOCITY", "DAMPING", "FREQUENCY", "REAL PART OF EIGENVALUE", "IMAGINARY PART OF EIGENVALUE");

        // This local count, not the nPoint field, drives the stop test below.
        Integer nPoint = 0;

        boolean readblock = true;
        while (readblock) {
            String record = reader.readLine().trim();

            if(record.startsWith(CONFIGURATION)) {

                nPoint++;

                if(nPoint<1) {
                    String[] fields = record.split("=");

                    configuration = fields[0];
                    xySymmetry = fields[1];
                    xzSymmetry = fields[2];

                }

            }

            if(record.startsWith(POINT)) {

                String[] fields = record.split("=");

                // The key is the raw text after the first "=", up to the next one and untrimmed,
                // so a repeated key replaces the earlier table.
                String pointID = fields[1];

                if(nPoint<1) {
                    machNum = new Double(fields[1]);
                    rhoRatio = new Double(fields[2]);
                    flutMethod = fields[3];
                }

                //Read until KFREQ
                reader.readLine();
                reader.readLine();
                String record2 = reader.readLine().trim();
                if(record2.startsWith(KFREQ)) {

                    // Read until PAGE to make table for point
                    Table flutterTable = new Table(flutterColNames, 0);

                    flutterTable = TableUtils.TableWithDelimAndEndRecord(reader,"\\s+","PAGE",flutterTable,0,6);

                    logger.info(flutterTable.describe());

                    logger.info("loading pointID into modeVelDampDAta " + pointID);

                    modeVelDampData.put(pointID, flutterTable);

                }

                // Both counts are compared as decimal text. With nroots 3, for example, the scan
                // ends after handling the first POINT line that follows the third CONFIGURATION
                // line; only POINT lines can end it.
                if(nPoint.toString().equals(nroots.toString())) {
                    readblock = false;
                }

            }


        }


    }

    public Map<String,Table> getModeVelDampData () {

        return modeVelDampData;

    }

}
