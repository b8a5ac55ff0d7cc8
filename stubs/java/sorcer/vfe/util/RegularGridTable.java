/* Stand-in for SORCER's regular grid table, which no registry serves: rows over three grid axes. */
package sorcer.vfe.util;

import java.util.List;
import java.util.Objects;

public class RegularGridTable extends Table {

	private String[] axes;

	public RegularGridTable(List<String> columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	/** the three axis columns, i slowest, with their numbers of values */
	public void setijkInfo(int ni, String iName, int nj, String jName, int nk, String kName) {
		axes = new String[] { iName, jName, kName };
	}

	/** the row at the three axis values, null when the grid has none */
	public List<?> getValueFor(double i, double j, double k) {
		double[] point = { i, j, k };
		for (int row = 0; row < getRowCount(); row++) {
			int axis = 0;
			while (axis < 3 && Objects.equals(getValueAtAsDouble(row, findColumn(axes[axis])), point[axis]))
				axis++;
			if (axis == 3)
				return dataVector.get(row);
		}
		return null;
	}

}
