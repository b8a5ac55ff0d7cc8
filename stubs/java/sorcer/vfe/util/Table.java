/*
 * Stand-in for SORCER's table, which no registry serves: a named table model with rows and
 * columns, cells looked up by column name, and the URL where the table was saved.
 */
package sorcer.vfe.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class Table extends DefaultTableModel {

	private String name;
	private String rowIdentifiers;
	private URL outputURL;

	public Table() {
	}

	public Table(List<String> columnNames, int rowCount) {
		super(new Vector<String>(columnNames), rowCount);
	}

	public void setName(String name) {
		this.name = name;
	}

	/** the column that names the rows */
	public void setRowIdentifiers(String columnName) {
		rowIdentifiers = columnName;
	}

	public void addRow(List<?> row) {
		addRow(new Vector<Object>(row));
	}

	public void addColumn(String columnName, List<?> values) {
		super.addColumn(columnName, new Vector<Object>(values));
	}

	@SuppressWarnings("unchecked")
	public void addColumn(String columnName, List<?> values, int index) {
		columnIdentifiers.insertElementAt(columnName, index);
		for (int i = 0; i < getRowCount(); i++)
			dataVector.get(i).insertElementAt(i < values.size() ? values.get(i) : null, index);
		fireTableStructureChanged();
	}

	public Object getValue(int row, String columnName) {
		return getValueAt(row, findColumn(columnName));
	}

	/** the cell as a Double, null when it is empty */
	public Double getValueAtAsDouble(int row, int column) {
		Object value = getValueAt(row, column);
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value == null || value.toString().trim().isEmpty())
			return null;
		return Double.valueOf(value.toString().trim());
	}

	public List<Object> getColumn(String columnName) {
		return getColumn(findColumn(columnName));
	}

	public List<Object> getColumn(int column) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < getRowCount(); i++)
			values.add(getValueAt(i, column));
		return values;
	}

	/** the rows whose cell in the column reads as the value, both trimmed */
	@SuppressWarnings("unchecked")
	public Table getValuesSuchThat(String columnName, Object value) {
		Table rows = new Table(new ArrayList<String>(columnIdentifiers), 0);
		int column = findColumn(columnName);
		for (int i = 0; i < getRowCount(); i++) {
			if (String.valueOf(getValueAt(i, column)).trim().equals(String.valueOf(value).trim()))
				rows.addRow((List<?>) dataVector.get(i));
		}
		return rows;
	}

	public String describe() {
		StringBuilder text = new StringBuilder(name == null ? "Table" : name);
		text.append(" (").append(getRowCount()).append(" rows) ").append(columnIdentifiers).append('\n');
		for (Object row : dataVector)
			text.append(row).append('\n');
		return text.toString();
	}

	public URL getOutputURL() {
		return outputURL;
	}

	public void setOutputURL(URL outputURL) {
		this.outputURL = outputURL;
	}

	@Override
	public String toString() {
		return describe();
	}

}
