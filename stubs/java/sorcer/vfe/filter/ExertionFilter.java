/* Stand-in for SORCER's exertion filter, which no registry serves: it holds the exertion and path. */
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class ExertionFilter extends Filter {

	private final String exertionName;
	private final String path;

	public ExertionFilter(String exertionName, String path) {
		this.exertionName = exertionName;
		this.path = path;
	}

}
