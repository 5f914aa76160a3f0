package com.dassault_systemes.catrgn.reportNav.services.jpo;

import com.dassault_systemes.catrgn.i18n.I18nContext;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;

// One cell of a table column, drawn from the data that its container loaded for its id.
public interface DisplaySupplier {
	// The object whose data the cell needs, or null when it needs none.
	String getId();

	String getDisplay(RequestNfo nfo, I18nContext i18n, boolean reportFormat, ObjectDataContainer container);
}
