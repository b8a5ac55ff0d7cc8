/* Stand-in for SORCER's filter, which no registry serves: it holds its name and the filters it chains. */
package sorcer.vfe;

import java.io.Serializable;

public class Filter implements Serializable {

	protected String name;
	protected Filter[] filters;

	protected Filter() {
	}

	public Filter(String name, Filter... filters) {
		this.name = name;
		this.filters = filters;
	}

}
