// Stand-in for the host platform: its list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Collection;

public class StringList extends ArrayList<String> {
	public StringList() {
	}

	public StringList(int capacity) {
		super(capacity);
	}

	public StringList(Collection<String> values) {
		super(values);
	}

	public String firstElement() {
		return get(0);
	}
}
