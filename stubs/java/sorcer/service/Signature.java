/* Stand-in for SORCER's signature, which no registry serves: a static method of a class with its arguments. */
package sorcer.service;

import java.io.Serializable;

public class Signature implements Serializable {

	private final String selector;
	private final Class<?> serviceType;
	private final Class<?>[] argTypes;
	private final Object[] args;

	public Signature(String selector, Class<?> serviceType, Class<?>[] argTypes, Object[] args) {
		this.selector = selector;
		this.serviceType = serviceType;
		this.argTypes = argTypes;
		this.args = args;
	}

	/** calls the static method with the arguments */
	public Object build() throws Exception {
		return serviceType.getMethod(selector, argTypes).invoke(null, args);
	}

}
