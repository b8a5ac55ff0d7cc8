/*
 * Stand-in for SORCER's context utilities, which no registry serves: the values of a context
 * found by the association of their paths. The stand-in keeps no in/out direction of a path.
 */
package sorcer.core.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sorcer.service.Context;
import sorcer.service.ContextException;

public class Contexts {

	public static boolean hasMarkedValue(Context context, String association) throws ContextException {
		return getMarkedPaths(context, association).length > 0;
	}

	/** the paths with the association, in order */
	public static String[] getMarkedPaths(Context context, String association) throws ContextException {
		List<String> paths = new ArrayList<String>();
		for (Map.Entry<String, String> entry : context.getAssociations().entrySet()) {
			if (entry.getValue().equals(association))
				paths.add(entry.getKey());
		}
		return paths.toArray(new String[paths.size()]);
	}

	/** one value for each path with the association, in order; an array value is one element */
	public static Object[] getMarkedValues(Context context, String association) throws ContextException {
		String[] paths = getMarkedPaths(context, association);
		Object[] values = new Object[paths.length];
		for (int i = 0; i < paths.length; i++)
			values[i] = context.get(paths[i]);
		return values;
	}

	public static Object putInValue(Context context, String path, Object value, String association)
			throws ContextException {
		return context.putOutValue(path, value, association);
	}

	public static Object putInValue(Context context, String path, Object value) throws ContextException {
		return context.putOutValue(path, value, null);
	}

	public static Object putOutValue(Context context, String path, Object value, String association)
			throws ContextException {
		return context.putOutValue(path, value, association);
	}

}
