/* Stand-in for SORCER's pattern filter, which no registry serves: its pattern holds what it is given. */
package sorcer.vfe.filter;

import java.io.Serializable;

import sorcer.vfe.Filter;

public class PatternFilter extends Filter {

	public static class FormattedPattern implements Serializable {

		protected final String name;
		protected final Object[] settings;
		protected String formatSpecifier;

		protected FormattedPattern(String name, Object... settings) {
			this.name = name;
			this.settings = settings;
		}

		public void setFormatSpecifier(String formatSpecifier) {
			this.formatSpecifier = formatSpecifier;
		}

	}

}
