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
 * Reads the stability derivative tables of a trim case. The surface type of each row is looked up
 * by its label in the AESURFZ table of the bulk data, so the bulk data has to be parsed first.
 */
class StabilityDerivatives implements Serializable
{
    private static final Logger logger = Log.getEngineeringProviderLog();

    // rows of all stability derivative tables
    Table stabDerivTable;

    // headers marking each kind of derivative table
    public final static String longitudinalStab = "LONGITUDINAL (OR ASYMMETRIC) AERODYNAMIC STABILITY DERIVATIVES OF BOTH SIDES OF THE AIRCRAFT AT MACH=";
    public final static String lateralStab = "LATERAL AERODYNAMIC STABILITY DERIVATIVES OF BOTH SIDES OF THE AIRCRAFT AT MACH=";
    public final static String userDefinedStab = "USER DEFINED AERODYNAMIC STABILITY DERIVATIVES AT MACH=";

    public StabilityDerivatives(LineNumberReader reader, BulkData bulkData, Configuration config) throws IOException
    {
        // configuration data.
        Double machNum = config.getMachNum();
        Double refC = config.getRefC();
        Double refB = config.getRefB();
        Double refS = config.getRefS();
        Double qdp = config.getQdp();
        Double momentCX = config.getMomentCenterX();
        Double momentCY = config.getMomentCenterY();
        Double momentCZ = config.getMomentCenterZ();

        // build a table we know how the fields are laid out.
        List<String> stabDerivColNames =  Arrays.asList("IDVAR", "LABEL",
                "RIGID DRAG COEFFICIENT", "FLEXIBLE DRAG COEFFICIENT",
                "RIGID SIDE FORCE COEFF", "FEXIBLE SIDE FORCE COEFF",
                "RIGID LIFT COEFFICIENT", "FEXIBLE LIFT COEFFICIENT",
                "RIGID ROLL MOMENT COEFF", "FEXIBLE ROLL MOMENT COEFF",
                "RIGID PITCH MOMENT COEFF", "FEXIBLE PITCH MOMENT COEFF",
                "RIGID YAW MOMENT COEFF", "FEXIBLE YAW MOMENT COEFF",
                "LONG LATERAL USER",
                "TYPE", "MACH", "QDP", "REFC", "REFB", "REFS",
                "MOMENT CENT X", "MOMENT CENT Y", "MOMENT CENT Z");

        stabDerivTable = new Table(stabDerivColNames, 0);

        boolean readblock = true;
        // default table kind
        String longLatUser = "LONGITUDINAL";
        while(readblock)
        {

            String record = reader.readLine().trim();

            // The kind set by a header applies to every row after it until the next header, so
            // rows before any header count as LONGITUDINAL.
            if(record.startsWith(longitudinalStab))
            {
                longLatUser = "LONGITUDINAL";
            }
            if(record.startsWith(lateralStab))
            {
                longLatUser = "LATERAL";
            }
            if(record.startsWith(userDefinedStab))
            {
                longLatUser = "USER DEFINED";
            }
            // Records that are not table rows are skipped through the IllegalStateException below.
            try {
                // a table row holds a pipe separated IDVAR column
                Pattern stabDPattern = Pattern.compile("(\\|\\s+\\w{1,10}\\|)");
                Matcher matcher = stabDPattern.matcher(record);
                // When find fails, group throws IllegalStateException, and the catch below treats
                // the record as a non-row.
                matcher.find();
                // throws IllegalStateException when the record is not a table row
                matcher.group(1);

                // get rid of the |s prepended to each column.
                Pattern pipePattern = Pattern.compile("(\\|\\s+)");
                Matcher matcher2 = pipePattern.matcher(record);

                // get rid of first |
                record = matcher2.replaceFirst("");

                // special type column
                String surfaceType = null;

                Table aesurfzT = bulkData.getAesurfzTable();
                // split on "|"
                String stabDvals[] = record.split("\\|");

                // this should return us a table of one element.
                Table aesurfzQ = aesurfzT.getValuesSuchThat("LABEL", stabDvals[1]);

                // A label missing from AESURFZ leaves the TYPE column null.
                if(aesurfzQ.getRowCount() > 0)
                {
                    // we want the 3rd column of the 0th row.
                    surfaceType = (String)aesurfzQ.getValueAt(0, 2);
                }

                // finally put the values into a new record.
                List<String> tableRow= new ArrayList<>();

                // The row fills columns in order, so the split must yield exactly the IDVAR, LABEL
                // and twelve coefficient columns for the appended values to line up.
                for(int i = 0; i < stabDvals.length; i++){
                    tableRow.add(stabDvals[i]);
                }
                tableRow.add(longLatUser);

                // Data not associated with table, but this way the data does not get missed for confs
                tableRow.add(surfaceType);
                // Every configuration value must be non-null, or toString throws
                // NullPointerException.
                tableRow.add(machNum.toString());
                tableRow.add(qdp.toString());
                tableRow.add(refC.toString());
                tableRow.add(refB.toString());
                tableRow.add(refS.toString());

                tableRow.add(momentCX.toString());
                tableRow.add(momentCY.toString());
                tableRow.add(momentCZ.toString());

                stabDerivTable.addRow(tableRow);
            }
            catch(IllegalStateException e) {
                // not a derivative row.
            }
            // Tested after the row parsing, so the trim results line ends the block; without it,
            // readLine at end of input gives a NullPointerException.
            if(record.contains("T R I M   R E S U L T S   O F   T R I M   E X E C U T I V E   C O N T R O L"))
            {
                readblock = false;
            }
        }
        // print the table
        logger.info("STAB DERIV TABLE: " + stabDerivTable.describe());
    }
}
