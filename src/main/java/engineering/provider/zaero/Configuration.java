/*
 * Extracts run parameters from the configuration section of a listing by scanning lines until the
 * reference geometry line that starts with "REFC=". Each trimmed line is tested against every
 * header prefix in turn. A match pulls values out by splitting on "=", ":" or whitespace, or by a
 * regular expression, and stores them in package-visible fields. Fields whose lines never appear
 * stay null, and the getters return them as they are, so ForceAndMoments depends on the mach,
 * dynamic pressure and REFC lines having been seen.
 */
package engineering.provider.zaero;

import engineering.utils.Log;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Configuration implements Serializable{

    private  static final Logger logger = Log.getEngineeringProviderLog();

    /**
     * Prefixes are compared against trimmed lines with startsWith, so their inner and trailing
     * spaces must match the listing exactly.
     */
    public static final String titleEqual = "TITLE   =";
    public static final String subTitleEqual = "SUBTITLE=";
    public static final String labelEqual = "LABEL   =";

    public static final String refcEqual = "REFC=     ";

    public static final String machEqual = "MACH NUMBER =  ";
    public static final String dynamicPressureEqual = "DYNAMIC PRESSURE= ";

    public static final String determinedTrimSystem = "D E T E R M I N E D   T R I M   S Y S T E M";
    public static final String overdeterminedTrimSystem = "O V E R - D E T E R M I N E D   T R I M   S Y S T E M   W I T H   M I N I M I Z A T I O N";

    public static final String objectFuncEqual = "O B J E C T I V E   F U N C T I O N  =";
    public static final String constraintFuncEqual = "C O N S T R A I N T   F U N C T I O N  =";

    public static final String trimTypeEqual = "TRIM TYPE = ";
    public static final String trimDOFare = "TRIM DEGREES OF FREEDOM ARE:";

    public static final String longitudinalStab = "LONGITUDINAL (OR ASYMMETRIC) AERODYNAMIC STABILITY DERIVATIVES OF BOTH SIDES OF THE AIRCRAFT AT MACH=";
    public static final String lateralStab = "LATERAL AERODYNAMIC STABILITY DERIVATIVES OF BOTH SIDES OF THE AIRCRAFT AT MACH=";
    public static final String userDefinedStab = "USER DEFINED AERODYNAMIC STABILITY DERIVATIVES AT MACH=";

    // Configurations Parameters
    String title;
    String subTitle;
    String label;
    Integer mkaerozIDMK;
    Double reducedFreq;

    String trimType;
    Integer numberOfTrimDOF;
    String[] trimDOF;

    // Conditions
    Boolean isDeterminedTrimSystem;
    Integer objectiveFuncID;
    Integer constraintFuncID;

    // Parameters
    Double refC;
    Double refB;
    Double refS;
    Double momentCenterX;
    Double momentCenterY;
    Double momentCenterZ;

    // Flight Condition
    Double machNum;
    Double qdp;


    //Constructor
    Configuration(LineNumberReader reader) throws IOException {

        boolean readblock = true;
        boolean isLongitud = false;

        while(readblock) {

            String record = reader.readLine().trim();

            if(record.trim().startsWith(titleEqual)) {

                // Only the text between the first and second "=" is kept, so a title that contains
                // "=" is cut at that point.
                String[] fields = record.split("=");
                title = fields[1].trim();
                logger.info("TITLE   =" + title);

            }

            if(record.trim().startsWith(subTitleEqual)) {

                String[] fields = record.split("=");
                subTitle = fields[1].trim();

                logger.info("SUBTITLE=" + subTitle);

            }

            if(record.trim().startsWith(labelEqual)) {

                String[] fields = record.split("=");
                label = fields[1].trim();

                logger.info("LABEL   =" + label);

            }

            if(record.trim().startsWith(machEqual)) {

                // parsing for mach, MKAEROZ id and reduced frequency k, e.g.
                // MACH NUMBER =  0.3500   SOLUTION = 220   REDUCED FREQ (K) = 0.159

                Pattern pattern = Pattern.compile("([MACH NUMBER =\\s+]\\d\\.\\d{4})([\\w\\s\\W]{1,100}=\\s+(\\d{1,5}))([\\w\\s\\W]{1,100}=\\s*(\\d{1,2}\\.\\d{1,3}))");

                Matcher matcher = pattern.matcher(record);

                // The result of find is not checked, so a line that starts with the prefix but
                // does not match makes the group calls throw IllegalStateException.
                matcher.find();

                machNum = new Double(matcher.group(1).trim());
                mkaerozIDMK = new Integer(matcher.group(3).trim());
                reducedFreq = new Double(matcher.group(5).trim());

                logger.info("mach = " + machNum + " IDMK = " + mkaerozIDMK
                        + " K = " + reducedFreq);

            }

            if(record.trim().startsWith(dynamicPressureEqual)) {

                // Splitting on whitespace turns "DYNAMIC PRESSURE= 1.25" into DYNAMIC, PRESSURE=
                // and 1.25, so index 2 holds the value.
                String[] fields = record.split("\\s+");
                qdp = new Double(fields[2].trim());
                logger.info("qdp = " + qdp);
            }

            if(record.trim().startsWith(determinedTrimSystem)) {

                isDeterminedTrimSystem = true;
            }

            //O V E R - D E T E R M I N E D   T R I M   S Y S T E M   W I T H   M I N I M I Z A T I O N
            if(record.trim().startsWith(overdeterminedTrimSystem)) {

                isDeterminedTrimSystem = false;
                // The function IDs sit on the following line, which is read here and replaces
                // record, so the remaining checks in this pass test that line instead of the
                // header.
                record = reader.readLine();

                // Group 2 is the objective function ID, and group 4 is the digits after the next
                // "=", the constraint function ID.
                Pattern pattern = Pattern.compile("(O B J E C T I V E   F U N C T I O N  =\\s+(\\d{1,5}))([\\w\\s\\W]{1,100}=\\s+(\\d{1,5}))");

                Matcher matcher = pattern.matcher(record);

                matcher.find();

                objectiveFuncID = new Integer(matcher.group(2).trim());
                constraintFuncID = new Integer(matcher.group(4).trim());

                logger.info("objFuncID =  " + objectiveFuncID +
                        " constFuncID = " + constraintFuncID);

            }

            if(record.trim().startsWith(trimTypeEqual)) {

                // Group 2 is the text between "TRIM TYPE =" and a period, trimmed to give the type
                // name, and group 5 is the DOF count after a later "=". Because .* is greedy, the
                // last period that still leaves a later "=" number closes the type name.
                Pattern pattern = Pattern.compile("(TRIM TYPE =)(.*)(\\.)([\\w\\s\\W]{1,100}=\\s+(\\d{1,5}))");

                Matcher matcher = pattern.matcher(record);
                matcher.find();

                trimType = matcher.group(2).trim();
                numberOfTrimDOF = new Integer(matcher.group(5).trim());

                logger.info("TrimType =  " + trimType +
                        " NumberOfTrimDOF = " + numberOfTrimDOF);

            }

            if(record.trim().startsWith(trimDOFare)) {

                String[] fields = record.split(":");
                // Takes the text after the first colon and splits it on whitespace; the names are
                // only logged here.
                String[] dofr =  fields[1].trim().split("\\s+");

                logger.info("trim dof are: " + Arrays.asList(dofr));

            }

            if(record.trim().startsWith(refcEqual)) {

                // Tokens are read by position: 1, 3 and 5 are the REFC, REFB and REFS values that
                // follow their labels, and 8, 9 and 10 are the moment center X, Y and Z. For a
                // line shaped like "REFC= 1.0 REFB= 2.0 REFS= 3.0 MOMENT CENTER= 4 5 6", these
                // indices pick out 1.0, 2.0, 3.0, 4, 5 and 6.
                String[] refcsbmc = record.trim().split("\\s+");

                refC = new Double(refcsbmc[1].trim());
                refB = new Double(refcsbmc[3].trim());
                refS = new Double(refcsbmc[5].trim());
                momentCenterX = new Double(refcsbmc[8].trim());
                momentCenterY = new Double(refcsbmc[9].trim());
                momentCenterZ = new Double(refcsbmc[10].trim());

                // This line ends the scan, so every other header must come before it to be
                // captured.
                readblock = false;

            }
        }

    }

    public Double getRefC() {
        return refC;
    }

    public Double getRefB() {
        return refB;
    }

    public Double getRefS() {
        return refS;
    }

    public Double getMachNum() {
        return machNum;
    }

    public Double getQdp() {
        return qdp;
    }

    public Double getMomentCenterX() {
        return momentCenterX;
    }

    public Double getMomentCenterY() {
        return momentCenterY;
    }

    public Double getMomentCenterZ() {
        return momentCenterZ;
    }



}
