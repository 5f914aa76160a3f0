package com.dassault_systemes.catrgn.reportNav.services.interfaces;

import java.util.List;

// A report, as the pages and the generation read it.
public interface CATRgnIReport {
	record GenerationStatus(Status status) {
		public enum Status {
			NotGenerated, Generated, NeedPostEdition, NeedPostEditionAndWithChanges, Failed
		}

		// The status saved on a report; an empty one is NotGenerated.
		public static GenerationStatus of(String saved) {
			return new GenerationStatus(saved.isEmpty() ? Status.NotGenerated : Status.valueOf(saved));
		}
	}

	String getName();

	String getTemplateId();

	String getTemplateName();

	String getTemplateTitle();

	String getOutputFormatId();

	List<String> getInputs();
}
