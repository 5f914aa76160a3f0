/*
 * Calls the CATRgnReport program through Host in its exec, column and field modes, as alice on the
 * example data, and compares the returned text. Column modes answer with one "id: value" line per
 * object id, and a leading "reportFormat" argument switches them from HTML to plain text. Some
 * tests edit the data file through store to reach other cases, then call again.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dassault_systemes.catrgn.exceptions.LicenseException;

import matrix.db.Host;
import matrix.util.MatrixException;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;

// The report pages, called as the host calls them.
class CATRgnReportTest extends OnExample {
	private String run(String mode, String... args) throws Exception {
		return Host.run(alice, mode, args);
	}

	@Test
	void listsAreRefusedByTheLicenceCheck() {
		// Each row starts with the licence code that the refusal message must name, followed by
		// the methods guarded by it.
		String[][] checks = { { "RGR", "getReports", "getOwnedReports", "getProjectReports", "getReportTemplates", "getOwnedReportTemplates",
				"getProjectReportTemplates" }, { "RGD", "getReportModels", "getOwnedReportModels", "getProjectReportModels" }, { "RGN", "rgnAccessCheck" } };
		for (String[] check : checks) {
			// The loop starts at 1 to skip the licence code at index 0.
			for (int i = 1; i < check.length; i++) {
				String method = check[i];
				// Every listed method must throw LicenseException for alice.
				LicenseException refusal = assertThrows(LicenseException.class, () -> run("exec", "CATRgnReport", method));
				assertTrue(refusal.getMessage().contains(check[0]), refusal.getMessage());
			}
		}
	}

	@Test
	void reportInfoShowsStatusAndMessage() throws Exception {
		// In HTML mode the message is escaped, so <Weight> becomes &lt;Weight&gt;.
		assertEquals("R1: Not generated\nR2: Generated\nR3: Needs post edition: Check &lt;Weight&gt; column",
				run("column", "CATRgnReport", "getReportInfo", "R1", "R2", "R3"));
		// With reportFormat the same message stays unescaped.
		assertEquals("R3: Needs post edition: Check <Weight> column", run("column", "CATRgnReport", "getReportInfo", "reportFormat", "R3"));
	}

	@Test
	void reportActionsWaitForTheStatusWithRoleAndTenant() throws Exception {
		// The script passes the session's role and tenant to waitForResult: VPLMProjectLeader and
		// OnPremise for alice, VPLMViewer and ACME for bob.
		assertEquals("R2: <img onload=\"require(['DS/CATRgrReportStatusBPS/ReportStatus'], function (status) {status.waitForResult("
				+ "'VPLMProjectLeader','OnPremise')})()\" src=\"../CATRgnReport/images/iconStatusGenerated.png\" title=\"Generated\"/>",
				run("column", "CATRgnReport", "getReportActions", "R2"));
		assertTrue(Host.run(session("bob"), "column", "CATRgnReport", "getReportActions", "R1")
				.contains("waitForResult('VPLMViewer','ACME')"));
		// In report format the action cell shrinks to the status text.
		assertEquals("R1: Not generated", run("column", "CATRgnReport", "getReportActions", "reportFormat", "R1"));
	}

	@Test
	void reportModelFromInputInformationElseRelation() throws Exception {
		String icon = "<img src=\"../CATRgnReport/images/iconSmallReportTemplate.png\" title=\"\"/>";
		// R1 to R3 all resolve to the template titled Part List, whether ReportDataObject reads
		// its id from the input information or from the relation; R4 gets the no-template cell.
		assertEquals("R1: " + icon + "Part List\nR2: " + icon + "Part List\nR3: " + icon + "Part List\n"
				+ "R4: <span title=\"No template attached\">Unreachable</span>", run("column", "CATRgnReport", "getReportModelID", "R1", "R2", "R3", "R4"));
		assertEquals("R1: Part List\nR4: Unreachable", run("column", "CATRgnReport", "getReportModelID", "reportFormat", "R1", "R4"));
	}

	@Test
	void reportTemplateInfoLinksTheTemplateFiles() throws Exception {
		// Pointing R2's template relation at phys-T2 changes its cell to T2's file name spare.tpl,
		// so R2's template comes from that relation.
		alice.store(data -> data.getJSONObject("objects").getJSONObject("R2").put("from[ReportTemplate].to.physicalid", "phys-T2"));
		String[] cells = run("column", "CATRgnReport", "getReportTemplateInfo", "R1", "R2", "R4").split("\n");
		// The link carries the template's physical id and shows its title, and each cell ends with
		// &#160;.
		assertTrue(cells[0].contains("&amp;objectId=phys-T1\",700,600)'>") && cells[0].endsWith("/>Part List</a>&#160;"), cells[0]);
		assertTrue(cells[1].endsWith("/>spare.tpl</a>&#160;"), cells[1]);
		// R4, without a template, keeps only the trailing &#160;.
		assertEquals("R4: &#160;", cells[2]);
	}

	@Test
	void reportModelIconShowsTitleElseName() throws Exception {
		// T2's title is empty, so its name TPL-002 is shown.
		assertEquals("T1: Part List\nT2: TPL-002", run("column", "CATRgnReport", "getReportModelIcon", "reportFormat", "T1", "T2"));
		assertTrue(run("column", "CATRgnReport", "getReportModelIcon", "T2").endsWith("title=\"\"/>TPL-002"));
	}

	@Test
	void documentActionsFollowAccessFilesAndVersionControl() throws Exception {
		String[] cells = run("column", "CATRgnReport", "getDocumentActions", "F1", "F2", "D1", "P1").split("\n");
		// F1 gets a download link, then a checkout link that carries its version id F1-v2 and an
		// update action.
		assertTrue(cells[0].startsWith("F1: <a href=\"javascript:callCheckout('F1','download','layout.txt','generic',null,null,null,null,'null',2,"), cells[0]);
		assertTrue(cells[0].contains("callCheckout('F1','checkout','layout.txt'") && cells[0].contains("'F1-v2');") && cells[0].contains("objectAction=update"));
		// F2's check-in is the VC variant with no override; after its vcfile value is set to false
		// below, it offers override=false and showFormat=false instead.
		assertTrue(cells[1].contains("objectAction=checkinVCFile&amp;allowFileNameChange=false") && !cells[1].contains("override"), cells[1]);
		// D1 starts with an empty slot and offers the append action, but no check-in.
		assertTrue(cells[2].startsWith("D1: &#160;<a ") && cells[2].contains("iconActionAppend.gif") && !cells[2].contains("CheckIn"), cells[2]);
		// P1 gets no action.
		assertEquals("P1: &#160;", cells[3]);
		alice.store(data -> data.getJSONObject("objects").getJSONObject("F2").put("vcfile", "false"));
		assertTrue(run("column", "CATRgnReport", "getDocumentActions", "F2").contains("override=false&amp;showFormat=false"));
		String report = run("column", "CATRgnReport", "getDocumentActions", "reportFormat", "F1", "D1");
		// In report format the actions are icons without anchors.
		assertTrue(!report.contains("<a ") && report.contains("iconActionCheckOut.gif") && report.contains("iconActionAppend.gif"), report);
		// A quote in a file name stays inside the script string once the browser decodes the attribute; a document without files gets add files
		alice.store(data -> data.getJSONObject("objects").getJSONObject("F1").put("format.file.name", new JSONArray().put("bob's layout.txt")));
		alice.store(data -> data.getJSONObject("objects").getJSONObject("D1").put("format.file.name", new JSONArray()).put("format.file.format", new JSONArray()));
		String named = run("column", "CATRgnReport", "getDocumentActions", "F1", "D1");
		// The backslash protects the quote in the script string, and &#39; encodes it again for
		// the attribute.
		assertTrue(named.contains("callCheckout('F1','checkout','bob\\&#39;s layout.txt'") && named.contains("D1: &#160;<a "), named);
	}

	@Test
	void policiesOfAPlainSelectedOrSymbolicType() throws Exception {
		// Internal policy names go in field_choices and their display names in
		// field_display_choices, in the same order.
		String parts = "{field_display_choices=[Engineering Change Part, Development Part], field_choices=[EC Part, Development Part]}";
		assertEquals(parts, run("field", "CATRgnReport", "getPolicies", "Part"));
		// The _selectedType: form listing Part and Report gives the same policies as plain Part.
		assertEquals(parts, run("field", "CATRgnReport", "getPolicies", "_selectedType:Part,Report"));
		assertEquals("{field_display_choices=[Released Document, Version], field_choices=[Document Release, Version]}",
				run("field", "CATRgnReport", "getPolicies", "type_ReportOutputFormat"));
	}

	@Test
	void deleteChecksFindTheReportsUsingAnObject() throws Exception {
		// Each check returns "1" while some report still uses the object and "0" otherwise.
		assertEquals("1", run("exec", "CATRgnReport", "checkTemplateBeforeDelete", "T1"));
		assertEquals("0", run("exec", "CATRgnReport", "checkTemplateBeforeDelete", "T2"));
		assertEquals("1", run("exec", "CATRgnReport", "checkOutputFormatBeforeDelete", "F1"));
		assertEquals("0", run("exec", "CATRgnReport", "checkOutputFormatBeforeDelete", "F2"));
		// T1 stays used through the relations of R2 and R3 once R1 names another template
		alice.store(data -> data.getJSONObject("objects").getJSONObject("R1").put("attribute[ReportInputInformation]", "{\"templateId\": \"phys-T2\"}"));
		// T2 now counts as used through R1's input information, while F1 becomes free because R1's
		// new input information names no output format.
		assertEquals("1", run("exec", "CATRgnReport", "checkTemplateBeforeDelete", "T1"));
		assertEquals("1", run("exec", "CATRgnReport", "checkTemplateBeforeDelete", "T2"));
		assertEquals("0", run("exec", "CATRgnReport", "checkOutputFormatBeforeDelete", "F1"));
		// An unknown id X makes the check throw instead of returning "0".
		assertThrows(MatrixException.class, () -> run("exec", "CATRgnReport", "checkOutputFormatBeforeDelete", "X"));
	}
}
