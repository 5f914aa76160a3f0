// Stand-in for the host platform: a background job; its work folder is work/<job id> beside the data file.
package com.matrixone.apps.domain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Job extends DomainObject {
	public static final String STATE_JOB_COMPLETED = "Completed";

	public interface BackgroundJob {
		Job getJob();

		void setJob(Job job);
	}

	public Job(String id) {
		super(id);
	}

	public String getWorkDir(Context context) {
		return context.folder("work").resolve(getObjectId()).toString();
	}

	public List<File> getFiles(Context context, String format) throws MatrixException {
		StringList names = (StringList) context.value(getObjectId(), "format.file.name");
		StringList formats = (StringList) context.value(getObjectId(), "format.file.format");
		List<File> files = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			if (formats.get(i).equals(format)) {
				files.add(files(context).resolve(names.get(i)).toFile());
			}
		}
		return files;
	}

	public void open(Context context, boolean update) throws MatrixException {
		context.key(getObjectId());
	}
}
