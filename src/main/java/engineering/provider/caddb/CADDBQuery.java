package engineering.provider.caddb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sorcer.vfe.util.Table;

/**
 * A query on a CADDB relation: the entity, the projected attributes and the conditions on
 * attributes, each with its conjunction, operator, value and type word ("INT ", "REAL" or a
 * string type). The result of the query is kept in queryResultTable.
 */
public class CADDBQuery implements Serializable {

	private String entityName;
	private List<String> projection;
	private String queryName;
	/**
	 * Each entry is { conjunction, attribute, operator, value, type }, in the order the conditions
	 * were added.
	 */
	private List<String[]> conditions = new ArrayList<String[]>();

	Table queryResultTable;

	public CADDBQuery(String entityName, List<String> projection, String queryName) {
		this.entityName = entityName;
		this.projection = projection;
		this.queryName = queryName;
	}

	/** the first condition of the query */
	public void recond(String attribute, String operator, String value, String type) {
		// Appends with a null conjunction; conditions added earlier are kept, not cleared.
		resetc(null, attribute, operator, value, type);
	}

	/** a further condition, joined to the ones before by the conjunction */
	public void resetc(String conjunction, String attribute, String operator, String value, String type) {
		conditions.add(new String[] { conjunction, attribute, operator, value, type });
	}

	/** the values of the conditions on the attribute, as Integer for INT, Double for REAL */
	public List<Object> getCondAttrValue(String attribute) {
		List<Object> values = new ArrayList<Object>();
		for (String[] condition : conditions) {
			// The attribute is matched trimmed and without case, but the argument is not trimmed.
			if (condition[1].trim().equalsIgnoreCase(attribute)) {
				String value = condition[3].trim();
				// The type is trimmed, so the padded word "INT " matches INT. A value that does
				// not parse as its type throws NumberFormatException.
				String type = condition[4].trim();
				if (type.equalsIgnoreCase("INT"))
					values.add(Integer.valueOf(value));
				else if (type.equalsIgnoreCase("REAL"))
					values.add(Double.valueOf(value));
				else
					values.add(value);
			}
		}
		// Values come in condition order, with repeats kept; the list is empty when no condition
		// names the attribute.
		return values;
	}

	public boolean containsCondAttrValue(String attribute) {
		return !getCondAttrValue(attribute).isEmpty();
	}

	public String getEntityName() {
		return entityName;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryResultTable(Table queryResultTable) {
		this.queryResultTable = queryResultTable;
	}

}
