/* Stand-in for SORCER's parametric model, which no registry serves: its strategy of evaluation. */
package sorcer.core.context.model.var;

import java.io.Serializable;

import sorcer.service.Signature;

public class ParametricModel {

	public static class Strategy implements Serializable {

		private final Signature modelBuilder;
		private final Object[] settings;

		public Strategy(Signature modelBuilder, Object... settings) {
			this.modelBuilder = modelBuilder;
			this.settings = settings;
		}

		public Signature getModelBuilder() {
			return modelBuilder;
		}

	}

}
