/* Stand-in for SORCER, which no registry serves: the delegate a provider is handed at init. */
package sorcer.core.provider;

public class ProviderDelegate {
}
