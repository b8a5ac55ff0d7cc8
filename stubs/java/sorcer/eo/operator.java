/* Stand-in for SORCER's exertion operators, which no registry serves. */
package sorcer.eo;

import sorcer.service.Signature;

public class operator {

	public static Signature sig(String selector, Class<?> serviceType, Class<?>[] argTypes, Object[] args) {
		return new Signature(selector, serviceType, argTypes, args);
	}

}
