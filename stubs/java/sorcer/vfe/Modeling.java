/* Stand-in for SORCER's modeling types, which no registry serves. */
package sorcer.vfe;

public interface Modeling {

	enum ParType {
		THREAD
	}

}
