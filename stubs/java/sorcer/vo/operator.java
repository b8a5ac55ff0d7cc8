/*
 * Stand-in for SORCER's variable-oriented operators, which no registry serves: the strategies
 * hold the model's signature and their settings.
 */
package sorcer.vo;

import sorcer.core.context.model.var.ParametricModel;
import sorcer.service.Signature;
import sorcer.vfe.Modeling;

public class operator {

	public static ParametricModel.Strategy par(Signature modelBuilder, Object... settings) {
		return new ParametricModel.Strategy(modelBuilder, settings);
	}

	public static ParametricModel.Strategy seq(Signature modelBuilder, Object... settings) {
		return new ParametricModel.Strategy(modelBuilder, settings);
	}

	public static Integer queue(int size) {
		return size;
	}

	public static Object[] pool(Modeling.ParType type, int size, float loadFactor) {
		return new Object[] { type, size, loadFactor };
	}

}
