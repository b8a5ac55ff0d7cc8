/* Stand-in for SORCER's task, which no registry serves: a named request holding its context. */
package sorcer.service;

import java.io.Serializable;

import sorcer.vfe.ServiceEvaluator;

public class Task implements Serializable {

	private final String name;
	private final Context context;
	private final ServiceEvaluator<Object> evaluator = new ServiceEvaluator<Object>();

	public Task(String name, Context context) {
		this.name = name;
		this.context = context;
		context.exertion = this;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public ServiceEvaluator<?> getEvaluator() {
		return evaluator;
	}

}
