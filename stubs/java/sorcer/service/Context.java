/*
 * Stand-in for SORCER's service context, which no registry serves: values under paths, in the
 * order they were put, each path with an optional association such as "dnt|zaero|text|maininput".
 */
package sorcer.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Context implements Serializable {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, String> associations = new LinkedHashMap<String, String>();
	Task exertion;

	public Object get(String path) {
		return values.get(path);
	}

	public boolean containsPath(String path) {
		return values.containsKey(path);
	}

	/** puts the value under the path; a null association keeps the path's association */
	public Object putOutValue(String path, Object value, String association) throws ContextException {
		if (association != null)
			associations.put(path, association);
		return values.put(path, value);
	}

	public Object removePath(String path) {
		associations.remove(path);
		return values.remove(path);
	}

	/** the associations by path */
	public Map<String, String> getAssociations() {
		return associations;
	}

	/** the task that holds this context */
	public Task getExertion() {
		return exertion;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			text.append(entry.getKey()).append(" = ")
					.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			if (associations.containsKey(entry.getKey()))
				text.append("  [").append(associations.get(entry.getKey())).append(']');
			text.append('\n');
		}
		return text.toString();
	}

}
