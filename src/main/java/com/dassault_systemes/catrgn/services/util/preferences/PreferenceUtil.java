/*
 * Reads per-user preferences stored as properties on the person of the session held by the
 * RequestNfo given to the constructor.
 */
package com.dassault_systemes.catrgn.services.util.preferences;

import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.services.util.misc.MQLServices;

import matrix.util.MatrixException;

public class PreferenceUtil {
	private final RequestNfo nfo;

	public PreferenceUtil(RequestNfo nfo) {
		this.nfo = nfo;
	}

	// The user's preference, "" when unset.
	public String getUserPreferenceProperty(String name) throws MatrixException {
		// The print targets the person named by context.getUser(), and only the first returned
		// value is used, so an empty result list becomes "".
		return MQLServices.mqlPrintSelect(nfo.context, "person", nfo.context.getUser(), new String[] { "property[" + name + "].value" })
				.stream().findFirst().orElse("");
	}
}
