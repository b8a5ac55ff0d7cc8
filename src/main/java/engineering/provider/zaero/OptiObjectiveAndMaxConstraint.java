package engineering.provider.zaero;

import engineering.utils.Log;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/*
 * Reads the optimization history table: the INITIAL record followed by one record per iteration,
 * ending at a line of dashes. Collects the objective and max constraint histories and their final values.
 */
class OptiObjectiveAndMaxConstraint implements Serializable
{

    private static final Logger logger = Log.getEngineeringProviderLog();

    public final static String initial = "INITIAL";

    // values of the initial solution
    Double objInitial;
    Double maxConInitial;

    // values for final iteration, after optimization.
    Integer lastIterNum;
    Double objFinal;
    Double maxConFinal;

    List<Double> objHistory;
    List<Double> maxConHistory;

    Integer iteri;

    Double obji, maxConi;

    OptiObjectiveAndMaxConstraint(LineNumberReader reader) throws IOException {
        objHistory = new ArrayList<>();
        maxConHistory = new ArrayList<>();

        objInitial = null;
        maxConInitial = null;

        objFinal = null;
        maxConFinal = null;

        lastIterNum = null;

        obji = null;
        maxConi = null;
        iteri = null;

        boolean readblock = true;
        boolean initialFound = false;

        while(readblock)
        {
            // drop the white space around the record.
            String record = reader.readLine().trim();

            String [] fields = record.split("\\s+");

            // at a row/record for the initial value of the objective and con
            if(record.trim().startsWith(initial))
            {
                // INITIAL         0.1687852E+01      N/A           0.0000000E+00
                // the objective is the second field
                objInitial = new Double(fields[1].trim());

                // N/A is kept as a null entry so both histories stay the same length and
                // index-aligned.
                if(fields[2].equals("N/A"))
                {
                    maxConInitial = null;
                }
                else
                {
                    maxConInitial = new Double(fields[2].trim());
                }
                // build the histories.
                objHistory.add(objInitial);
                maxConHistory.add(maxConInitial);

                // setup iterator initial records as initial.
                iteri = 0;
                obji = objInitial;
                maxConi = maxConInitial;

                initialFound = true;
            }

            // search for the initial solution before looking for the other iteration records.
            // also avoid the page number lines.
            else if(initialFound && !(record.contains("PAGE")) && fields.length > 1)
            {
                //1    N20   0.1435842E+01      N/A          -0.2251731E+00
                iteri = new Integer(fields[0]);
                // Field 1 is skipped; the objective sits in field 2 and the max constraint in
                // field 4, as in the sample row.
                obji = new Double(fields[2].trim());

                // add the objective value to the history of objective values
                objHistory.add(obji);

                if(fields[4].equals("N/A"))
                {
                    maxConi = null;
                }
                else
                {
                    maxConi = new Double(fields[4].trim());
                }

                maxConHistory.add(maxConi);
            }

            // at the end of the table, so that we don't get the max con value for another table.
            else if( initialFound && record.trim().startsWith("-------"))
            {
                // The final values are those of the last row read; with no iteration rows they
                // equal the initial values and iteration 0.
                lastIterNum = iteri;
                objFinal = obji;
                maxConFinal = maxConi;
                readblock = false;
            }
        }
    }
    public Double getObjFinal()
    {
        return objFinal;
    }

    public Double getMaxConFinal()
    {
        return maxConFinal;
    }
}
