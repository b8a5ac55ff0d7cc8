/* Stand-in for SORCER's object table filter, which no registry serves: it holds the row and column. */
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class ObjectTableFilter extends Filter {

	private final Object row;
	private final String column;

	public ObjectTableFilter(Object row, String column) {
		this.row = row;
		this.column = column;
	}

}
