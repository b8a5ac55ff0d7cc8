/*
 * Stand-in for the ASTROS drag polar model, which is not available here. ASTROS would run each
 * drag polar point; here no analysis runs, so the model names its outputs and gives them no value.
 */
package engineering.provider.astros;

import java.util.Arrays;

import sorcer.service.Context;
import sorcer.vfe.Var;
import sorcer.vfe.util.Table;
import sorcer.vfe.util.VarList;

public class AstrosDragPolarModel {

	public static VarList getParametricModel(Context context, int queryIndex, Integer trimID, Table sweep) {
		return getOptimizationModel(context, queryIndex, trimID, sweep);
	}

	/** the outputs of a drag polar point: CDI, CDI_EMPERICAL, CDI_RIGID, CLT and alphaFree */
	public static VarList getOptimizationModel(Context context, int queryIndex, Integer trimID, Table sweep) {
		VarList outputs = new VarList();
		for (String name : Arrays.asList("CDI", "CDI_EMPERICAL", "CDI_RIGID", "CLT", "alphaFree"))
			outputs.add(new Var<Double>(name, null, null, null));
		return outputs;
	}

}
