/*
 * Stand-in for SORCER's basic file filter, which no registry serves: the filter and its patterns
 * hold what they are given; getFields splits a record into fixed-width fields.
 */
package sorcer.vfe.filter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BasicFileFilter extends FileFilter {

	public enum Format {
		KEYWORD7
	}

	public static class BasicPattern extends PatternFilter.FormattedPattern {

		public BasicPattern(String name, Format format, String type, String keyword, String key, int field,
				int width, boolean flag1, boolean flag2) {
			super(name, format, type, keyword, key, field, width, flag1, flag2);
		}

		public BasicPattern(String name, String format, String type, Integer line, int field, String delimiter) {
			super(name, format, type, line, field, delimiter);
		}

		public BasicPattern(String name, String format, String type, Integer line, int field, int width) {
			super(name, format, type, line, field, width);
		}

	}

	private final URL url;
	private final PatternFilter.FormattedPattern pattern;

	public BasicFileFilter(String name, URL url, PatternFilter.FormattedPattern pattern) {
		this.name = name;
		this.url = url;
		this.pattern = pattern;
	}

	/** the record in fields of the width, the last one the shorter rest, none trimmed */
	public static String[] getFields(String record, int width) {
		List<String> fields = new ArrayList<String>();
		for (int i = 0; i < record.length(); i += width)
			fields.add(record.substring(i, Math.min(i + width, record.length())));
		return fields.toArray(new String[fields.size()]);
	}

}
