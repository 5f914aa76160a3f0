/*
 * Backs the tables and fields of a report module that JPO calls from the web UI. Program-callable
 * methods return lists of reports, templates or output formats after a license check, and
 * `getPolicies` fills a policy choice field. Column methods unpack the packed `objectList` and
 * `paramList` from `args`, collect each row's object id in row order, and return a Vector of HTML
 * strings, one per row. Each public column entry opens a named frame context with
 * try-with-resources, passes it to a private helper that does the work, and lets errors propagate
 * after logging. The class keeps no instance state; only the `SELECTED_TYPE` constant is shared.
 */
import com.dassault_systemes.catrgn.exceptions.LicenseException;
import com.dassault_systemes.catrgn.exceptions.ReportServiceException;
import com.dassault_systemes.catrgn.i18n.I18nContext;
import com.dassault_systemes.catrgn.i18n.I18nUtil;
import com.dassault_systemes.catrgn.pervasive.log.Logger;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.reportNav.services.CATRgnReportServices;
import com.dassault_systemes.catrgn.reportNav.services.LegacyJPOServices;
import com.dassault_systemes.catrgn.reportNav.services.ObjectUsedInReportException;
import com.dassault_systemes.catrgn.reportNav.services.ReportInputInformation;
import com.dassault_systemes.catrgn.reportNav.services.UnreachableObjectException;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.dassault_systemes.catrgn.reportNav.services.jpo.DisplaySupplier;
import com.dassault_systemes.catrgn.reportNav.services.jpo.DisplayUtil;
import com.dassault_systemes.catrgn.reportNav.services.jpo.ObjectDataContainer;
import com.dassault_systemes.catrgn.reportNav.services.jpo.ReportDataContainer;
import com.dassault_systemes.catrgn.reportNav.services.jpo.ReportInfoSupplier;
import com.dassault_systemes.catrgn.reportNav.services.jpo.TemplateInfo;
import com.dassault_systemes.catrgn.reportNav.services.jpo.UnreachableReportInfo;
import com.dassault_systemes.catrgn.services.util.misc.LicenseServices;
import com.dassault_systemes.catrgn.services.util.misc.MQLServices;
import com.dassault_systemes.catrgn.services.util.misc.ReportDataServices;
import com.dassault_systemes.catrgn.services.util.misc.RequestInfo;
import com.dassault_systemes.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.common.VCDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class CATRgnReport_mxJPO
{
    /**
     * Prefix the `type` request value of `getPolicies` may start with; after it comes a
     * comma-separated list, and only the first entry is kept, so "_selectedType:A,B" yields "A".
     */
    private static final String SELECTED_TYPE = "_selectedType:";

    /**
     * Both arguments are ignored; no method reads instance fields, so results depend only on each
     * call's own arguments.
     */
    public CATRgnReport_mxJPO(Context context, String[] args) throws Exception
    {

    }

    // Checks RGN license access
    @Deprecated
    public static Boolean rgnAccessCheck(Context context, String[] args) throws Exception
    {
        // The check signals failure by throwing, which propagates out of this method, so whenever
        // a value is returned it is true.
        LicenseServices.rgnAccessCheck(context);
        return true;
    }

    // Gathers all Report Objects
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getReports(Context context, String[] args) throws Exception
    {
        // The license check runs before the try block, so a license failure propagates without
        // going through the logging catch below.
        LicenseServices.rgrCheck(context);
        // The frame context is closed when the list is returned or an exception leaves the block;
        // the catch also sees failures from opening or closing it, logs them and rethrows the same
        // exception.
        try (Context ctx = context.getFrameContext("emxCATRgnReport"))
        {
            return LegacyJPOServices.getAllReports(ctx);
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage(), e);
            throw e;
        }
    }

    // Gathers Report Objects from the current user
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getOwnedReports(Context context, String[] args) throws Exception
    {
        LicenseServices.rgrCheck(context);
        try (Context ctx = context.getFrameContext("emxCATRgnReport"))
        {
            return LegacyJPOServices.getOwnedReports(ctx);
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage(), e);
            throw e;
        }
    }

    // Gathers Report Objects from the current User project
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getProjectReports(Context context, String[] args) throws LicenseException, MatrixException
    {
        // Only `FrameworkException` is caught and logged here; any other exception from the
        // license check, the frame context or its closing propagates without a log entry.
        LicenseServices.rgrCheck(context);
        try (Context ctx = context.getFrameContext("emxCATRgnReport"))
        {
            return LegacyJPOServices.getProjectReports(ctx);
        }
        catch (FrameworkException e)
        {
            Logger.error(e.getMessage(), e);
            throw e;
        }
    }

    // Gathers all Report Template Objects
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getReportModels(Context context, String[] args) throws MatrixException, LicenseException
    {
        // Template lists use `rgdCheck` rather than the `rgrCheck` used for reports and output
        // formats, and they query with the caller's context directly, with no frame context
        // opened.
        LicenseServices.rgdCheck(context);
        return LegacyJPOServices.getAllTemplates(context);
    }

    // Gathers Report Template Objects from the current user
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getOwnedReportModels(Context context, String[] args) throws MatrixException, LicenseException
    {
        LicenseServices.rgdCheck(context);
        return LegacyJPOServices.getOwnedTemplates(context);
    }

    // Gathers Report Template Objects from the current user Project
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getProjectReportModels(Context context, String[] args) throws MatrixException, LicenseException
    {
        LicenseServices.rgdCheck(context);
        return LegacyJPOServices.getProjectTemplates(context);
    }

    // Gathers all Output Format Objects
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getReportTemplates(Context context, String[] args) throws Exception
    {
        // Output format lists share the report license check but, like the template lists, run on
        // the caller's context.
        LicenseServices.rgrCheck(context);
        return LegacyJPOServices.getAllOutputFormats(context);
    }

    // Gathers Output Format Objects from the current user
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getOwnedReportTemplates(Context context, String[] args) throws MatrixException, LicenseException
    {
        LicenseServices.rgrCheck(context);
        return LegacyJPOServices.getOwnedOutputFormats(context);
    }

    // Gathers Output Format Objects from the current user Project
    @com.matrixone.apps.framework.ui.ProgramCallable
    public MapList getProjectReportTemplates(Context context, String[] args) throws MatrixException, LicenseException
    {
        LicenseServices.rgrCheck(context);
        return LegacyJPOServices.getProjectOutputFormats(context);
    }

    @com.matrixone.apps.framework.ui.ProgramCallable
    public static Map<String, List<String>> getPolicies(Context context, String[] args) throws Exception
    {
        // The `type` value sits inside the `requestMap` of the packed arguments; it may carry the
        // selected-type prefix, be a symbolic name starting with "type_", or already be a plain
        // type name.
        String type = (String) ((Map) ((Map) JPO.unpackArgs(args)).get("requestMap")).get("type");

        // The prefix is stripped first so that a prefixed symbolic name such as
        // "_selectedType:type_X,Y" still reaches the resolution step below as "type_X".
        if (type.startsWith(SELECTED_TYPE))
        {
            type = type.substring(SELECTED_TYPE.length()).split(",")[0];
        }
        if (type.startsWith("type_"))
        {
            // Symbolic names are replaced by the actual schema type name before querying.
            type = PropertyUtil.getSchemaProperty(context, type);
        }

        // `keys` holds the type's policy names in the order the print-select returns them; these
        // are the internal values the field submits.
        StringList keys = new StringList(MQLServices.mqlPrintSelect(context, "type", type, new String[]{"policy"}));
        // Created with matching capacity and filled in the same order as `keys`, so the i-th label
        // belongs to the i-th policy.
        StringList values = new StringList(keys.size());

        // Labels use the context's own locale, whereas the column methods take the locale from the
        // `localeObj` request parameter.
        I18nServerContext i18nCtx = new I18nServerContext(context, context.getLocale());
        keys.forEach(k -> values.add(I18nUtil.getFrameworkPolicyNLS(k).get(i18nCtx)));

        // The two entries are parallel lists of equal length: internal choices and their
        // translated display labels.
        Map<String, List<String>> result = new HashMap<>();
        result.put("field_choices", keys);
        result.put("field_display_choices", values);
        return result;
    }

    // Provides the Actions column of the Report table
    public Vector<String> getReportActions(Context context, String[] args) throws Exception
    {
        // Uses the shared frame context name; `getReportInfo` below opens a context with a
        // different, method-specific name.
        try (Context ctx = context.getFrameContext("emxCATRgnReport"))
        {
            return this.basicReportActions(ctx, args);
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage(), e);
            throw e;
        }
    }

    // Provides the Information column of the Report table
    public Vector<String> getReportInfo(Context context, String[] args) throws Exception
    {
        try (Context ctx = context.getFrameContext("emxCATRgnReport.getReportInfo"))
        {
            return this.basicReportInformation(ctx, args);
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage(), e);
            throw e;
        }
    }

    // Checks whether a report template is still used before deletion; returns 1 when it is
    @com.matrixone.apps.framework.ui.ProgramCallable
    public int checkTemplateBeforeDelete(Context context, String[] args) throws MatrixException, IOException, ReportServiceException
    {
        // The id arrives as a plain first argument, not in packed form, and is used as given to
        // build the business object.
        String id = args[0];
        try
        {
            BusinessObject bo = new BusinessObject(id);
            // The service reports use by throwing `ObjectUsedInReportException`; finishing
            // normally means the template is unused, so 0 is returned.
            new CATRgnReportServices(context).isTemplateUsed(context, bo.getPhysicalId(context));
            return 0;
        }
        catch (ObjectUsedInReportException e)
        {
            // 1 tells the caller the template is referenced by a report.
            return 1;
        }
        catch (MatrixException | IOException | ReportServiceException e)
        {
            // Any other failure is logged with the id and rethrown, so the caller never receives 0
            // or 1 when the check itself fails.
            Logger.error("cannot check before deletion {}", id, e);
            throw e;
        }
    }

    // Checks whether an output format is still used before deletion; returns 1 when it is
    @com.matrixone.apps.framework.ui.ProgramCallable
    public int checkOutputFormatBeforeDelete(Context context, String[] args) throws MatrixException, IOException, ReportServiceException
    {
        // Same contract as the template check: 0 when unused, 1 when the service throws
        // `ObjectUsedInReportException`, and an exception otherwise.
        String id = args[0];
        try
        {
            BusinessObject bo = new BusinessObject(id);
            // Only the physical id of the object is passed to the service, not the id received in
            // `args`.
            new CATRgnReportServices(context).isOutputFormatUsed(context, bo.getPhysicalId(context));
            return 0;
        }
        catch (ObjectUsedInReportException e)
        {
            return 1;
        }
        catch (MatrixException | IOException | ReportServiceException e)
        {
            Logger.error("cannot check before deletion {}", id, e);
            throw e;
        }
    }

    /**
     * Builds the Information column: loads report data for all row ids at once and asks each
     * report supplier for its information text.
     */
    private Vector<String> basicReportInformation(Context context, String[] args) throws Exception
    {
        List<String> list = new ArrayList<>();
        HashMap<?, ?> programMap = (HashMap<?, ?>) JPO.unpackArgs(args);
        MapList columnValues = (MapList) programMap.get("objectList");
        // A missing or empty object list yields an empty Vector before `paramList` or the locale
        // is read.
        if (columnValues == null || columnValues.size() <= 0)
        {
            return new Vector<>();
        }

        try
        {
            Map<?, ?> paramList = (Map<?, ?>) programMap.get("paramList");
            // Report format is chosen by the mere presence of the key; any value, even "false",
            // switches it on.
            boolean reportFormat = paramList.get("reportFormat") != null;
            // The locale must be present, since its language code is used to build the request
            // info.
            Locale locale = (Locale) paramList.get("localeObj");
            I18nServerContext i18nCtx = new I18nServerContext(context, locale);
            RequestNfo info = RequestInfo.newInstanceForJPO(context, locale.getLanguage(), this);

            // Ids are copied in row order from the `DomainObject.SELECT_ID` entry of each row map.
            String[] instanceOIDArr = new String[columnValues.size()];
            for (int i = 0; i < columnValues.size(); i++)
            {
                instanceOIDArr[i] = (String) columnValues.get(i).get(DomainObject.SELECT_ID);
            }

            // The container receives every id so it can load their data together; it is handed
            // again to each supplier so lookups for one row can use data loaded for all.
            ReportDataContainer container = new ReportDataContainer(info, instanceOIDArr);

            // The Vector follows the order in which `container.getReports()` returns its
            // suppliers, one string each.
            container.getReports().forEach(r -> list.add(r.getInformation(info, i18nCtx, reportFormat, container)));

            return new Vector<>(list);
        }
        catch (Exception ex)
        {
            // The trace goes to standard error before the rethrow; `getReportInfo` then logs the
            // same exception again.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Builds the Actions column like the Information column, then adds a status-polling handler to
     * each image tag in every row's display HTML.
     */
    private Vector<String> basicReportActions(Context context, String[] args) throws Exception
    {
        List<String> list = new ArrayList<>();
        HashMap<?, ?> programMap = (HashMap<?, ?>) JPO.unpackArgs(args);
        MapList columnValues = (MapList) programMap.get("objectList");
        if (columnValues == null || columnValues.size() <= 0)
        {
            return new Vector<>();
        }

        try
        {
            Map<?, ?> paramList = (Map<?, ?>) programMap.get("paramList");
            boolean reportFormat = paramList.get("reportFormat") != null;
            Locale locale = (Locale) paramList.get("localeObj");
            I18nServerContext i18nCtx = new I18nServerContext(context, locale);
            RequestNfo info = RequestInfo.newInstanceForJPO(context, locale.getLanguage(), this);

            String[] instanceOIDArr = new String[columnValues.size()];
            for (int i = 0; i < columnValues.size(); i++)
            {
                instanceOIDArr[i] = (String) columnValues.get(i).get(DomainObject.SELECT_ID);
            }

            ReportDataContainer container = new ReportDataContainer(info, instanceOIDArr);
            List<ReportInfoSupplier> suppliers = container.getReports();

            for (int i = 0; i < suppliers.size(); i++)
            {
                String display = suppliers.get(i).getDisplay(info, i18nCtx, reportFormat, container);
                // A null or empty tenant becomes "OnPremise", so the status script always gets a
                // non-empty second argument.
                String tenantName = context.getTenant();
                if (tenantName == null || tenantName.isEmpty())
                {
                    tenantName = "OnPremise";
                }
                StringBuilder imgWithHandler = new StringBuilder();
                // Produces an opening image tag whose onload handler loads the ReportStatus module
                // and calls `waitForResult` with the context role and tenant name.
                imgWithHandler.append(
                        "<img onload=\"require(['DS/CATRgrReportStatusBPS/ReportStatus'], function (status) {status.waitForResult('");
                imgWithHandler.append(context.getRole()).append("','").append(tenantName).append("')})()\"");
                // `replace` rewrites every occurrence, so a display with two images gets the
                // handler on both and one without images is unchanged; for example "<img src='x'>"
                // becomes the tag with the onload handler followed by " src='x'>".
                list.add(display.replace("<img", imgWithHandler.toString()));
            }

            return new Vector<>(list);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
    }

    // Provides the Documents Actions column
    public Vector<String> getDocumentActions(Context context, String[] args) throws Exception
    {
        // No catch here: failures are reported only by the stack trace printed in
        // `documentActions` before they propagate.
        try (Context ctx = context.getFrameContext("emxCATRgnReport"))
        {
            return this.documentActions(ctx, args);
        }
    }

    /**
     * Builds the document actions column: collects row ids and delegates the HTML building to
     * `getReportActionsOfIDs`, which appends into the same Vector.
     */
    private Vector<String> documentActions(Context context, String[] args) throws Exception
    {
        Vector<String> vector = new Vector<>();
        try
        {
            HashMap<?, ?> programMap = (HashMap<?, ?>) JPO.unpackArgs(args);
            MapList columnValues = (MapList) programMap.get("objectList");
            // `paramList` is later passed on as the request map from which the URL parameters and
            // report format flag are read.
            Map<Object, Object> paramList = (Map<Object, Object>) programMap.get("paramList");
            if (columnValues == null || columnValues.size() <= 0)
            {
                return vector;
            }

            Locale locale = (Locale) paramList.get("localeObj");
            I18nServerContext i18nCtx = new I18nServerContext(context, locale);

            String[] instanceOIDArr = new String[columnValues.size()];
            for (int i = 0; i < columnValues.size(); i++)
            {
                // Rows may be `HashMap` or `Hashtable`; for a `Hashtable` the first cast throws
                // `ClassCastException` and the second cast is tried, while any other map type
                // makes the second cast throw.
                try
                {
                    instanceOIDArr[i] = (String) ((HashMap<?, ?>) columnValues.get(i)).get(DomainObject.SELECT_ID);
                }
                catch (Exception ex)
                {
                    instanceOIDArr[i] = (String) ((Hashtable<?, ?>) columnValues.get(i)).get(DomainObject.SELECT_ID);
                }
            }

            // Fills `vector` in place with one entry for each object returned by the batched
            // query.
            getReportActionsOfIDs(context, i18nCtx, vector, paramList, instanceOIDArr);

            return vector;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Reads the file, version, lock and access data of all ids in one query and builds, per
     * object, the HTML of download, checkout, checkin or update icons the current user may use.
     */
    private void getReportActionsOfIDs(Context context, I18nContext i18n, Vector<String> vector, Map<Object, Object> requestMap, String[] idsArray)
            throws Exception
    {
        // Get internal variables
        String uiType = encodeUrlParameter((String) requestMap.get("uiType"));
        // The UI type, sort columns, sort directions and table name are all URL-encoded before
        // being placed into the pre-checkin page URLs; a missing value is encoded as the text
        // "null".
        String customSortColumns = encodeUrlParameter((String) requestMap.get("customSortColumns"));
        String customSortDirections = encodeUrlParameter((String) requestMap.get("customSortDirections"));
        String tableName = encodeUrlParameter((String) requestMap.get("table"));
        // As in the other column methods, presence of the key alone selects report format, which
        // writes icons without links.
        boolean isReportFormat = requestMap.get("reportFormat") != null;

        // All values are fetched in one `getInfo` call so each row map carries the file, version,
        // lock, owner and access data used below and passed as `data` to the document permission
        // checks.
        StringList selects = new StringList();
        selects.add(DomainObject.SELECT_ID);
        selects.add(DomainObject.SELECT_TYPE);
        selects.add(DomainObject.SELECT_REVISION);
        selects.add(CommonDocument.SELECT_SUSPEND_VERSIONING);
        selects.add("current.access[checkout]");
        selects.add("current.access[checkin]");
        selects.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
        selects.add("format.file.name");
        selects.add("format.file.format");
        selects.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
        selects.add("interface.kindof[VC Document]");
        selects.add("vcfile");
        selects.add("vcmodule");
        selects.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKED);
        selects.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
        selects.add("current.access[toconnect]");
        selects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
        selects.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
        selects.add(DomainObject.SELECT_OWNER);
        selects.add("locked");
        selects.add("locker");

        // Rows are processed in the order this query returns them, and each adds exactly one entry
        // to `vector`.
        MapList list = DomainObject.getInfo(context, idsArray, selects);

        for (Map data : list)
        {

            // The capacity only presizes the buffer for the long HTML built per row.
            StringBuilder actions = new StringBuilder(1256);

            String objId = (String) data.get(DomainObject.SELECT_ID);
            // Active file version values arrive as lists; the last entry is taken, so versions [1,
            // 2] give "2", and an absent or empty list leaves null.
            StringList tempList = (StringList) data.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
            String verString = null;
            if (tempList != null && !tempList.isEmpty())
            {
                verString = tempList.get(tempList.size() - 1);
            }
            // The version id is taken the same way, from the last entry of its own list.
            tempList = (StringList) data.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
            String verId = null;
            if (tempList != null && !tempList.isEmpty())
            {
                verId = tempList.get(tempList.size() - 1);
            }

            // Compared ignoring case, so "true" and "TRUE" both mark a VC document; a missing
            // value gives false.
            boolean isVcDocument = "TRUE".equalsIgnoreCase((String) data.get("interface.kindof[VC Document]"));
            String objectType = (String) data.get(DomainObject.SELECT_TYPE);
            // Only objects whose parent type equals `CommonDocument.TYPE_DOCUMENTS` get action
            // icons; every other object gets a single non-breaking space.
            String parentType = CommonDocument.getParentType(context, objectType);
            // Only the first file name and first format are used, even when the object carries
            // several files. With none, both are empty.
            tempList = (StringList) data.get("format.file.name");
            // Backslashes are doubled before quotes are escaped; in the reverse order the
            // backslash added before a quote would itself be doubled. For example a\b'c becomes
            // a\\b\'c before HTML encoding.
            String fileName = tempList == null || tempList.isEmpty() ? "" : DisplayUtil.encodeForHTML(
                    tempList.firstElement().replace("\\", "\\\\").replace("'", "\\'"));
            tempList = (StringList) data.get("format.file.format");
            String fileFormat = tempList == null || tempList.isEmpty() ? "" : tempList.firstElement();

            if (CommonDocument.TYPE_DOCUMENTS.equals(parentType))
            {
                // The download icon depends only on this permission and is written before the
                // checkout icon, so both can appear side by side.
                if (CommonDocument.canDownload(context, data))
                {
                    String tooltip = I18nUtil.STR_DOWNLOAD_TOOLTIP.get(i18n);
                    if (!isReportFormat)
                    {
                        // The file name has its backslashes and single quotes escaped first and
                        // is then HTML-encoded, because it sits in a single-quoted JavaScript
                        // argument inside an HTML attribute, which the browser decodes before the
                        // script runs. verString is written unquoted and verId quoted, so a
                        // missing version gives JavaScript null and a missing id gives the string
                        // 'null'.
                        actions.append("<a href=\"javascript:callCheckout('").append(objId).append("','download','")
                                .append(fileName).append("','").append(fileFormat)
                                .append("',null,null,null,null,'null',").append(verString)
                                .append(",null,null, null,null, null,null ,null,null, null, '").append(verId)
                                .append("');\">")
                                .append("<img border='0' src='../common/images/iconActionDownload.gif' alt=\"")
                                .append(tooltip).append("\" title=\"").append(tooltip)
                                .append("\"></img></a>&#160;");
                    }
                    else
                    {
                        // In report format only the icon is written, with no link and no title
                        // attribute.
                        actions.append("<img border='0' src='../common/images/iconActionDownload.gif' alt=\"")
                                .append(tooltip).append("\"></img>&#160;");
                    }
                }
                // When checkout is not allowed, a non-breaking space is appended in place of the
                // icon.
                if (!CommonDocument.canCheckout(context, data))
                {
                    actions.append("&#160;");
                }
                else
                {
                    String tooltip = I18nUtil.STR_CHECKOUT_TOOLTIP.get(i18n);
                    if (!isReportFormat)
                    {
                        // Same `callCheckout` call as for download, differing only in the action
                        // argument "checkout".
                        actions.append("<a href=\"javascript:callCheckout('").append(objId).append("','checkout','")
                                .append(fileName).append("','").append(fileFormat)
                                .append("',null,null,null,null,'null',").append(verString)
                                .append(",null,null, null,null, null,null ,null,null, null, '").append(verId)
                                .append("');\">")
                                .append("<img border='0' src='../common/images/iconActionCheckOut.gif' alt=\"")
                                .append(tooltip).append("\" title=\"").append(tooltip)
                                .append("\"></img></a>&#160;");
                    }
                    else
                    {
                        // The report-format checkout icon, like the download one, carries no title
                        // attribute.
                        actions.append("<img border='0' src='../common/images/iconActionCheckOut.gif' alt=\"")
                                .append(tooltip).append("\"></img>&#160;");
                    }
                }
                // Either the standard checkin or the VC checkin permission enables the checkin
                // icon; which page it opens depends on the VC document and VC file flags.
                if (CommonDocument.canCheckin(context, data) || VCDocument.canVCCheckin(context, data))
                {
                    // `Boolean.valueOf` gives true only for "true" in any case; null or any other
                    // text gives false.
                    boolean vcFile = Boolean.valueOf((String) data.get("vcfile"));
                    String tooltip = I18nUtil.STR_CHECKIN_TOOLTIP.get(i18n);
                    if (!isReportFormat)
                    {
                        // Ordinary documents open the pre-checkin page with format selection shown
                        // and the team document program; VC documents hide the format and use VC
                        // file checkin instead.
                        if (!isVcDocument)
                        {
                            actions.append(
                                    "<a href=\"javascript:showModalDialog('../components/emxCommonDocumentPreCheckin.jsp?objectId=")
                                    .append(objId).append("&amp;customSortColumns=").append(customSortColumns)
                                    .append("&amp;customSortDirections=").append(customSortDirections)
                                    .append("&amp;uiType=").append(uiType).append("&amp;table=").append(tableName)
                                    .append("&amp;showFormat=true")
                                    .append("&amp;showComments=required")
                                    .append("&amp;objectAction=update")
                                    .append("&amp;JPOName=emxTeamDocumentBase")
                                    .append("&amp;appDir=teamcentral")
                                    .append("&amp;appProcessPage=emxTeamPostCheckinProcess.jsp")
                                    .append("&amp;refreshTableContent=true")
                                    .append("',730,450);\">");
                            actions.append("<img border='0' src='../common/images/iconActionCheckIn.gif' alt=\"")
                                    .append(tooltip).append("\" title=\"").append(tooltip)
                                    .append("\"></img></a>&#160;");
                        }
                        else
                        {
                            // For a VC file the file name cannot change; otherwise the name may
                            // change and override is set to false.
                            if (vcFile)
                            {
                                actions.append(
                                        "<a href=\"javascript:showModalDialog('../components/emxCommonDocumentPreCheckin.jsp?objectId=")
                                        .append(objId).append("&amp;customSortColumns=").append(customSortColumns)
                                        .append("&amp;customSortDirections=").append(customSortDirections)
                                        .append("&amp;uiType=").append(uiType).append("&amp;table=").append(tableName)
                                        .append("&amp;showFormat=false")
                                        .append("&amp;showComments=required")
                                        .append("&amp;objectAction=checkinVCFile")
                                        .append("&amp;allowFileNameChange=false")
                                        .append("&amp;noOfFiles=1&amp;JPOName=emxVCDocument")
                                        .append("&amp;methodName=checkinUpdate")
                                        .append("&amp;refreshTableContent=true")
                                        .append("', '730', '450');\">");
                                actions.append("<img border='0' src='../common/images/iconActionCheckIn.gif' alt=\"")
                                        .append(tooltip).append("\" title=\"").append(tooltip)
                                        .append("\"></img></a>&#160;");
                            }
                            else
                            {
                                actions.append(
                                        "<a href=\"javascript:showModalDialog('../components/emxCommonDocumentPreCheckin.jsp?objectId=")
                                        .append(objId).append("&amp;customSortColumns=").append(customSortColumns)
                                        .append("&amp;customSortDirections=").append(customSortDirections)
                                        .append("&amp;uiType=").append(uiType).append("&amp;table=").append(tableName)
                                        .append("&amp;override=false")
                                        .append("&amp;showFormat=false")
                                        .append("&amp;showComments=required")
                                        .append("&amp;objectAction=checkinVCFile")
                                        .append("&amp;allowFileNameChange=true")
                                        .append("&amp;noOfFiles=1&amp;JPOName=emxVCDocument")
                                        .append("&amp;methodName=checkinUpdate")
                                        .append("&amp;refreshTableContent=true")
                                        .append("', '730', '450');\">");
                                actions.append("<img border='0' src='../common/images/iconActionCheckIn.gif' alt=\"")
                                        .append(tooltip).append("\" title=\"").append(tooltip)
                                        .append("\"></img></a>&#160;");
                            }
                        }
                    }
                    else
                    {
                        // Unlike download and checkout, the report-format checkin icon keeps its
                        // title attribute.
                        actions.append("<img border='0' src='../common/images/iconActionCheckIn.gif' alt=\"")
                                .append(tooltip).append("\" title=\"").append(tooltip).append("\"></img>&#160;");
                    }
                }
                // The update icon appears only when files may be added and none of checkout,
                // standard checkin or VC checkin is allowed, so it never sits next to a checkout
                // or checkin icon.
                if (CommonDocument.canAddFiles(context, data) && !CommonDocument.canCheckout(context, data)
                        && !CommonDocument.canCheckin(context, data) && !VCDocument.canVCCheckin(context, data))
                {
                    String tooltip = I18nUtil.STR_UPDATE_TOOLTIP.get(i18n);
                    if (!isReportFormat)
                    {

                        actions.append("<a href=\"javascript:showModalDialog('../components/emxCommonDocumentPreCheckin.jsp?objectId=")
                                .append(objId).append("&amp;customSortColumns=").append(customSortColumns)
                                .append("&amp;customSortDirections=").append(customSortDirections).append("&amp;uiType=")
                                .append(uiType).append("&amp;table=").append(tableName).append("&amp;showFormat=true")
                                .append("&amp;showDescription=required")
                                .append("&amp;objectAction=checkin")
                                .append("&amp;showTitle=true")
                                .append("&amp;noOfFiles=1")
                                .append("&amp;JPOName=emxTeamDocumentBase")
                                .append("&amp;appDir=teamcentral")
                                .append("&amp;appProcessPage=emxTeamPostCheckinProcess.jsp")
                                .append("&amp;refreshTableContent=true")
                                .append("', '730', '450')\">");
                        // Update uses the append icon and a pre-checkin page with title and
                        // description shown and a single file allowed.
                        actions.append("<img border='0' src='../common/images/iconActionAppend.gif' alt=\"")
                                .append(tooltip).append("\" title =\"").append(tooltip)
                                .append("\"></img></a>&#160;");
                    }
                    else
                    {
                        actions.append("<img border='0' src='../common/images/iconActionAppend.gif' alt=\"")
                                .append(tooltip).append("\" title=\"").append(tooltip).append("\"></img>&#160;");
                    }
                }
                if (actions.length() == 0)
                {
                    actions.append("&#160;");
                }
            }
            else
            {
                // Non-document objects still contribute one cell, a single non-breaking space, so
                // every returned object adds exactly one entry.
                actions.append("&#160;");
            }
            vector.add(actions.toString());
        }
    }

    /**
     * `String.valueOf` turns null into "null", so a missing parameter is sent as that text; form
     * encoding turns "a b&c" into "a+b%26c". UTF-8 is always supported by Java, so the catch only
     * converts the checked exception.
     */
    private static String encodeUrlParameter(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    // Provides the template display of each listed report
    public Vector<String> getReportModelID(Context context, String[] args) throws Exception
    {
        // No catch here; `modelActions` logs its own failures before rethrowing them.
        try (Context ctx = context.getFrameContext("emxCATRgnReport"))
        {

            return this.modelActions(ctx, args);
        }
    }

    /**
     * Resolves the template of each listed report and returns its display HTML, using a
     * placeholder supplier for reports whose template cannot be resolved.
     */
    private Vector<String> modelActions(Context context, String[] args) throws Exception
    {
        Vector<String> vector = new Vector<>();

        HashMap<?, ?> programMap = (HashMap<?, ?>) JPO.unpackArgs(args);
        MapList columnValues = (MapList) programMap.get("objectList");
        Map<?, ?> paramList = (Map<?, ?>) programMap.get("paramList");
        // Unlike the other helpers, the locale, request info and i18n context are built before the
        // empty-list check.
        Locale locale = (Locale) paramList.get("localeObj");
        RequestNfo info = RequestInfo.newInstanceForJPO(context, locale.getLanguage(), this);
        boolean reportFormat = paramList.get("reportFormat") != null;
        I18nServerContext i18nCtx = new I18nServerContext(context, locale);

        if (columnValues == null || columnValues.size() <= 0)
        {
            return vector;
        }
        try
        {

            String[] instanceOIDArr = new String[columnValues.size()];
            for (int i = 0; i < columnValues.size(); i++)
            {
                instanceOIDArr[i] = (String) columnValues.get(i).get(DomainObject.SELECT_ID);
            }

            // Only the physical id and the stored input information attribute are needed to find
            // each report's template.
            StringList selectables = new StringList();
            selectables.add("physicalid");
            selectables.add("attribute[ReportInputInformation]");

            // One batched select loads both values for all rows; suppliers are added in the order
            // of its results.
            BusinessObjectWithSelectList selectBOWSL =
                    BusinessObject.getSelectBusinessObjectData(context, instanceOIDArr, selectables);

            List<DisplaySupplier> suppliers = new ArrayList<>(selectBOWSL.size());
            selectBOWSL.forEach(select -> {
                try
                {
                    String templateId = null;
                    try
                    {
                        // A non-empty attribute is parsed for the template id; an empty or missing
                        // one sends the lookup straight to the report data found by physical id.
                        String inputs = select.getSelectData("attribute[ReportInputInformation]");
                        if (inputs == null || inputs.isEmpty())
                        {
                            templateId = ReportDataServices.getReportDataObjectFromReference(info, select.getSelectData("physicalid"))
                                    .getTemplateId();
                        }
                        else
                        {
                            try
                            {
                                ReportInputInformation ri = new ReportInputInformation(context, inputs);
                                templateId = ri.getTemplateId();
                            }
                            catch (ReportServiceException e)
                            {
                                // When parsing fails, the error is logged and the template id is
                                // taken from the report data lookup instead.
                                Logger.error("Cannot read ReportInputInformation, initialization from Semantic Relations", e);
                                templateId = ReportDataServices
                                        .getReportDataObjectFromReference(info, select.getSelectData("physicalid"))
                                        .getTemplateId();
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        // Any failure, including one in the fallback lookup, is wrapped so the row
                        // becomes an unreachable entry instead of aborting the column.
                        throw new UnreachableObjectException(e);
                    }

                    // A resolved but null or empty template id is treated the same as an
                    // unreachable report.
                    if (templateId == null || templateId.isEmpty())
                    {
                        throw new UnreachableObjectException("No template attached");
                    }

                    suppliers.add(new TemplateInfo(context, templateId));
                }
                catch (UnreachableObjectException e)
                {
                    // Unreachable rows get a supplier keyed by physical id that carries the cause,
                    // so each selected object still has exactly one supplier and one output
                    // string.
                    suppliers.add(new UnreachableReportInfo(select.getSelectData("physicalid"), e));
                }
            });

            // The container is built only after all suppliers exist so it covers every row; each
            // `getDisplay` call then reads from it.
            ObjectDataContainer container = new ObjectDataContainer(info, suppliers);

            suppliers.forEach(supplier -> vector.add(supplier.getDisplay(info, i18nCtx, reportFormat, container)));

            return vector;
        }
        catch (Exception ex)
        {
            Logger.error("CATRgnReport_mxJPO", ex);
            throw ex;
        }
    }

    public Vector<String> getReportTemplateInfo(Context context, String[] args) throws Exception
    {
        try (Context ctx = context.getFrameContext("emxCATRgnReport"))
        {
            return this.templateInfo(ctx, args);
        }
    }

    /**
     * Builds the template file column: for each report a link showing the template's title that
     * opens the quick file view of the template object.
     */
    private Vector<String> templateInfo(Context context, String[] args) throws Exception
    {
        Vector<String> vector = new Vector<>();

        try
        {
            HashMap<?, ?> programMap = (HashMap<?, ?>) JPO.unpackArgs(args);
            MapList columnValues = (MapList) programMap.get("objectList");
            Map<?, ?> paramList = (Map<?, ?>) programMap.get("paramList");
            Locale locale = (Locale) paramList.get("localeObj");

            RequestNfo info = RequestInfo.newInstanceForJPO(context, locale.getLanguage(), this);

            // One service instance is created per call and reused for every row.
            CATRgnReportServices services = new CATRgnReportServices(info);
            for (Object object : columnValues)
            {
                StringBuilder actions = new StringBuilder();
                // Each row must be a `HashMap`; any other map type makes the cast throw and the
                // whole column fail.
                HashMap<?, ?> map = (HashMap<?, ?>) object;
                String reportId = (String) map.get(DomainObject.SELECT_ID);

                // Rows without an id get a non-breaking space, keeping one entry per row.
                if (reportId == null)
                {
                    actions.append("&#160;");
                    vector.add(actions.toString());
                    continue;
                }

                try
                {
                    // Template id, name and title may come precomputed in the row; only when the
                    // id is missing is the report loaded, and then all three are taken from it,
                    // replacing any name or title in the row.
                    String id = (String) map.get("reportTemplateId");
                    String fileName = (String) map.get("reportTemplateName");
                    String title = (String) map.get("reportTemplateTitle");
                    if (id == null)
                    {
                        CATRgnIReport report = services.getReportWithInputs(reportId);
                        id = report.getTemplateId();
                        fileName = report.getTemplateName();
                        title = report.getTemplateTitle();
                    }
                    if (id == null)
                    {
                        actions.append("&#160;");
                    }
                    else
                    {
                        // The title falls back to the file name, then to an empty string; a null
                        // title with file name "n" displays "n".
                        if (title == null)
                        {
                            title = fileName;
                        }
                        if (title == null)
                        {
                            title = "";
                        }

                        actions.append("<a href='javascript:");
                        // The link opens the quick file table dialog for the template object,
                        // passing its id as `objectId`.
                        actions.append(
                                "showModalDialog(\"emxTable.jsp?program=emxQuickFileAccess:getQuickFileObjects&amp;table=APPQuickFileSummary&amp;sortColumnName=ContainedIn&amp;emxSuiteDirectory=components&amp;suiteKey=Components&amp;sortDirection=ascending&amp;header=emxComponents.Common.FileDetails&amp;CancelButton=true&amp;CancelLabel=emxComponents.Button.Close&amp;HelpMarker=emxhelpquickfileview&amp;FilterFramePage=../components/emxCommonDocumentCheckoutUtil.jsp&amp;FilterFrameSize=1&amp;objectId=")
                                .append(id).append("\",700,600)'>");
                        actions.append(
                                "<img border=\"0\" src=\"../common/images/iconSmallPaperclipVertical.gif\" title=\"\"/>")
                                .append(DisplayUtil.encodeForHTML(title))
                                .append("</a>");
                        actions.append("&#160;");
                    }
                }
                catch (Exception ex)
                {
                    actions.append("&#160;");
                }
                vector.add(actions.toString());
            }

            return vector;
        }
        catch (Exception ex)
        {
            Logger.error("CATRgnReport_mxJPO", ex);
            throw ex;
        }
    }

    public Vector<String> getReportModelIcon(Context context, String[] args) throws Exception
    {
        try (Context ctx = context.getFrameContext("emxCATRgnReport"))
        {
            return this.modelIcon(ctx, args);
        }
    }

    /**
     * Treats every row id as a template id, wraps each in a `TemplateInfo` supplier and returns
     * their displays; an empty list gives an empty Vector.
     */
    private Vector<String> modelIcon(Context context, String[] args) throws Exception
    {
        Vector<String> vector = new Vector<>();

        try
        {
            HashMap<?, ?> programMap = (HashMap<?, ?>) JPO.unpackArgs(args);
            // Here `paramList` is cast to `HashMap`, whereas the other column helpers accept any
            // `Map`.
            HashMap<?, ?> paramList = (HashMap<?, ?>) programMap.get("paramList");
            Locale locale = (Locale) paramList.get("localeObj");

            RequestNfo info = RequestInfo.newInstanceForJPO(context, locale.getLanguage(), this);
            boolean reportFormat = paramList.get("reportFormat") != null;
            I18nServerContext i18nCtx = new I18nServerContext(context, locale);

            MapList columnValues = (MapList) programMap.get("objectList");
            List<DisplaySupplier> suppliers = new ArrayList<>(columnValues.size());
            columnValues.forEach(o -> {
                String id = (String) o.get(DomainObject.SELECT_ID);
                suppliers.add(new TemplateInfo(context, id));
            });

            // Built after all suppliers are created, then shared by every `getDisplay` call below,
            // as in `modelActions`.
            ObjectDataContainer container = new ObjectDataContainer(info, suppliers);

            suppliers.forEach(supplier -> vector.add(supplier.getDisplay(info, i18nCtx, reportFormat, container)));

            return vector;
        }
        catch (Exception ex)
        {
            // Failures are logged under the class name and rethrown; the public entry adds no
            // further handling.
            Logger.error("CATRgnReport_mxJPO", ex);
            throw ex;
        }
    }
}
