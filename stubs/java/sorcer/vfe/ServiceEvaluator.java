/* Stand-in for SORCER's service evaluator, which no registry serves: it holds its name and arguments. */
package sorcer.vfe;

import java.io.Serializable;

import sorcer.vfe.util.VarList;

public class ServiceEvaluator<T> implements Serializable {

	private String name;
	private final VarList args = new VarList();

	public void setName(String name) {
		this.name = name;
	}

	public void addArgs(VarList vars) {
		args.addAll(vars);
	}

}
