/* Stand-in for SORCER's object field filter, which no registry serves: it holds the field name. */
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class ObjectFieldFilter extends Filter {

	private final String fieldName;

	public ObjectFieldFilter(String fieldName) {
		this.fieldName = fieldName;
	}

}
