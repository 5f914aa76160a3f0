/*
 * Parses the JSON once and then reads its templateId, outputFormatId and inputs keys on each call.
 */
package com.dassault_systemes.catrgn.reportNav.services;

import java.util.ArrayList;
import java.util.List;

import com.dassault_systemes.catrgn.exceptions.ReportServiceException;

import matrix.db.Context;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The JSON a report keeps of its template, its output format and its input objects.
public class ReportInputInformation {
	private final JSONObject information;

	public ReportInputInformation(Context context, String json) throws ReportServiceException {
		try {
			information = new JSONObject(json);
		} catch (JSONException e) {
			// Malformed JSON becomes a ReportServiceException that carries the parser's message;
			// checkUsed logs it and moves on.
			throw new ReportServiceException("Invalid report input information: " + e.getMessage(), e);
		}
	}

	public String getTemplateId() {
		// Returns null, not an empty string, when the key is absent.
		return information.optString("templateId", null);
	}

	public String getOutputFormatId() {
		return information.optString("outputFormatId", null);
	}

	public List<String> getInputs() {
		List<String> inputs = new ArrayList<>();
		// Each entry is kept as its text, so the number 12 gives "12", and a missing inputs key
		// gives an empty list.
		information.optJSONArray("inputs", new JSONArray()).forEach(input -> inputs.add(input.toString()));
		return inputs;
	}
}
