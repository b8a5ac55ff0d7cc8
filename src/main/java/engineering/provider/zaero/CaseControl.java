/*
 * Consumes the case control section of a listing: the constructor reads and discards lines until
 * one contains "BEGIN BULK", leaving the reader on the line after it. The constructor stores
 * nothing, so the maps and nSubCases keep their empty and zero starting values unless other code
 * fills them. The getters return these same map objects, untyped.
 */
package engineering.provider.zaero;

import engineering.utils.Log;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

class CaseControl implements Serializable{

    private static final Logger logger = Log.getEngineeringProviderLog();

    // Case Control Data
    public static final String SUBCASE = "SUBCASE";
    public static final String LABEL = "LABEL";
    public static final String AESYMXZ = "AESYMXZ";
    public static final String SPC = "SPC";
    public static final String TRIM = "TRIM";
    public static final String SUPORT1 = "SUPORT1";
    public static final String MPC = "MPC";
    public static final String BEGINBULK = "BEGIN BULK";

    public Integer nSubCases = 0;
    public Map<Integer, String> aesymx = new HashMap<Integer, String>();
    public Map<Integer, String> spc = new HashMap<Integer, String>();
    public Map<Integer, String> mpc = new HashMap<Integer, String>();
    public Map<Integer, String> trim = new HashMap<Integer, String>();
    public Map<Integer, String> suport1 = new HashMap<Integer, String>();
    public Map<Integer, String> label = new HashMap<Integer, String>();

    CaseControl(LineNumberReader reader) throws IOException {

        boolean readblock = true;
        // Precondition: the stream must contain BEGIN BULK. The test is a substring match, so a
        // line holding it among other text also ends the loop.
        while (readblock) {
            String record = reader.readLine().trim();
            if (record.trim().contains(BEGINBULK)) {
                readblock = false;
            }
        }
    }

    public Map getTRIM () {
        return this.trim;
    }

    public Map getLABEL () {
        return this.label;
    }

    public Map getAESYMXZ () {
        return this.aesymx;
    }

    public Map getSPC () {
        return this.spc;
    }

    public Map getSUPORT1 () {
        return this.suport1;
    }

    public Map getMPC () {
        return this.mpc;
    }

}
