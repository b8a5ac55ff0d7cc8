/*
 * Stand-in for SORCER's parametric context, which no registry serves. evaluate() runs the rows of
 * the parametric table one after another, each by the model (a list of output variables) that the
 * strategy's signature builds; the out table holds the parametric columns, then the outputs.
 */
package sorcer.core.context.model.explore;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sorcer.core.context.model.var.ParametricModel;
import sorcer.service.Context;
import sorcer.util.Sorcer;
import sorcer.vfe.Var;
import sorcer.vfe.util.Table;
import sorcer.vfe.util.VarList;

public class ParametricContext extends Context {

	private final Table parametricTable;
	private final ParametricModel.Strategy strategy;
	private Table outTable;

	public ParametricContext(Table parametricTable, ParametricModel.Strategy strategy) {
		this.parametricTable = parametricTable;
		this.strategy = strategy;
	}

	@SuppressWarnings("unchecked")
	public ParametricContext evaluate() throws Exception {
		for (int i = 0; i < parametricTable.getRowCount(); i++) {
			VarList model = (VarList) strategy.getModelBuilder().build();
			if (outTable == null) {
				List<String> columnNames = new ArrayList<String>();
				for (int c = 0; c < parametricTable.getColumnCount(); c++)
					columnNames.add(parametricTable.getColumnName(c));
				for (Var<?> output : model)
					columnNames.add(output.getName());
				outTable = new Table(columnNames, 0);
			}
			List<Object> row = new ArrayList<Object>(parametricTable.getDataVector().get(i));
			for (Var<?> output : model)
				row.add(output.getValue());
			outTable.addRow(row);
		}
		saveOutTable();
		return this;
	}

	public Table getOutTable() {
		return outTable;
	}

	/** writes the out table to a file and returns its URL, null before evaluation */
	public URL saveOutTable() throws IOException {
		if (outTable == null)
			return null;
		File file = File.createTempFile("parametricOutTable", ".txt");
		Files.writeString(file.toPath(), outTable.describe());
		outTable.setOutputURL(Sorcer.getScratchURL(file));
		return outTable.getOutputURL();
	}

}
