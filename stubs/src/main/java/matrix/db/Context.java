// Stand-in for the host platform: a user's session on a small object database, held in memory and loaded from a
// JSON data file; its licence server refuses every product.
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import matrix.util.MatrixException;
import matrix.util.StringList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Context implements AutoCloseable {
	public interface StoreAction<T> {
		T apply(JSONObject data) throws MatrixException;
	}

	private final Path dataFile;
	private final JSONObject data;
	private final String user;

	public Context(Path dataFile, String user) throws MatrixException {
		this.dataFile = dataFile.toAbsolutePath();
		try {
			data = new JSONObject(Files.readString(dataFile));
		} catch (IOException | JSONException e) {
			throw new MatrixException("Cannot read " + dataFile + ": " + e.getMessage());
		}
		this.user = user;
		if (!store(data -> data.getJSONObject("admin").getJSONObject("person").has(user))) {
			throw new MatrixException("Person '" + user + "' does not exist");
		}
	}

	private Context(Context context) {
		dataFile = context.dataFile;
		data = context.data;
		user = context.user;
	}

	public String getUser() {
		return user;
	}

	public String getRole() {
		return person().optString("role");
	}

	public String getTenant() {
		return person().optString("tenant");
	}

	public Locale getLocale() {
		return Locale.forLanguageTag(person().optString("language", "en"));
	}

	private JSONObject person() {
		synchronized (data) {
			return data.getJSONObject("admin").getJSONObject("person").getJSONObject(user);
		}
	}

	public Context getFrameContext(String name) {
		return new Context(this);
	}

	public void close() throws MatrixException {
	}

	// The licence server stand-in: it refuses every product.
	public boolean isLicensed(String product) {
		return false;
	}

	public void save() throws MatrixException {
		try {
			Files.writeString(dataFile, store(data -> data.toString(1)));
		} catch (IOException e) {
			throw new MatrixException("Cannot write " + dataFile + ": " + e.getMessage());
		}
	}

	// Runs an action on the data, one thread at a time.
	public <T> T store(StoreAction<T> action) throws MatrixException {
		synchronized (data) {
			try {
				return action.apply(data);
			} catch (JSONException e) {
				throw new MatrixException(e.getMessage());
			}
		}
	}

	// The key of an object, looked up by id or by physical id.
	public String key(String id) throws MatrixException {
		return store(data -> {
			JSONObject objects = data.getJSONObject("objects");
			if (objects.has(id)) {
				return id;
			}
			for (String key : objects.keySet()) {
				if (objects.getJSONObject(key).optString("physicalid").equals(id)) {
					return key;
				}
			}
			throw new MatrixException("Business object '" + id + "' does not exist");
		});
	}

	public JSONObject object(String id) throws MatrixException {
		return store(data -> data.getJSONObject("objects").getJSONObject(key(id)));
	}

	// A selectable of an object: a JSON array as a StringList, a string as a String, a missing key as "".
	public Object value(String id, String select) throws MatrixException {
		return store(data -> {
			Object value = select.equals("id") ? key(id) : object(id).opt(select);
			if (value instanceof JSONArray array) {
				StringList list = new StringList();
				array.forEach(element -> list.add(element.toString()));
				return list;
			}
			return value == null ? "" : value.toString();
		});
	}

	// A folder beside the data file.
	public Path folder(String name) {
		return dataFile.resolveSibling(name);
	}
}
