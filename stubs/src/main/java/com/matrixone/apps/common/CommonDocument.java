// Stand-in for the host platform: its documents, with the rules of the document actions decided from one row's values.
package com.matrixone.apps.common;

import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.DomainObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class CommonDocument extends DomainObject {
	public static final String SELECT_SUSPEND_VERSIONING = "attribute[Suspend Versioning]";
	public static final String SELECT_MOVE_FILES_TO_VERSION = "attribute[Move Files To Version]";
	public static final String SELECT_FILE_NAMES_OF_ACTIVE_VERSION = "active.file.name";
	public static final String SELECT_ACTIVE_FILE_LOCKED = "active.file.locked";
	public static final String SELECT_ACTIVE_FILE_LOCKER = "active.file.locker";
	public static final String SELECT_ACTIVE_FILE_VERSION = "active.file.version";
	public static final String SELECT_ACTIVE_FILE_VERSION_ID = "active.file.version.id";
	public static final String TYPE_DOCUMENTS = "DOCUMENTS";

	public CommonDocument(String id) {
		super(id);
	}

	// The top of the type's derivation chain.
	public static String getParentType(Context context, String type) throws MatrixException {
		List<String> parent = MQLCommand.print(context, "type", type, "derived");
		return parent.isEmpty() ? type : getParentType(context, parent.get(0));
	}

	static boolean isTrue(Map<?, ?> data, String select) {
		return "TRUE".equalsIgnoreCase(String.valueOf(data.get(select)));
	}

	private static boolean hasFile(Map<?, ?> data) {
		return ((List<?>) data.get("format.file.name")).stream().anyMatch(name -> !"".equals(name));
	}

	private static boolean lockedByOther(Context context, Map<?, ?> data) {
		return isTrue(data, "locked") && !context.getUser().equals(data.get("locker"));
	}

	public static boolean canDownload(Context context, Map<?, ?> data) {
		return hasFile(data);
	}

	public static boolean canCheckout(Context context, Map<?, ?> data) {
		return hasFile(data) && isTrue(data, "current.access[checkout]") && !lockedByOther(context, data);
	}

	public static boolean canCheckin(Context context, Map<?, ?> data) {
		return hasFile(data) && canAddFiles(context, data) && !lockedByOther(context, data);
	}

	public static boolean canAddFiles(Context context, Map<?, ?> data) {
		return isTrue(data, "current.access[checkin]") && !isTrue(data, "interface.kindof[VC Document]");
	}
}
