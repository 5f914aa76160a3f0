// Stand-in for the host platform: an object of its application framework.
package com.matrixone.apps.domain;

import java.util.List;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DomainObject extends BusinessObject {
	public static final String SELECT_ID = "id";
	public static final String SELECT_TYPE = "type";
	public static final String SELECT_REVISION = "revision";
	public static final String SELECT_OWNER = "owner";

	private String name;

	public DomainObject(String id) {
		super(id);
	}

	public static DomainObject newInstance(Context context, String id) throws MatrixException {
		// Only type Job gets its own class in this stub, whereas the platform picks among the
		// classes it maps types to.
		DomainObject object = "Job".equals(context.value(id, SELECT_TYPE)) ? new Job(id) : new DomainObject(id);
		object.name = object.getInfo(context, "name");
		return object;
	}

	public String getName() {
		return name;
	}

	public boolean exists(Context context) throws MatrixException {
		try {
			context.key(getObjectId());
			return true;
		} catch (MatrixException e) {
			return false;
		}
	}

	public String getInfo(Context context, String select) throws MatrixException {
		return select(context, getObjectId(), List.of(select)).getSelectData(select);
	}

	public void setAttributeValue(Context context, String attribute, String value) throws MatrixException {
		context.store(data -> context.object(getObjectId()).put("attribute[" + attribute + "]", value));
	}

	public static MapList getInfo(Context context, String[] ids, StringList selects) throws MatrixException {
		MapList list = new MapList();
		list.addAll(getSelectBusinessObjectData(context, ids, selects));
		return list;
	}

	// The objects of one type.
	public static MapList findObjects(Context context, String type, StringList selects) throws FrameworkException {
		try {
			return getInfo(context, context.store(data -> data.getJSONObject("objects").keySet().stream()
					.filter(id -> data.getJSONObject("objects").getJSONObject(id).optString(SELECT_TYPE).equals(type))
					.toArray(String[]::new)), selects);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}
}
