// Stand-in for the host platform: its documents kept in a version control system.
package com.matrixone.apps.common;

import java.util.Map;

import matrix.db.Context;

public class VCDocument {
	public static boolean canVCCheckin(Context context, Map<?, ?> data) {
		return CommonDocument.isTrue(data, "interface.kindof[VC Document]") && CommonDocument.isTrue(data, "current.access[checkin]");
	}
}
