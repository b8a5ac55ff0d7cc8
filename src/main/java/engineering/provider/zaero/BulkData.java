/*
 * Parses the bulk data section of a text listing into three tables, one each for AESURFZ, TRIMVAR
 * and TRIM cards. The constructor first labels the tables. It then reads line by line, strips a
 * leading numbered prefix from each line and routes the line by its starting keyword, stopping
 * after a line that contains ENDDATA. TRIMVAR and TRIM cards can span several lines: when a line
 * splits into ten fields and the tenth is not blank, the next line's fields are appended to the
 * same row. A TRIM card's third line can also start a run of IDVAR pairs, which are gathered into
 * a map. All reading shares the one reader passed in, so the cursor ends just past the ENDDATA
 * line.
 */
package engineering.provider.zaero;

import engineering.utils.Log;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sorcer.vfe.util.Table;

class BulkData implements Serializable {

    private  static final Logger logger = Log.getEngineeringProviderLog();

//    Read Bulk Data Cards
    public static final String aesurfz = "AESURFZ ";
    /**
     * The keyword constants are matched with startsWith, so their trailing spaces matter: "TRIM
     * " with four spaces matches a TRIM card but not a line beginning "TRIMVAR " or "TRIMCON ".
     */
    public static final String trim = "TRIM    ";
    public static final String trimCon = "TRIMCON ";
    public static final String trimFnc = "TRIMFNC";
    public static final String trimObj = "TRIMOBJ ";
    public static final String trimVar = "TRIMVAR ";
    public static final String endData = "ENDDATA";
    /**
     * Matches a leading prefix made of whitespace, a one to five digit number, one whitespace
     * character, a dash and more whitespace; for example "    12 -  AESURFZ ..." becomes "AESURFZ
     * ..." after replaceFirst, and a line without the prefix is left unchanged.
     */
    public static final Pattern bulkDataPattern = Pattern.compile("^\\s+\\d{1,5}\\s-\\s+");

    public Table aesurfzTable = new Table();
    public Table trimVarTable = new Table();
    public Table trimTable = new Table();


    /**
     * Precondition: the reader must reach a line containing ENDDATA, because only that ends the
     * loop. Each keyword test below runs independently on every line, so a line that matches none
     * of them is simply skipped.
     */
    BulkData(LineNumberReader reader) throws IOException {

        createBulkDataTables();

        boolean isNotEndData = true;

        String recordA = "";

        while(isNotEndData) {

            String record = reader.readLine();

            Matcher matcher = bulkDataPattern.matcher(record);

            recordA = matcher.replaceFirst("");


            if (recordA.startsWith(aesurfz)) {

                List<String> fields = ZaeroOutput.getFields(recordA);
                aesurfzTable.addRow(fields);

            }

            if(recordA.startsWith(trimVar)) {

                List<String> fields = ZaeroOutput.getFields(recordA);

                // A line that splits into ten fields with a non-blank field at index 9 carries a
                // continuation mark, so the next line is read and its fields are appended after
                // the first ten, giving one table row for both lines.
                if (fields.size() == 10 && !fields.get(9).trim().equalsIgnoreCase("")) {

                    // continuation field set: the card continues on the next line
                    record = reader.readLine();
                    matcher = bulkDataPattern.matcher(record);
                    recordA = matcher.replaceFirst("");
                    List<String> fields2 = ZaeroOutput.getFields(recordA);
                    fields.addAll(fields2);

                }
                trimVarTable.addRow(fields);
            }

            if(recordA.startsWith(trim)) {

                List<Object> fields = readTrimBDC(recordA,reader );
                trimTable.addRow(fields);
            }

            // The end test looks at the raw line, not the stripped one. After a TRIMVAR
            // continuation, the line tested is the continuation line.
            if(record.contains(endData)) {
                isNotEndData = false;
            }

        }
    }

