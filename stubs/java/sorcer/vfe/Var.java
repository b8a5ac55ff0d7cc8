/*
 * Stand-in for SORCER's variable, which no registry serves: it holds its name, value, bounds,
 * persister, type and kinds.
 */
package sorcer.vfe;

import java.io.Serializable;
import java.util.EnumSet;

import sorcer.vfe.filter.FileFilter;

/**
 * Keeps a name, value and bounds set once at construction; the persister, type and kinds are
 * stored without getters.
 */
public class Var<T> implements Serializable {

	private final String name;
	private final T value;
	private final T lower;
	private final T upper;
	private FileFilter persister;
	private Variability.Type type;
	private final EnumSet<Variability.Type> kinds = EnumSet.noneOf(Variability.Type.class);

	public Var(String name, T value, T lower, T upper) {
		this.name = name;
		this.value = value;
		this.lower = lower;
		this.upper = upper;
	}

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}

	public void setPersister(FileFilter persister) {
		this.persister = persister;
	}

	public void setType(Variability.Type type) {
		this.type = type;
	}

	public void addKind(Variability.Type kind) {
		kinds.add(kind);
	}

}
