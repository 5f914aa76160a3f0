/*
 * Renders a template's cell from the title and name that an ObjectDataContainer loaded for its id.
 */
package com.dassault_systemes.catrgn.reportNav.services.jpo;

import com.dassault_systemes.catrgn.i18n.I18nContext;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;

import matrix.db.Context;

// A template's icon and title, its name when it has no title.
public class TemplateInfo implements DisplaySupplier {
	private final String id;

	public TemplateInfo(Context context, String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getDisplay(RequestNfo nfo, I18nContext i18n, boolean reportFormat, ObjectDataContainer container) {
		String title = container.get(id, "attribute[Title]");
		if (title.isEmpty()) {
			title = container.get(id, "name");
		}
		// The page form puts a fixed icon with an empty title before the escaped text; the report
		// form is the bare text.
		return reportFormat ? title : "<img src=\"../CATRgnReport/images/iconSmallReportTemplate.png\" title=\"\"/>" + DisplayUtil.encodeForHTML(title);
	}
}
