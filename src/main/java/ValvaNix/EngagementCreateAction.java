package ValvaNix;

import ValvaNix.HubspotEndpoints.HubspotOperation;

public class EngagementCreateAction extends PropertyJsonBuilder implements RequestAction, DescribedAction {
  @Override
  public void execute(ActionContext context) throws MetadataException {
    init(context);

    EncryptedJson jsl = new EncryptedJson();
    String engagementType = context.getInput("engagementtype");
    // Missing or empty type defaults to NOTE.
    if (StringUtil.isNullOrEmpty(engagementType)) {
      engagementType = "NOTE";
    }

    // Type is always written; every other field is added only when its input is non-empty.
    jsl.set("/json/engagement/type", engagementType, JsonType.STRING);

    addJsonField(jsl, "/json/engagement/active", context.getInput("engagementisactive"), "boolean");
    addJsonField(jsl, "/json/engagement/timestamp", context.getInput("engagementtime"), "datetime");
    addJsonField(jsl, "/json/associations/contactIds", context.getInput("associatedcontacts"), "array");
    addJsonField(jsl, "/json/associations/companyIds", context.getInput("associatedcompanies"), "array");
    addJsonField(jsl, "/json/associations/dealIds", context.getInput("associateddeals"), "array");
    addJsonField(jsl, "/json/associations/ownerIds", context.getInput("associatedowners"), "array");

    // Comparisons are case-sensitive, so a lowercase type gets no metadata fields.
    if (engagementType.equals("NOTE")) {
      addJsonField(jsl, "/json/metadata/body", context.getInput("notebody"), "string");
    }
    else if (engagementType.equals("EMAIL")) {
      addJsonField(jsl, "/json/metadata/from/email", context.getInput("fromemail"), "string");
      addJsonField(jsl, "/json/metadata/from/firstName", context.getInput("fromfirstname"), "string");
      addJsonField(jsl, "/json/metadata/from/lastName", context.getInput("fromlastname"), "string");
      addJsonField(jsl, "/json/metadata/to", context.getInput("toemail"), "emailarray");
      addJsonField(jsl, "/json/metadata/cc", context.getInput("emailcc"), "emailarray");
      addJsonField(jsl, "/json/metadata/bcc", context.getInput("emailbcc"), "emailarray");
      addJsonField(jsl, "/json/metadata/subject", context.getInput("emailsubject"), "string");
      addJsonField(jsl, "/json/metadata/html", context.getInput("emailhtml"), "string");
      addJsonField(jsl, "/json/metadata/text", context.getInput("emailtext"), "string");
    }
    else if (engagementType.equals("TASK")) {
      addJsonField(jsl, "/json/metadata/body", context.getInput("taskbody"), "string");
      addJsonField(jsl, "/json/metadata/status", context.getInput("taskstatus"), "string");
      addJsonField(jsl, "/json/metadata/forObjectType", context.getInput("taskforobjecttype"), "string");
    }
    else if (engagementType.equals("MEETING")) {
      addJsonField(jsl, "/json/metadata/body", context.getInput("meetingbody"), "string");
      addJsonField(jsl, "/json/metadata/startTime", context.getInput("meetingstarttime"), "datetime");
      addJsonField(jsl, "/json/metadata/endTime", context.getInput("meetingendtime"), "datetime");
      addJsonField(jsl, "/json/metadata/title", context.getInput("meetingtitle"), "string");
    }

    // Built in full before the settings are filled, since the request body is fixed at this point.
    String postData = jsl.toString();

    // Response rows are read from the engagement object.
    String repeatElement = "/json/engagement";

    settings.put("postdata", postData);
    settings.put("url", HubspotEndpoints.getUrl(HubspotOperation.CREATE_ENGAGEMENT));
    settings.put("requesttype", "POST");
    settings.put("repeatelement", repeatElement);
    context.invoke(new RestRequestHandler(), this.settings, this);
  }
  
  
  
  @Override
  public void prepare(MetadataRow tableMeta) throws MetadataException {
    // Output columns are dynamic and include both the table's columns and its parameters.
    context.getOutputInfo().setDynamic(true);

    context.getOutputInfo().add(tableMeta.getColumns());
    context.getOutputInfo().add(tableMeta.getParameters());
    context.flushOutput();
  }


  @Override
  public String getDescription() {
    return "";
  }
  
  private void addJsonField(EncryptedJson jsl, String path, String value, String valueType) throws MetadataException {
    // Null and empty values leave the path unset, so the field is left out of the JSON.
    if (StringUtil.isNullOrEmpty(value)) {
      // Field will be skipped.
      return;
    }

    if (valueType.equals("boolean")) {
      // Any value that does not parse as a boolean becomes true.
      jsl.set(path, StringUtil.toBoolean(value, true) ? "true" : "false", JsonType.BOOLEAN);
    }
    else if (valueType.equals("datetime")) {
      // Seconds are written as milliseconds.
      jsl.set(path, "" + (DateValue.parse(value, false, true).getEpochSeconds() * 1000L), JsonType.NUMBER);
    }
    else if (valueType.equals("string")) {
      jsl.set(path, value, JsonType.STRING);
    }
    else if (valueType.equals("array")) {
      // Each listed value becomes an array element.
      String[] values = StringUtil.splitList(value, true);
      for (int i = 0; i < values.length; i++) {
        jsl.set(path + "[" + i + "]", values[i], JsonType.NUMBER);
      }
    }
    else if (valueType.equals("emailarray")) {
      // Each listed value becomes an array element with an email field.
      String[] values = StringUtil.splitList(value, true);
      for (int i = 0; i < values.length; i++) {
        jsl.set(path + "[" + i + "]/email", values[i], JsonType.STRING);
      }
    }
  }

}
