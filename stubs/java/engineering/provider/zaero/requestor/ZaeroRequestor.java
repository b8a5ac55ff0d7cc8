/*
 * Stand-in for the SORCER service starter and requestor, which no registry serves. It starts the
 * ZAERO provider as the starter would, sends it one request, a task holding a context, and prints
 * the returned context.
 *
 *   ZaeroRequestor <settings> <main deck> [<input> ...] [IDRAG <subcase> <trim id> <altitudes> <machs> <nzs>]
 *
 * The lists are comma separated; IDRAG asks for the induced drag polar over them.
 */
package engineering.provider.zaero.requestor;

import engineering.provider.caddb.CADDBQuery;
import engineering.provider.zaero.ZaeroProviderImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import sorcer.core.context.Contexts;
import sorcer.service.Context;
import sorcer.service.Task;

public class ZaeroRequestor {

	public static void main(String[] args) throws Exception {
		List<String> words = Arrays.asList(args);
		int idrag = words.indexOf("IDRAG");
		List<String> files = words.subList(1, idrag < 0 ? args.length : idrag);
		CADDBQuery[] queries = idrag < 0 ? null : new CADDBQuery[] { inducedDragPolarQuery(args[idrag + 1],
				args[idrag + 2], args[idrag + 3], args[idrag + 4], args[idrag + 5]) };
		System.out.println(request(args[0], files, queries));
	}

	/** starts the provider with the settings and sends it the files, and the queries if any */
	public static Context request(String settings, List<String> files, CADDBQuery[] queries) throws Exception {
		ZaeroProviderImpl provider = new ZaeroProviderImpl(new String[] { settings }, impl -> true);
		Context context = new Context();
		Contexts.putInValue(context, "in/value/ZAERO/INPUT/MAIN", new File(files.get(0)).toURI().toURL(),
				"dnt|zaero|text|maininput");
		for (String file : files.subList(1, files.size())) {
			Contexts.putInValue(context, "in/value/ZAERO/INPUT/" + new File(file).getName(),
					new File(file).toURI().toURL(), "dnt|zaero|text|input");
		}
		if (queries != null)
			Contexts.putInValue(context, "in/value/CADDB/QUERIES", queries, "dnt|caddb|object|CADDBQuery.Array");
		new Task("zaero", context);
		return provider.executeZaero(context);
	}

	/** an IDRAG POLAR query over the comma-separated altitudes, Mach numbers and load factors */
	public static CADDBQuery inducedDragPolarQuery(String subcase, String trimID, String altitudes, String machs,
			String nzs) {
		CADDBQuery query = new CADDBQuery("IDRAG POLAR", Arrays.asList("CDI", "CLT"), "INDUCED_DRAG_POLAR");
		query.recond("SUBCASE", "EQ  ", subcase, "INT ");
		query.resetc("AND", "TRIMID", "EQ  ", trimID, "INT ");
		String[][] sweeps = { { "ALTITUDE", altitudes }, { "MACH", machs }, { "NZ", nzs } };
		for (String[] sweep : sweeps) {
			for (String value : sweep[1].split(","))
				query.resetc("OR", sweep[0], "EQ  ", value, "REAL");
		}
		return query;
	}

}
