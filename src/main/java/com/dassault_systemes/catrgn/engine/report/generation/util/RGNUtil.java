/*
 * Checks out the named file of the given format from an object into a folder;
 * ReportGenerationEnovia uses it to fetch a report's template.
 */
package com.dassault_systemes.catrgn.engine.report.generation.util;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public final class RGNUtil {
	public static void checkoutFile(Context context, String objectId, String fileName, String format, String dir) throws MatrixException {
		new BusinessObject(objectId).checkoutFile(context, format, fileName, dir);
	}
}