    /**
     * Reads one TRIM card of up to three ten-field lines, appending each continuation line's
     * fields to the first line's list. If the third line also ends in a non-blank continuation
     * field, the IDVAR pairs that follow are collected by processIDVarCont and added as a single
     * Map element at the end of the row.
     */
    private List<Object> readTrimBDC(String recordA, LineNumberReader reader) throws IOException {

        String record;
        Matcher matcher;

        List<Object> fields = ZaeroOutput.getFields(recordA);

        if (fields.size() == 10 && !((String) fields.get(9)).trim().equalsIgnoreCase("")) {

            record = reader.readLine();
            matcher = bulkDataPattern.matcher(record);
            recordA = matcher.replaceFirst("");
            List<String> fields2 = ZaeroOutput.getFields(recordA);
            fields.addAll(fields2);


            if (fields2.size() == 10 && !fields2.get(9).trim().equalsIgnoreCase("")) {

                record = reader.readLine();
                matcher = bulkDataPattern.matcher(record);
                recordA = matcher.replaceFirst("");
                fields2 = ZaeroOutput.getFields(recordA);
                fields.addAll(fields2);

                if (fields2.size() == 10 && !fields2.get(9).trim().equalsIgnoreCase("")) {

                    Map idvarMap = processIDVarCont(reader);

                    fields.add(idvarMap);
                }
            }


        }


        return fields;
    }

    /*
        param LineNumberReader reader
        return Map<String,String> of IDVAR key value pairs
     */
    private Map<String,String> processIDVarCont(LineNumberReader reader) throws IOException {

        String record;
        Matcher matcher;
        String recordA;
        Map<String,String> idvariMap = new HashMap<String,String>();

        boolean ccard = true;

        while (ccard) {
            //ccard TRIMCONT
            record = reader.readLine();
            matcher = bulkDataPattern.matcher(record);
            recordA = matcher.replaceFirst("");
            List<String> fields2 =  ZaeroOutput.getFields(recordA);

            // Pairs fields as a key at an odd index and its value at the next index, skipping
            // index 0 and, on a ten-field line, index 9. For ten fields, i runs 1, 3, 5, 7, taking
            // keys from fields 1, 3, 5, 7 and values from fields 2, 4, 6, 8. A repeated key keeps
            // the later value.
            for (int i=1; i<fields2.size() - 1; i+=2) {
                idvariMap.put(fields2.get(i),fields2.get(i+1));
            }

            // The run continues only while a line has exactly ten fields and a non-blank tenth
            // field; a shorter line or a blank tenth field ends it, after that line's pairs are
            // stored.
            if (fields2.size() == 10) {
                if(fields2.get(9).trim().equalsIgnoreCase("")) {
                    ccard = false;
                }
            } else{
                ccard = false;
            }

        }

        return idvariMap;

    }

    /**
     * Called first by the constructor, so every row is added to a table that already has its
     * column labels and name.
     */
    private void createBulkDataTables() {

        // AESURFZ
        String[] aesurfZfieldLabels = {
                "AESURFZ",
                "LABEL",
                "TYPE",
                "CID",
                "SETK",
                "SETG",
                "ACTID"
        };

        aesurfzTable.setColumnIdentifiers(aesurfZfieldLabels);
        aesurfzTable.setName("AESURFZ");

        // TRIMVAR
        String[] trimVarfieldLabels = {
                "TRIMVAR",
                "IDVAR",
                "LABEL",
                "LOWER",
                "UPPER",
                "TRIMLINK",
                "DMI",
                "SYM",
                "INITIAL",
                "CONT1",
                "CONT1C",
                "DCD",
                "DCY",
                "DCL",
                "DCR",
                "DCM",
                "DCN"
        };

        trimVarTable.setColumnIdentifiers(trimVarfieldLabels);
        trimVarTable.setName("TRIMVAR");

        // TRIM
        String[] trimfieldLabels = {
                "TRIM",
                "TRIMID",
                "IDMK",
                "QINF",
                "IDOBJ",
                "IDCONS",
                "RHOX",
                "RHOY",
                "RHOZ",
                "CONT1",
                "CONT1C",
                "WTMASS",
                "WEIGHT",
                "IXX",
                "IXY",
                "IYY",
                "IXZ",
                "IYZ",
                "IZZ",
                "CONT2",
                "CONT2C",
                "TRNACC",
                "NX",
                "NY",
                "NZ",
                "PDOT",
                "QDOT",
                "RDOT",
                "LOADSET",
                "CONT3",
                "IDVARI"
        };

        trimTable.setColumnIdentifiers(trimfieldLabels);
        trimTable.setName("TRIM");


    }

    public Table getAesurfzTable() {
        return aesurfzTable;
    }

    public Table getTrimVarTable() {
        return trimVarTable;
    }

    public Table getTrimTable() {
        return trimTable;
    }
}
