/*
 * Each list searches every object of one type, with id, type, name, owner and project. Owned and
 * project lists then drop, in memory, the rows whose owner or project differs from the user's. The
 * user's project comes from an MQL print on the person object.
 */
package com.dassault_systemes.catrgn.reportNav.services;

import java.util.List;

import com.dassault_systemes.catrgn.services.util.misc.MQLServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

// The lists of reports, templates and output formats: all of them, the user's own, and those of the user's project.
public final class LegacyJPOServices {
	/**
	 * owner and project are the columns that find filters on.
	 */
	private static final StringList SELECTS = new StringList(List.of("id", "type", "name", "owner", "project"));

	/**
	 * With a null key all rows are kept; otherwise value must not be null, and a row stays only
	 * when its key column equals value exactly.
	 */
	private static MapList find(Context context, String type, String key, String value) throws FrameworkException {
		MapList rows = DomainObject.findObjects(context, type, SELECTS);
		if (key != null) {
			rows.removeIf(row -> !value.equals(row.get(key)));
		}
		return rows;
	}

	private static String project(Context context) throws MatrixException {
		// The first project printed for the person, or an empty string when the print returns
		// none.
		return MQLServices.mqlPrintSelect(context, "person", context.getUser(), new String[] { "project" }).stream().findFirst().orElse("");
	}

	public static MapList getAllReports(Context context) throws FrameworkException {
		return find(context, "Report", null, null);
	}

	/**
	 * Owner is compared with the user name of the context.
	 */
	public static MapList getOwnedReports(Context context) throws FrameworkException {
		return find(context, "Report", "owner", context.getUser());
	}

	public static MapList getProjectReports(Context context) throws MatrixException {
		return find(context, "Report", "project", project(context));
	}

	public static MapList getAllTemplates(Context context) throws FrameworkException {
		return find(context, "Report Template", null, null);
	}

	public static MapList getOwnedTemplates(Context context) throws FrameworkException {
		return find(context, "Report Template", "owner", context.getUser());
	}

	public static MapList getProjectTemplates(Context context) throws MatrixException {
		return find(context, "Report Template", "project", project(context));
	}

	public static MapList getAllOutputFormats(Context context) throws FrameworkException {
		return find(context, "Report Output Format", null, null);
	}

	public static MapList getOwnedOutputFormats(Context context) throws FrameworkException {
		return find(context, "Report Output Format", "owner", context.getUser());
	}

	public static MapList getProjectOutputFormats(Context context) throws MatrixException {
		return find(context, "Report Output Format", "project", project(context));
	}
}
