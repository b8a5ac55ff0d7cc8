/* Stand-in for SORCER's array filter, which no registry serves: it holds the element index. */
package sorcer.vfe.filter;

import sorcer.vfe.Filter;

public class ArrayFilter extends Filter {

	private final int index;

	public ArrayFilter(int index) {
		this.index = index;
	}

}
