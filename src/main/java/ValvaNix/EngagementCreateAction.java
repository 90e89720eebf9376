/*
 * Creates an engagement on Hubspot from named inputs. execute calls init and resolveApiKey,
 * gathers the inputs into JSON paths, stores the request in settings, and hands it to
 * context.processRequest with this object as the row processor. The body always carries the
 * engagement type, followed by the common fields and then the fields for that type. addJsonField
 * writes each field only when its input is non-empty. prepare declares the output as dynamic from
 * the table's columns and parameters, and processRow copies each reply row into the output and
 * pushes it.
 */
package ValvaNix;

import ValvaNix.HubspotEndpoints.HubspotOperation;

public class EngagementCreateAction extends PropertyJsonBuilder implements Operation, RowProcessor {
  @Override
  public void execute(ExecutionContext context) throws MetadataException {
    init(context);
    resolveApiKey();

    JsonPathBuilder json = new JsonPathBuilder();
    // A missing or empty type falls back to NOTE, so the NOTE branch below is the one taken.
    String engagementType = context.getInput("engagementtype");
    if (StringUtil.isNullOrEmpty(engagementType)) {
      engagementType = "NOTE";
    }

    // This is written directly rather than through addJsonField because the type is never empty at
    // this point.
    json.add("/json/engagement/type", engagementType, DataCategory.STRING);

    // These common paths apply to every type. Each one is skipped when its input is null or empty,
    // so the JSON holds only what was supplied.
    addJsonField(json, "/json/engagement/active", context.getInput("engagementisactive"), "boolean");
    addJsonField(json, "/json/engagement/timestamp", context.getInput("engagementtime"), "datetime");
    addJsonField(json, "/json/associations/contactIds", context.getInput("associatedcontacts"), "array");
    addJsonField(json, "/json/associations/companyIds", context.getInput("associatedcompanies"), "array");
    addJsonField(json, "/json/associations/dealIds", context.getInput("associateddeals"), "array");
    addJsonField(json, "/json/associations/ownerIds", context.getInput("associatedowners"), "array");

    // The comparisons are case-sensitive. A type such as "note" is still sent as given, but it
    // matches no branch, so no metadata fields are added.
    if (engagementType.equals("NOTE")) {
      addJsonField(json, "/json/metadata/body", context.getInput("notebody"), "string");
    }
    else if (engagementType.equals("EMAIL")) {
      addJsonField(json, "/json/metadata/from/email", context.getInput("fromemail"), "string");
      addJsonField(json, "/json/metadata/from/firstName", context.getInput("fromfirstname"), "string");
      addJsonField(json, "/json/metadata/from/lastName", context.getInput("fromlastname"), "string");
      addJsonField(json, "/json/metadata/to", context.getInput("toemail"), "emailarray");
      addJsonField(json, "/json/metadata/cc", context.getInput("emailcc"), "emailarray");
      addJsonField(json, "/json/metadata/bcc", context.getInput("emailbcc"), "emailarray");
      addJsonField(json, "/json/metadata/subject", context.getInput("emailsubject"), "string");
      addJsonField(json, "/json/metadata/html", context.getInput("emailhtml"), "string");
      addJsonField(json, "/json/metadata/text", context.getInput("emailtext"), "string");
    }
    else if (engagementType.equals("TASK")) {
      addJsonField(json, "/json/metadata/body", context.getInput("taskbody"), "string");
      addJsonField(json, "/json/metadata/status", context.getInput("taskstatus"), "string");
      addJsonField(json, "/json/metadata/forObjectType", context.getInput("taskforobjecttype"), "string");
    }
    else if (engagementType.equals("MEETING")) {
      addJsonField(json, "/json/metadata/body", context.getInput("meetingbody"), "string");
      addJsonField(json, "/json/metadata/startTime", context.getInput("meetingstarttime"), "datetime");
      addJsonField(json, "/json/metadata/endTime", context.getInput("meetingendtime"), "datetime");
      addJsonField(json, "/json/metadata/title", context.getInput("meetingtitle"), "string");
    }

    // The builder is turned into text only after all paths are added. A path added after this line
    // would not reach the request.
    String postData = json.toString();

    // Handed to the request as the repeatelement setting, alongside the URL, the method and the
    // body.
    String repeatElement = "/json/engagement";

    settings.setValue("postdata", postData);
    settings.setValue("url", HubspotEndpoints.getUrl(HubspotOperation.CREATE_ENGAGEMENT));
    settings.setValue("requesttype", "POST");
    settings.setValue("repeatelement", repeatElement);
    // this is passed as the RowProcessor, which is how reply rows reach processRow below.
    context.processRequest(new ResponseParser(), this.settings, this, context.getRequestOptions());
  }
  
  
  
  @Override
  public void prepare(MetadataRow tableMeta) throws MetadataException {
    // The output is marked dynamic first, then the table's columns and parameters are added, and
    // flushOutput runs only after both.
    context.getOutputInfo().setDynamic(true);

    context.getOutputInfo().add(tableMeta.getColumns());
    context.getOutputInfo().add(tableMeta.getParameters());
    context.flushOutput();
  }


