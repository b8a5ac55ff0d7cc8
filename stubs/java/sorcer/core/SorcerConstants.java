/* Stand-in for SORCER, which no registry serves: the constants of its providers (none are used). */
package sorcer.core;

public interface SorcerConstants {
}
