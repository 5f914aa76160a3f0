/*
 * Checks the legacy listing services on the example data, where each call returns a MapList of
 * rows. ids extracts and sorts the rows' id values, so the comparisons do not depend on row order.
 * The all, owned and project lists are checked for reports, templates and output formats, and one
 * full report row shows the five columns a row carries.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.dassault_systemes.catrgn.reportNav.services.LegacyJPOServices;
import com.matrixone.apps.domain.util.MapList;

import org.junit.jupiter.api.Test;

class LegacyJPOServicesTest extends OnExample {
	private static List<Object> ids(MapList rows) {
		// sorted() uses natural order, which relies on every id value being a String.
		return rows.stream().map(row -> row.get("id")).sorted().collect(Collectors.toList());
	}

	@Test
	void listsReports() throws Exception {
		assertEquals(List.of("R1", "R2", "R3", "R4"), ids(LegacyJPOServices.getAllReports(alice)));
		assertEquals(List.of("R1", "R3"), ids(LegacyJPOServices.getOwnedReports(alice)));
		assertEquals(List.of("R1", "R4"), ids(LegacyJPOServices.getProjectReports(alice)));
		assertEquals(Map.of("id", "R2", "type", "Report", "name", "Old Parts", "owner", "bob", "project", "Beta"),
				LegacyJPOServices.getAllReports(alice).stream().filter(row -> row.get("id").equals("R2")).findFirst().get());
	}

	@Test
	void listsTemplates() throws Exception {
		assertEquals(List.of("T1", "T2"), ids(LegacyJPOServices.getAllTemplates(alice)));
		assertEquals(List.of("T1"), ids(LegacyJPOServices.getOwnedTemplates(alice)));
		// Run as bob, the project list holds T2 only.
		assertEquals(List.of("T2"), ids(LegacyJPOServices.getProjectTemplates(session("bob"))));
	}

	@Test
	void listsOutputFormats() throws Exception {
		assertEquals(List.of("F1", "F2"), ids(LegacyJPOServices.getAllOutputFormats(alice)));
		assertEquals(List.of("F1"), ids(LegacyJPOServices.getOwnedOutputFormats(alice)));
		assertEquals(List.of("F1"), ids(LegacyJPOServices.getProjectOutputFormats(alice)));
	}
}