  /** Each row of the reply, the engagement created, is a row of the output. */
  @Override
  public void processRow(MetadataRow row) {
    // Every name in the row is copied, and pushRow then emits one output row per reply row.
    for (String name : row.getNames()) context.setOutput(name, row.getValue(name));
    context.pushRow();
  }

  @Override
  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info desc='Creates an engagement (a note, email, task or meeting) associated with contacts, companies, deals and owners.'>");
    sb.append("<input name='EngagementType' desc='NOTE, EMAIL, TASK or MEETING.' default='NOTE'/>");
    sb.append("<input name='EngagementIsActive' desc='Whether the engagement is active (true or false).'/>");
    sb.append("<input name='EngagementTime' desc='When the engagement takes place.'/>");
    sb.append("<input name='AssociatedContacts' desc='The ids of the contacts it is associated with, separated by commas.'/>");
    sb.append("<input name='AssociatedCompanies' desc='The ids of the companies it is associated with, separated by commas.'/>");
    sb.append("<input name='AssociatedDeals' desc='The ids of the deals it is associated with, separated by commas.'/>");
    sb.append("<input name='AssociatedOwners' desc='The ids of the owners it is associated with, separated by commas.'/>");
    sb.append("<input name='NoteBody' desc='The text of a NOTE.'/>");
    sb.append("<input name='FromEmail' desc='The sender of an EMAIL.'/>");
    sb.append("<input name='FromFirstName' desc='The first name of the sender of an EMAIL.'/>");
    sb.append("<input name='FromLastName' desc='The last name of the sender of an EMAIL.'/>");
    sb.append("<input name='ToEmail' desc='The recipients of an EMAIL, separated by commas.'/>");
    sb.append("<input name='EmailCc' desc='The cc recipients of an EMAIL, separated by commas.'/>");
    sb.append("<input name='EmailBcc' desc='The bcc recipients of an EMAIL, separated by commas.'/>");
    sb.append("<input name='EmailSubject' desc='The subject of an EMAIL.'/>");
    sb.append("<input name='EmailHtml' desc='The HTML body of an EMAIL.'/>");
    sb.append("<input name='EmailText' desc='The text body of an EMAIL.'/>");
    sb.append("<input name='TaskBody' desc='The text of a TASK.'/>");
    sb.append("<input name='TaskStatus' desc='The status of a TASK.'/>");
    sb.append("<input name='TaskForObjectType' desc='The type of object a TASK is for.'/>");
    sb.append("<input name='MeetingBody' desc='The text of a MEETING.'/>");
    sb.append("<input name='MeetingStartTime' desc='When a MEETING starts.'/>");
    sb.append("<input name='MeetingEndTime' desc='When a MEETING ends.'/>");
    sb.append("<input name='MeetingTitle' desc='The title of a MEETING.'/>");
    sb.append("<output name='Id' desc='The id of the engagement.'/>");
    sb.append("<output name='PortalId' desc='The portal the engagement belongs to.'/>");
    sb.append("<output name='Type' desc='The type of the engagement.'/>");
    sb.append("<output name='Active' desc='Whether the engagement is active.'/>");
    sb.append("<output name='CreatedAt' desc='When the engagement was created.'/>");
    sb.append("<output name='Timestamp' desc='When the engagement takes place.'/>");
    sb.append("</rsb:info>");
    return sb.toString();
  }
  
  /**
   * Maps one input string onto the JSON builder according to valueType. A valueType not listed
   * here adds nothing, as does a null or empty value.
   */
  private void addJsonField(JsonPathBuilder json, String path, String value, String valueType) throws MetadataException {
    if (StringUtil.isNullOrEmpty(value)) {
      // Field will be skipped.
      return;
    }

    if (valueType.equals("boolean")) {
      // The value is reduced to the literal true or false. The second argument passed to toBoolean
      // is true.
      json.add(path, StringUtil.toBoolean(value, true) ? "true" : "false", DataCategory.BOOLEAN);
    }
    else if (valueType.equals("datetime")) {
      // Seconds are written as milliseconds.
      json.add(path, "" + (DateValue.parse(value, false, true).getEpochSeconds() * 1000L), DataCategory.NUMBER);
    }
    else if (valueType.equals("string")) {
      json.add(path, value, DataCategory.STRING);
    }
    else if (valueType.equals("array")) {
      // Each listed value becomes an array element.
      String[] values = StringUtil.splitList(value, true);
      // Indices start at 0 and follow list order. If splitList yields 11 and 22, the builder gets
      // path[0]=11 and path[1]=22, both typed as numbers.
      for (int i = 0; i < values.length; i++) {
        json.add(path + "[" + i + "]", values[i], DataCategory.NUMBER);
      }
    }
    else if (valueType.equals("emailarray")) {
      // Each listed value becomes an array element with an email field.
      String[] values = StringUtil.splitList(value, true);
      // Each address gets its own object. With two addresses the paths are path[0]/email and
      // path[1]/email, both typed as strings.
      for (int i = 0; i < values.length; i++) {
        json.add(path + "[" + i + "]/email", values[i], DataCategory.STRING);
      }
    }
  }

}
