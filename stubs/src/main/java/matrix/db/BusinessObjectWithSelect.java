// Stand-in for the host platform: the selected values of one object.
package matrix.db;

import java.util.HashMap;

import matrix.util.StringList;

public class BusinessObjectWithSelect extends HashMap<String, Object> {
	public String getSelectData(String select) {
		Object value = get(select);
		return value instanceof StringList list ? String.join(",", list) : (String) value;
	}
}
