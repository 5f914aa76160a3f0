/*
 * Hands a print of the chosen selects on one object of a given kind and name to MQLCommand.print
 * and returns its list of values; PreferenceUtil reads person properties through it.
 */
package com.dassault_systemes.catrgn.services.util.misc;

import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public final class MQLServices {
	public static List<String> mqlPrintSelect(Context context, String kind, String name, String[] selects) throws MatrixException {
		return MQLCommand.print(context, kind, name, selects);
	}
}
