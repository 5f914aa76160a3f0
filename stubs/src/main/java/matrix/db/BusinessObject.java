// Stand-in for the host platform: an object of the data file; its files live in files/<object id>/ beside it.
package matrix.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
	private final String id;

	public BusinessObject(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return id;
	}

	public String getPhysicalId(Context context) throws MatrixException {
		return (String) context.value(id, "physicalid");
	}

	protected static BusinessObjectWithSelect select(Context context, String id, List<String> selects) throws MatrixException {
		BusinessObjectWithSelect values = new BusinessObjectWithSelect();
		for (String select : selects) {
			values.put(select, context.value(id, select));
		}
		return values;
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids, StringList selects) throws MatrixException {
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String id : ids) {
			list.add(select(context, id, selects));
		}
		return list;
	}

	protected Path files(Context context) throws MatrixException {
		return context.folder("files").resolve(context.key(id));
	}

	/**
	 * The format argument is ignored here, since all of an object's files share one folder; the
	 * platform looks the file up within the given format.
	 */
	public void checkoutFile(Context context, String format, String fileName, String dir) throws MatrixException {
		try {
			Files.createDirectories(Path.of(dir));
			Files.copy(files(context).resolve(fileName), Path.of(dir, fileName), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MatrixException("Cannot check out " + fileName + " of " + id + ": " + e);
		}
	}

	public void checkinFile(Context context, String format, File file) throws MatrixException {
		try {
			Files.createDirectories(files(context));
			Files.copy(file.toPath(), files(context).resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MatrixException("Cannot check in " + file + " to " + id + ": " + e);
		}
		if (!(context.value(id, "format.file.name") instanceof StringList names && names.contains(file.getName()))) {
			context.store(data -> context.object(id).append("format.file.name", file.getName()).append("format.file.format", format));
		}
	}
}
