// Stand-in for the host platform: prints selectables of an admin object (a type, a person) from the data file.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import org.json.JSONArray;
import org.json.JSONObject;

public class MQLCommand {
	public static List<String> print(Context context, String adminKind, String name, String... selects) throws MatrixException {
		return context.store(data -> {
			JSONObject admin = data.getJSONObject("admin").getJSONObject(adminKind).optJSONObject(name);
			if (admin == null) {
				throw new MatrixException(adminKind + " '" + name + "' does not exist");
			}
			List<String> values = new ArrayList<>();
			for (String select : selects) {
				Object value = admin.opt(select);
				if (value instanceof JSONArray array) {
					array.forEach(element -> values.add(element.toString()));
				} else if (value != null) {
					values.add(value.toString());
				}
			}
			return values;
		});
	}
}
