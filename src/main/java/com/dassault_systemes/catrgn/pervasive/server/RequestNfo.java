package com.dassault_systemes.catrgn.pervasive.server;

import com.matrixone.apps.domain.Job;

import matrix.db.Context;

// What a request works with: the session, the language, the calling program and, for a background job, the job and
// its report.
public class RequestNfo {
	public Context context;
	public String language;
	public Object caller;
	public Job job;
	public String reportDataId;
}
