// Stand-in for the host platform: symbolic schema names, read from the data file's "symbolicNames".
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PropertyUtil {
	public static String getSchemaProperty(Context context, String symbolicName) throws MatrixException {
		return context.store(data -> data.getJSONObject("symbolicNames").optString(symbolicName));
	}
}
