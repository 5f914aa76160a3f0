/*
 * Gathers the ids of the given suppliers, skipping null ones, and fetches their name, title,
 * status and message in one DomainObject.getInfo call. It keeps each returned row under its id for
 * suppliers to read later.
 */
package com.dassault_systemes.catrgn.reportNav.services.jpo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.services.util.misc.ReportDataServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import matrix.util.MatrixException;
import matrix.util.StringList;

// The data of every supplier with an id, loaded in one call.
public class ObjectDataContainer {
	private static final StringList SELECTS = new StringList(List.of("name", "attribute[Title]",
			"attribute[" + ReportDataServices.STATUS + "]", "attribute[" + ReportDataServices.MESSAGE + "]"));

	private final Map<String, Map<?, ?>> data = new HashMap<>();

	public ObjectDataContainer(RequestNfo nfo, List<? extends DisplaySupplier> suppliers) throws MatrixException {
		String[] ids = suppliers.stream().map(DisplaySupplier::getId).filter(Objects::nonNull).toArray(String[]::new);
		MapList rows = DomainObject.getInfo(nfo.context, ids, SELECTS);
		for (int i = 0; i < ids.length; i++) {
			// Rows are matched to ids by position, so the result must come back in the order of
			// the ids array.
			data.put(ids[i], rows.get(i));
		}
	}

	public String get(String id, String select) {
		// id must be one the constructor loaded, and a select outside SELECTS gives null.
		return (String) data.get(id).get(select);
	}
}
