/* Stand-in for SORCER's variability types, which no registry serves. */
package sorcer.vfe;

public interface Variability {

	enum Type {
		INPUT, DESIGN
	}

}
