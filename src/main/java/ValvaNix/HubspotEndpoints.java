/*
 * Maps the operations of a remote REST API to the details needed to call it: a URL or URL
 * template, the JSON path of the result rows, an extra path suffix, the names of the paging and
 * limit query parameters, a page size, and related operations. Each lookup is a static switch over
 * HubspotOperation with a fallback value for the constants it does not list, so an operation can
 * appear in some tables and not in others. For example, SELECT_ALL_DEALS resolves to the paged
 * deals URL, rows under /json/deals, paging parameter offset, limit parameter limit, page size
 * 250, and SELECT_DEAL_BY_ID as its per-record partner. No state is shared beyond the constant
 * fields, so the lookups can be called in any order.
 */
package ValvaNix;

/**
 * All members are static, and each lookup reads only its argument and the constant fields, so
 * repeated calls with the same operation give the same answer.
 */
public class HubspotEndpoints {

    /**
     * Each path starts at the /json root that getResultsPath also uses. The array is final, so the
     * reference is fixed, but any caller can still overwrite its elements because arrays in Java
     * are mutable.
     */
    public static final String[] messagePaths = new String[]{"/json/message", "/json/validationResults/[]/message",
            "/json/engagement/access_token"};

    /**
     * Holds one path, the same one errorTypePathsAlt holds, so reading either array currently
     * gives the same location.
     */
    public static final String[] errorTypePaths = new String[]{"/json/errortype"};

    /**
     * Holds the same single entry as errorTypePaths.
     */
    public static final String[] errorTypePathsAlt = new String[]{"/json/errortype"};

    /**
     * Holds one error type string, which can be matched against the value read from an error type
     * path.
     */
    public static final String[] rateLimitErrorTypes = {"RATE_LIMIT"};

    /**
     * Prefix of every non-empty URL that getUrl returns, so changing it moves all of them at once.
     */
    public static final String baseUrl = "https://api.hubapi.com";

    /**
     * Lists every request kind that the lookups below recognise. The switches match constants only
     * by identity, never by ordinal or declaration order, so reordering constants changes no
     * result here. A new constant falls through every switch to its fallback (empty URL, /json,
     * empty parameter names, size -1, NONE) until a case is added for it.
     */
    public enum HubspotOperation {
        /**
         * Marker constant: getUrl maps it to an empty string, and getByIdOperation returns it when
         * an operation has no per-record partner.
         */
        NONE,
        ADD_CONTACT_TO_LIST,
        CREATE_COMPANY,
        CREATE_COMPANY_PROPERTY,
        CREATE_COMPANY_PROPERTY_GROUP,
        CREATE_CONTACT,
        CREATE_CONTACT_LIST,
        CREATE_CONTACT_PROPERTY,
        CREATE_CONTACT_PROPERTY_GROUP,
        CREATE_TICKET,
        CREATE_TICKET_PROPERTY,
        CREATE_TICKET_PROPERTY_GROUP,
        CREATE_DEAL,
        CREATE_DEAL_ASSOCIATION,
        CREATE_DEAL_PIPELINE,
        CREATE_DEAL_PROPERTY,
        CREATE_DEAL_PROPERTY_GROUP,
        CREATE_ENGAGEMENT,
        CREATE_FORM,
        CREATE_ECOMMERCE_SETTINGS,
        CREATE_SETTING,
        CREATE_SOCIAL_MEDIA_MESSAGE,
        CREATE_WORKFLOW,
        CREATE_PRODUCT,
        CREATE_LINE_ITEM,
        CREATE_CRM_ASSOCIATION,
        CREATE_MARKETING_EMAILS,
        DELETE_COMPANY,
        DELETE_COMPANY_PROPERTY,
        DELETE_COMPANY_PROPERTY_GROUP,
        DELETE_CONTACT,
        DELETE_CONTACT_LIST,
        DELETE_CONTACT_PROPERTY,
        DELETE_CONTACT_PROPERTY_GROUP,
        DELETE_TICKET,
        DELETE_TICKET_PROPERTY,
        DELETE_TICKET_PROPERTY_GROUP,
        DELETE_DEAL,
        DELETE_DEAL_ASSOCIATION,
        DELETE_DEAL_PIPELINE,
        DELETE_DEAL_PROPERTY,
        DELETE_DEAL_PROPERTY_GROUP,
        DELETE_EMAIL_SUBSCRIPTION,
        DELETE_ENGAGEMENT,
        DELETE_FORM,
        DELETE_SETTING,
        DELETE_SOCIAL_MEDIA_MESSAGE,
        DELETE_WORKFLOW,
        DELETE_PRODUCT,
        DELETE_PRODUCT_IDS,
        DELETE_LINE_ITEM,
        DELETE_LINE_ITEM_IDS,
        DELETE_CRM_ASSOCIATION,
        DELETE_MARKETING_EMAIL,
        RECENT_CONTACTS,
        RECENTLY_CREATED_COMPANIES,
        RECENTLY_MODIFIED_COMPANIES,
        RECENTLY_CREATED_DEALS,
        RECENTLY_MODIFIED_DEALS,
        RECENTLY_MODIFIED_ENGAGEMENTS,
        REMOVE_CONTACT_FROM_LIST,
        REFRESH_OAUTH_TOKEN,
        SELECT_ALL_COMPANIES,
        SELECT_ALL_COMPANY_PROPERTIES,
        SELECT_COMPANY_PROPERTIES_HISTORY,
        SELECT_ALL_COMPANY_PROPERTY_GROUPS,
        SELECT_ALL_CONTACT_LIST_MEMBERSHIPS,
        SELECT_ALL_CONTACT_LISTS,
        SELECT_ALL_CONTACT_PROPERTIES,
        SELECT_ALL_CONTACT_PROPERTY_GROUPS,
        SELECT_ALL_CONTACTS,
        SELECT_ALL_DEAL_PIPELINES,
        SELECT_ALL_DEAL_PROPERTIES,
        SELECT_ALL_DEAL_PROPERTY_GROUPS,
        SELECT_ALL_DEALS,
        SELECT_ALL_ECOMMERCE_SYNC_ERRORS,
        SELECT_ALL_ECOMMERCE_SETTINGS,
        SELECT_ALL_EMAILCAMPAIGNS,
        SELECT_ALL_ENGAGEMENTS,
        SELECT_ALL_ENGAGEMENTSSCHEDULEDTASKS,
        SELECT_ALL_EVENTS,
        SELECT_ALL_FORMS,
        SELECT_ALL_FORMFIELDS,
        SELECT_ALL_OWNERS,
        SELECT_ALL_SETTINGS,
        SELECT_ALL_SOCIAL_MEDIA_CHANNELS,
        SELECT_ALL_SOCIAL_MEDIA_MESSAGES,
        SELECT_ALL_WORKFLOWS,
        SELECT_ALL_TICKETS,
        SELECT_ALL_TICKET_PROPERTIES,
        SELECT_ALL_TICKET_PROPERTY_GROUPS,
        SELECT_BLOG_AUTHOR_BY_ID,
        SELECT_BLOG_BY_ID,
        SELECT_BLOG_TOPIC_BY_ID,
        SELECT_BLOG_POST_BY_ID,
        SELECT_COMPANY_BY_ID,
        SELECT_COMPANY_PROPERTY_BY_NAME,
        SELECT_COMPANY_PROPERTY_GROUP_BY_NAME,
        SELECT_COMMENT_BY_ID,
        SELECT_CONTACT_EMAILS,
        SELECT_CONTACT_BY_ID,
        SELECT_CONTACT_IDS,
        SELECT_CONTACT_LIST_IDS,
        SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST,
        SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS,
        SELECT_CONTACT_PROPERTY_GROUPNAME,
        SELECT_CONTACT_PROPERTY_GROUP_ID,
        SELECT_CONTACT_PROPERTY_NAME,
        SELECT_CONTACT_STATISTICS,
        SELECT_CONTACT_USERTOKENS,
        SELECT_CONTACTS_IN_LIST,
        SELECT_CONTACTS_IN_COMPANY,
        SELECT_CONTACT_FORM_SUBMISSIONS,
        SELECT_CONTACT_FORM_SUBMISSIONS_BY_ID,
        SELECT_CONTACT_IDENTITY_PROFILES,
        SELECT_CONTACT_IDENTITY_PROFILES_BY_ID,
        SELECT_ALL_TASKS,
        SELECT_DEAL_BY_ID,
        SELECT_DEAL_PIPELINE_BY_ID,
        SELECT_DEAL_PROPERTY_GROUPNAME,
        SELECT_DEAL_PROPERTY_GROUP_ID,
        SELECT_DEAL_PROPERTY_NAME,
        SELECT_DOMAIN_BY_ID,
        SELECT_ECOMMERCE_SYNC_ERRORS_BY_APPID,
        SELECT_ECOMMERCE_SETTINGS_BY_APPID,
        SELECT_EMAILCAMPAIGN_BY_ID,
        SELECT_EMAILCAMPAIGN_EVENTS,
        SELECT_EMAILCAMPAIGN_EVENT_ID,
        SELECT_DYNAMIC_CONTACT_LISTS,
        SELECT_EMAIL_SUBSCRIPTION_TYPE,
        SELECT_EMAIL_SUBSCRIPTIONS,
        SELECT_ENGAGEMENT_BY_ID,
        SELECT_ENGAGEMENTSCHEDULEDTASKS_BY_ID,
        SELECT_FILE_BY_ID,
        SELECT_FOLDER_BY_ID,
        SELECT_FORMS_ID,
        SELECT_PAGE_BY_ID,
        SELECT_RECENT_EMAILCAMPAIGNS,
        SELECT_RECENT_CONTACTS_IN_LIST,
        SELECT_SOCIAL_MEDIA_CHANNEL_ID,
        SELECT_SOCIAL_MEDIA_MESSAGE_ID,
        SELECT_STATIC_CONTACT_LISTS,
        SELECT_TEMPLATE_BY_ID,
        SELECT_URL_MAPPING_BY_ID,
        SELECT_WORKFLOW_ID,
        SELECT_PRODUCTS,
        SELECT_PRODUCT_BY_ID,
        SELECT_CONTACT_PROPERTIES_HISTORY,
        SELECT_CONTACT_PROPERTIES_HISTORY_BY_ID,
        SELECT_CONTACT_PROPERTIES_HISTORY_IN_LIST,
        SELECT_DEAL_PROPERTIES_HISTORY,
        SELECT_DEAL_PROPERTIES_HISTORY_BY_ID,
        SELECT_DEAL_PROPERTIES_HISTORY_IN_LIST,
        SELECT_LINE_ITEMS,
        SELECT_LINE_ITEM_BY_ID,
        SELECT_CRM_ASSOCIATIONS,
        SELECT_MARKETING_EMAILS,
        SELECT_MARKETING_EMAILS_BY_ID,
        SELECT_TICKET_BY_ID,
        SELECT_TICKET_IDS,
        SELECT_TICKET_PROPERTY_GROUP_ID,
        SELECT_TICKET_PROPERTY_NAME,
        SEARCH_BLOGS,
        SEARCH_BLOG_AUTHORS,
        SEARCH_BLOG_POSTS,
        SEARCH_BLOG_TOPICS,
        SEARCH_COMMENTS,
        SEARCH_CONTACTS,
        SEARCH_DOMAINS,
        SEARCH_FILES,
        SEARCH_FOLDERS,
        SEARCH_PAGES,
        SEARCH_TEMPLATES,
        SEARCH_URL_MAPPINGS,
        SELECT_ANALYTICS,
        UPDATE_COMPANY,
        UPDATE_COMPANY_PROPERTY,
        UPDATE_COMPANY_PROPERTY_GROUP,
        UPDATE_CONTACT,
        UPDATE_CONTACT_LIST,
        UPDATE_CONTACT_PROPERTY,
        UPDATE_CONTACT_PROPERTY_GROUP,
        UPDATE_TICKET,
        UPDATE_TICKET_PROPERTY,
        UPDATE_TICKET_PROPERTY_GROUP,
        UPDATE_DEAL,
        UPDATE_DEAL_PIPELINE,
        UPDATE_DEAL_PROPERTY,
        UPDATE_DEAL_PROPERTY_GROUP,
        UPDATE_ENGAGEMENT,
        UPDATE_FORM,
        UPDATE_SETTING,
        UPDATE_PRODUCT,
        UPDATE_LINE_ITEM,
        UPDATE_EMAIL_SUBSCRIPTIONS,
        UPDATE_MARKETING_EMAILS
    }

    /**
     * Returns a full URL or a URL template for op. Some templates contain positional placeholders
     * that the caller must fill before sending. %1$s and %2$s follow java.util.Formatter syntax,
     * so String.format(url, "42") turns the ADD_CONTACT_TO_LIST template into
     * .../contacts/v1/lists/42/add. Other URLs stop at a collection root, some with a trailing
     * slash and some without, and the caller appends any id or suffix. A null op throws
     * NullPointerException from the switch.
     */
    public static String getUrl(HubspotOperation op) {
        // There is no default branch, so this empty string is also the result for every constant
        // without a case; an empty result means that no URL is known.
        String url = "";
        switch (op) {
            // Matches the initial value, so this case could be removed without changing the result
            // for NONE.
            case NONE: url = ""; break;
            case CREATE_CONTACT: url = baseUrl + "/contacts/v1/contact"; break;
            case SELECT_ALL_CONTACT_LIST_MEMBERSHIPS:
            case SELECT_CONTACT_FORM_SUBMISSIONS:
            case SELECT_CONTACT_IDENTITY_PROFILES:
            case SELECT_ALL_CONTACTS:
            // Five operations share this listing URL, so anything that tells them apart must come
            // from the other lookups or from the caller. SELECT_ALL_CONTACTS and
            // SELECT_CONTACT_PROPERTIES_HISTORY get identical answers from every method here
            // except getCanonicalOperation, which returns each of them unchanged.
            case SELECT_CONTACT_PROPERTIES_HISTORY: url = baseUrl + "/contacts/v1/lists/all/contacts/all"; break;
            case RECENT_CONTACTS: url = baseUrl + "/contacts/v1/lists/recently_updated/contacts/recent"; break;
            case RECENTLY_CREATED_COMPANIES: url = baseUrl + "/companies/v2/companies/recent/created"; break;
            case RECENTLY_MODIFIED_COMPANIES: url = baseUrl + "/companies/v2/companies/recent/modified"; break;
            case RECENTLY_CREATED_DEALS: url = baseUrl + "/deals/v1/deal/recent/created"; break;
            case RECENTLY_MODIFIED_DEALS: url = baseUrl + "/deals/v1/deal/recent/modified"; break;
            case RECENTLY_MODIFIED_ENGAGEMENTS: url = baseUrl + "/engagements/v1/engagements/recent/modified"; break;
            case SELECT_CONTACT_IDS:
            // SELECT_CONTACT_IDS is also the per-record partner that getByIdOperation gives for
            // the contact listings, so those listings lead to this batch URL.
            case SELECT_CONTACT_PROPERTIES_HISTORY_IN_LIST: url = baseUrl + "/contacts/v1/contact/vids/batch"; break;
            case SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS:
            // %1$s takes the contact id, and both operations here fill the same profile template.
            case SELECT_CONTACT_BY_ID: url = baseUrl + "/contacts/v1/contact/vid/%1$s/profile"; break;
            case SELECT_CONTACT_FORM_SUBMISSIONS_BY_ID:
            case SELECT_CONTACT_IDENTITY_PROFILES_BY_ID:
            // Ends with a slash and has no placeholder, so the id is appended directly. getSuffix
            // supplies /form-submissions or /identity-profiles for the first two operations and
            // nothing for the properties-history one.
            case SELECT_CONTACT_PROPERTIES_HISTORY_BY_ID: url = baseUrl + "/contacts/v1/contact/vid/"; break;
            case SELECT_CONTACT_EMAILS: url = baseUrl + "/contacts/v1/contact/emails/batch"; break;
            case SELECT_CONTACT_USERTOKENS: url = baseUrl + "/contacts/v1/contact/utks/batch"; break;
            case SEARCH_CONTACTS: url = baseUrl + "/contacts/v1/search/query"; break;
            case CREATE_CONTACT_LIST:
            case DELETE_CONTACT_LIST:
            case SELECT_ALL_CONTACT_LISTS:
            case UPDATE_CONTACT_LIST: url = baseUrl + "/contacts/v1/lists"; break;
            case UPDATE_CONTACT:
            // Ends at /vid with no trailing slash and no placeholder, so whatever builds the final
            // URL has to add both the separator and the id.
            case DELETE_CONTACT: url = baseUrl + "/contacts/v1/contact/vid"; break;
            case SELECT_CONTACT_LIST_IDS: url = baseUrl + "/contacts/v1/lists/batch"; break;
            case SELECT_STATIC_CONTACT_LISTS: url = baseUrl + "/contacts/v1/lists/static"; break;
            case SELECT_DYNAMIC_CONTACT_LISTS: url = baseUrl + "/contacts/v1/lists/dynamic"; break;
            case SELECT_ALL_CONTACT_PROPERTY_GROUPS:
            case SELECT_CONTACT_PROPERTY_GROUP_ID:
            case SELECT_CONTACT_PROPERTY_GROUPNAME:
            case CREATE_CONTACT_PROPERTY_GROUP:
            case UPDATE_CONTACT_PROPERTY_GROUP:
            case DELETE_CONTACT_PROPERTY_GROUP: url = baseUrl + "/contacts/v1/groups"; break;
            case SELECT_CONTACT_PROPERTY_NAME: url = baseUrl + "/properties/v1/contacts/properties/named"; break;
            case SELECT_ALL_CONTACT_PROPERTIES:
            case CREATE_CONTACT_PROPERTY:
            case DELETE_CONTACT_PROPERTY:
            case UPDATE_CONTACT_PROPERTY: url = baseUrl + "/properties/v1/contacts/properties"; break;
            case SELECT_ALL_DEALS:
            case SELECT_DEAL_PROPERTIES_HISTORY:
            // All three operations use the paged listing, including
            // SELECT_DEAL_PROPERTIES_HISTORY_BY_ID, which is the partner getByIdOperation gives
            // for SELECT_DEAL_PROPERTIES_HISTORY.
            case SELECT_DEAL_PROPERTIES_HISTORY_BY_ID: url = baseUrl + "/deals/v1/deal/paged"; break;
            case SELECT_DEAL_BY_ID:
            case CREATE_DEAL:
            case DELETE_DEAL:
            case UPDATE_DEAL: url = baseUrl + "/deals/v1/deal"; break;
            case CREATE_DEAL_ASSOCIATION:
            // Two placeholders filled in argument order: String.format(url, "7", "x") gives
            // .../deals/v1/deal/7/associations/x. Passing a single argument throws
            // MissingFormatArgumentException for %2$s.
            case DELETE_DEAL_ASSOCIATION: url = baseUrl + "/deals/v1/deal/%1$s/associations/%2$s"; break;
            case SELECT_ALL_DEAL_PIPELINES:
            case SELECT_DEAL_PIPELINE_BY_ID:
            case CREATE_DEAL_PIPELINE:
            case DELETE_DEAL_PIPELINE:
            case UPDATE_DEAL_PIPELINE: url = baseUrl + "/deals/v1/pipelines"; break;
            case SELECT_ALL_DEAL_PROPERTY_GROUPS:
            case CREATE_DEAL_PROPERTY_GROUP: url = baseUrl + "/deals/v1/groups"; break;
            case SELECT_DEAL_PROPERTY_GROUP_ID:
            case SELECT_DEAL_PROPERTY_GROUPNAME:
            case UPDATE_DEAL_PROPERTY_GROUP:
            // The group name is not part of this template; these URLs end at /named with no
            // trailing slash.
            case DELETE_DEAL_PROPERTY_GROUP: url = baseUrl + "/deals/v1/groups/named"; break;
            case DELETE_DEAL_PROPERTY:
            case UPDATE_DEAL_PROPERTY: url = baseUrl + "/properties/v1/deals/properties/named"; break;
            case SELECT_ALL_DEAL_PROPERTIES:
            case SELECT_DEAL_PROPERTY_NAME:
            case CREATE_DEAL_PROPERTY: url = baseUrl + "/properties/v1/deals/properties"; break;
            case SELECT_CONTACT_STATISTICS: url = baseUrl + "/contacts/v1/contacts/statistics"; break;
            case SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST:
            // %1$s takes the list id, and the membership view and the plain contacts view share
            // it.
            case SELECT_CONTACTS_IN_LIST: url = baseUrl + "/contacts/v1/lists/%1$s/contacts/all"; break;
            case ADD_CONTACT_TO_LIST: url = baseUrl + "/contacts/v1/lists/%1$s/add"; break;
            case REMOVE_CONTACT_FROM_LIST: url = baseUrl + "/contacts/v1/lists/%1$s/remove"; break;
            // %1$s takes the company id that SELECT_CONTACTS_IN_COMPANY is scoped to.
            case SELECT_CONTACTS_IN_COMPANY: url = baseUrl + "/companies/v2/companies/%1$s/contacts"; break;
            case SELECT_ALL_WORKFLOWS:
            case SELECT_WORKFLOW_ID:
            case DELETE_WORKFLOW:
            case CREATE_WORKFLOW: url = baseUrl + "/automation/v2/workflows"; break;
            case CREATE_ENGAGEMENT:
            case DELETE_ENGAGEMENT:
            case SELECT_ENGAGEMENT_BY_ID:
            case SELECT_ENGAGEMENTSCHEDULEDTASKS_BY_ID:
            case UPDATE_ENGAGEMENT: url = baseUrl + "/engagements/v1/engagements"; break;
            case SELECT_ALL_ENGAGEMENTS:
            case SELECT_ALL_ENGAGEMENTSSCHEDULEDTASKS: url = baseUrl + "/engagements/v1/engagements/paged"; break;
            case SELECT_ALL_FORMS:
            case SELECT_FORMS_ID:
            case CREATE_FORM:
            case DELETE_FORM:
            case UPDATE_FORM: url = baseUrl + "/forms/v2/forms"; break;
            // The path variable is %1$s, the only part the caller supplies.
            case SELECT_ALL_FORMFIELDS: url = baseUrl + "/forms/v2/fields/%1$s"; break;
            case SELECT_EMAIL_SUBSCRIPTION_TYPE:
            case SELECT_EMAIL_SUBSCRIPTIONS:
            case UPDATE_EMAIL_SUBSCRIPTIONS:
            case DELETE_EMAIL_SUBSCRIPTION: url = baseUrl + "/email/public/v1/subscriptions"; break;
            case SELECT_ALL_ECOMMERCE_SYNC_ERRORS: url = baseUrl + "/extensions/ecomm/v1/sync-errors"; break;
            case SELECT_ECOMMERCE_SYNC_ERRORS_BY_APPID: url = baseUrl + "/extensions/ecomm/v1/sync-errors/app"; break;
            case SELECT_ALL_ECOMMERCE_SETTINGS:
            case SELECT_ECOMMERCE_SETTINGS_BY_APPID:
            case CREATE_ECOMMERCE_SETTINGS: url = baseUrl + "/extensions/ecomm/v1/settings"; break;
            case SELECT_ALL_EMAILCAMPAIGNS:
            case SELECT_EMAILCAMPAIGN_BY_ID:
            case SELECT_RECENT_EMAILCAMPAIGNS: url = baseUrl + "/email/public/v1/campaigns"; break;
            case SELECT_EMAILCAMPAIGN_EVENTS:
            case SELECT_EMAILCAMPAIGN_EVENT_ID: url = baseUrl + "/email/public/v1/events"; break;
            case SELECT_ALL_COMPANIES:
            case SELECT_COMPANY_PROPERTIES_HISTORY: url = baseUrl + "/companies/v2/companies/paged"; break;
            case SELECT_COMPANY_BY_ID:
            case CREATE_COMPANY:
            case DELETE_COMPANY:
            case UPDATE_COMPANY: url = baseUrl + "/companies/v2/companies"; break;
            case SELECT_ALL_COMPANY_PROPERTY_GROUPS:
            // These two company URLs end with a trailing slash, unlike the /named variants just
            // below, so the joining logic differs between them.
            case CREATE_COMPANY_PROPERTY_GROUP: url = baseUrl + "/companies/v2/groups/"; break;
            case SELECT_COMPANY_PROPERTY_GROUP_BY_NAME:
            case DELETE_COMPANY_PROPERTY_GROUP:
            case UPDATE_COMPANY_PROPERTY_GROUP: url = baseUrl + "/companies/v2/groups/named"; break;
            case SELECT_ALL_COMPANY_PROPERTIES:
            case CREATE_COMPANY_PROPERTY: url = baseUrl + "/companies/v2/properties/"; break;
            case SELECT_COMPANY_PROPERTY_BY_NAME:
            case DELETE_COMPANY_PROPERTY:
            case UPDATE_COMPANY_PROPERTY: url = baseUrl + "/companies/v2/properties/named"; break;
            case SELECT_ALL_SETTINGS:
            case CREATE_SETTING:
            case DELETE_SETTING:
            case UPDATE_SETTING: url = baseUrl + "/settings/v1/settings"; break;
            case SELECT_ALL_SOCIAL_MEDIA_CHANNELS: url = baseUrl + "/broadcast/v1/channels/setting/publish/current"; break;
            case SELECT_SOCIAL_MEDIA_CHANNEL_ID: url = baseUrl + "/broadcast/v1/channels"; break;
            case SELECT_ALL_SOCIAL_MEDIA_MESSAGES:
            case SELECT_SOCIAL_MEDIA_MESSAGE_ID:
            case CREATE_SOCIAL_MEDIA_MESSAGE:
            case DELETE_SOCIAL_MEDIA_MESSAGE: url = baseUrl + "/broadcast/v1/broadcasts"; break;
            case REFRESH_OAUTH_TOKEN: url = baseUrl + "/oauth/v1/token"; break;
            case SEARCH_BLOGS:
            case SELECT_BLOG_BY_ID: url = baseUrl + "/content/api/v2/blogs"; break;
            case SEARCH_BLOG_POSTS:
            case SELECT_BLOG_POST_BY_ID: url = baseUrl + "/content/api/v2/blog-posts"; break;
            case SEARCH_COMMENTS:
            case SELECT_COMMENT_BY_ID: url = baseUrl + "/comments/v3/comments"; break;
            case SEARCH_BLOG_AUTHORS:
            case SELECT_BLOG_AUTHOR_BY_ID: url = baseUrl + "/blogs/v3/blog-authors"; break;
            case SEARCH_BLOG_TOPICS:
            case SELECT_BLOG_TOPIC_BY_ID: url = baseUrl + "/blogs/v3/topics"; break;
            case SEARCH_PAGES:
            case SELECT_PAGE_BY_ID: url = baseUrl + "/content/api/v2/pages"; break;
            case SEARCH_DOMAINS:
            case SELECT_DOMAIN_BY_ID: url = baseUrl + "/cos-domains/v1/domains"; break;
            case SEARCH_TEMPLATES:
            case SELECT_TEMPLATE_BY_ID: url = baseUrl + "/content/api/v2/templates"; break;
            case SEARCH_URL_MAPPINGS:
            case SELECT_URL_MAPPING_BY_ID: url = baseUrl + "/url-mappings/v3/url-mappings"; break;
            case SEARCH_FILES:
            case SELECT_FILE_BY_ID: url = baseUrl + "/filemanager/api/v2/files"; break;
            case SEARCH_FOLDERS:
            case SELECT_FOLDER_BY_ID: url = baseUrl + "/filemanager/api/v2/folders"; break;
            case SELECT_ALL_OWNERS: url = baseUrl + "/owners/v2/owners"; break;
            case SELECT_ALL_TASKS: url = baseUrl + "/calendar/v1/events/task"; break;
            case SELECT_PRODUCTS: url = baseUrl + "/crm-objects/v1/objects/products/paged"; break;
            case SELECT_PRODUCT_BY_ID:
            case CREATE_PRODUCT:
            case UPDATE_PRODUCT:
            // The trailing slash lets an object id be appended directly; the ticket URL further
            // down has none, so the two families need different joining.
            case DELETE_PRODUCT: url = baseUrl + "/crm-objects/v1/objects/products/"; break;
            case DELETE_PRODUCT_IDS: url = baseUrl + "/crm-objects/v1/objects/products/batch-delete"; break;
            case SELECT_LINE_ITEMS: url = baseUrl + "/crm-objects/v1/objects/line_items/paged"; break;
            case SELECT_LINE_ITEM_BY_ID:
            case CREATE_LINE_ITEM:
            case UPDATE_LINE_ITEM:
            case DELETE_LINE_ITEM: url = baseUrl + "/crm-objects/v1/objects/line_items/"; break;
            case DELETE_LINE_ITEM_IDS: url = baseUrl + "/crm-objects/v1/objects/line_items/batch-delete"; break;
            // Two Formatter placeholders with the fixed HUBSPOT_DEFINED segment between them,
            // filled in the order %1$s then %2$s.
            case SELECT_CRM_ASSOCIATIONS: url = baseUrl + "/crm-associations/v1/associations/%1$s/HUBSPOT_DEFINED/%2$s"; break;
            case CREATE_CRM_ASSOCIATION: url = baseUrl + "/crm-associations/v1/associations/"; break;
            case DELETE_CRM_ASSOCIATION: url = baseUrl + "/crm-associations/v1/associations/delete"; break;
            case CREATE_MARKETING_EMAILS:
            case UPDATE_MARKETING_EMAILS:
            case SELECT_MARKETING_EMAILS:
            case SELECT_MARKETING_EMAILS_BY_ID:
            case DELETE_MARKETING_EMAIL: url = baseUrl + "/marketing-emails/v1/emails"; break;
            // Uses MessageFormat-style {0} and {1} instead of %1$s, so it must be filled with
            // java.text.MessageFormat.format. String.format would leave the braces as literal
            // text.
            case SELECT_ANALYTICS: url = baseUrl + "/analytics/v2/reports/{0}/{1}"; break;
            case SELECT_ALL_TICKETS: url = baseUrl + "/crm-objects/v1/objects/tickets/paged"; break;
            case SELECT_TICKET_BY_ID:
            case CREATE_TICKET:
            case UPDATE_TICKET:
            case DELETE_TICKET: url = baseUrl + "/crm-objects/v1/objects/tickets"; break;
            case SELECT_ALL_TICKET_PROPERTIES:
            case CREATE_TICKET_PROPERTY:
            case UPDATE_TICKET_PROPERTY:
            case DELETE_TICKET_PROPERTY: url = baseUrl + "/properties/v2/tickets/properties"; break;
            case SELECT_TICKET_PROPERTY_NAME: url = baseUrl + "/properties/v2/tickets/properties/named"; break;
            case SELECT_ALL_TICKET_PROPERTY_GROUPS:
            case CREATE_TICKET_PROPERTY_GROUP:
            case UPDATE_TICKET_PROPERTY_GROUP:
            case DELETE_TICKET_PROPERTY_GROUP: url = baseUrl + "/properties/v2/tickets/groups"; break;
            case SELECT_TICKET_PROPERTY_GROUP_ID: url = baseUrl + "/properties/v2/tickets/groups/named"; break;
            case SELECT_TICKET_IDS: url = baseUrl + "/crm-objects/v1/objects/tickets/batch-read"; break;
            case SELECT_ALL_EVENTS: url = baseUrl + "/reports/v2/events"; break;
        }
        // Returned as built: nothing here formats, encodes or checks the template, so placeholders
        // reach the caller unfilled.
        return url;
    }

    public static String getResultsPath(HubspotOperation op)
            throws MetadataException {
        // Fallback for every unlisted operation, and identical to the explicit root group below.
        String path = "/json";
        switch (op) {
            case SELECT_ALL_CONTACT_LIST_MEMBERSHIPS:
            // Produces the same path as the next group, so the two groups could be merged without
            // changing any result.
            case SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST: path = "/json/contacts"; break;
            case SELECT_CONTACT_FORM_SUBMISSIONS:
            case SELECT_CONTACT_IDENTITY_PROFILES:
            case SELECT_ALL_CONTACTS:
            case SELECT_CONTACT_PROPERTIES_HISTORY:
            case RECENT_CONTACTS:
            case SEARCH_CONTACTS:
            case SELECT_CONTACTS_IN_LIST:
            case SELECT_CONTACTS_IN_COMPANY: path = "/json/contacts"; break;
            case RECENTLY_CREATED_COMPANIES:
            case RECENTLY_MODIFIED_COMPANIES:
            case RECENTLY_CREATED_DEALS:
            case RECENTLY_MODIFIED_DEALS:
            case RECENTLY_MODIFIED_ENGAGEMENTS:
            case SELECT_ALL_ENGAGEMENTS:
            case SELECT_ALL_ENGAGEMENTSSCHEDULEDTASKS:
            case SELECT_ALL_ECOMMERCE_SYNC_ERRORS:
            case SELECT_ECOMMERCE_SYNC_ERRORS_BY_APPID: path = "/json/results"; break;
            case SELECT_CONTACT_IDS:
            case SELECT_CONTACT_EMAILS:
            case SELECT_CONTACT_PROPERTIES_HISTORY_IN_LIST:
            // The only entry ending in a * segment; it is shared by the batch contact lookups and
            // SELECT_TICKET_IDS.
            case SELECT_TICKET_IDS: path = "/json/*"; break;
            case SELECT_ALL_CONTACT_LISTS:
            case SELECT_CONTACT_LIST_IDS:
            case SELECT_STATIC_CONTACT_LISTS:
            case SELECT_DYNAMIC_CONTACT_LISTS: path = "/json/lists"; break;
            case SELECT_ALL_CONTACT_PROPERTY_GROUPS:
            case SELECT_ALL_CONTACT_PROPERTIES:
            case SELECT_ALL_DEAL_PROPERTY_GROUPS:
            case SELECT_ALL_DEAL_PROPERTIES:
            case SELECT_ALL_FORMS:
            case SELECT_ALL_ECOMMERCE_SETTINGS:
            case SELECT_ECOMMERCE_SETTINGS_BY_APPID:
            case CREATE_ECOMMERCE_SETTINGS:
            case SELECT_ALL_COMPANY_PROPERTY_GROUPS:
            case SELECT_ALL_COMPANY_PROPERTIES:
            case SELECT_ALL_SETTINGS:
            case SELECT_ALL_SOCIAL_MEDIA_CHANNELS:
            case SELECT_ALL_SOCIAL_MEDIA_MESSAGES:
            case SELECT_MARKETING_EMAILS_BY_ID:
            case SELECT_TICKET_BY_ID:
            case SELECT_ALL_TICKET_PROPERTIES:
            // These cases match the initial value, so removing them would not change their
            // results; they do make the root path explicit for each of them.
            case SELECT_ALL_TICKET_PROPERTY_GROUPS: path = "/json"; break;
            case SELECT_CONTACT_PROPERTY_GROUPNAME:
            // Both group-name lookups read their rows from a properties field instead of the root.
            case SELECT_DEAL_PROPERTY_GROUPNAME: path = "/json/properties"; break;
            case SELECT_ALL_DEALS:
            case SELECT_DEAL_PROPERTIES_HISTORY: path = "/json/deals"; break;
            case SELECT_ALL_WORKFLOWS: path = "/json/workflows"; break;
            case SELECT_EMAIL_SUBSCRIPTION_TYPE: path = "/json/subscriptionDefinitions"; break;
            case SELECT_EMAIL_SUBSCRIPTIONS: path = "/json/subscriptionStatuses"; break;
            case SELECT_ALL_EMAILCAMPAIGNS:
            case SELECT_RECENT_EMAILCAMPAIGNS: path = "/json/campaigns"; break;
            case SELECT_EMAILCAMPAIGN_EVENTS: path = "/json/events"; break;
            case SELECT_ALL_COMPANIES:
            case SELECT_COMPANY_PROPERTIES_HISTORY: path = "/json/companies"; break;
            case SEARCH_BLOGS:
            case SEARCH_BLOG_POSTS:
            case SEARCH_COMMENTS:
            case SEARCH_BLOG_AUTHORS:
            case SEARCH_BLOG_TOPICS:
            case SEARCH_PAGES:
            case SEARCH_DOMAINS:
            case SEARCH_TEMPLATES:
            case SEARCH_URL_MAPPINGS:
            case SEARCH_FILES:
            case SEARCH_FOLDERS:
            case SELECT_PRODUCTS:
            case SELECT_LINE_ITEMS:
            // Every search operation, plus the product, line item and ticket listings, reads from
            // /json/objects.
            case SELECT_ALL_TICKETS: path = "/json/objects"; break;
            // Same path as the group above, kept as its own case.
            case SELECT_MARKETING_EMAILS: path = "/json/objects"; break;
            case SELECT_ANALYTICS: path = "/json/breakdowns"; break;
        }
        return path;
    }

    /**
     * Returns an extra path segment for three sub-resources, each beginning with a slash. Every
     * other operation gets an empty string, so appending the result to any URL leaves URLs without
     * a suffix unchanged. The listing and by-id variants of the contact sub-resources share one
     * suffix each, so SELECT_CONTACT_FORM_SUBMISSIONS and SELECT_CONTACT_FORM_SUBMISSIONS_BY_ID
     * both get /form-submissions.
     */
    public static String getSuffix(HubspotOperation op)
            throws MetadataException {
        String suffix = "";
        switch (op) {
            case SELECT_CONTACT_FORM_SUBMISSIONS:
            case SELECT_CONTACT_FORM_SUBMISSIONS_BY_ID: suffix = "/form-submissions"; break;
            case SELECT_CONTACT_IDENTITY_PROFILES:
            case SELECT_CONTACT_IDENTITY_PROFILES_BY_ID: suffix = "/identity-profiles"; break;
            // The scheduled-tasks listing shares the paged engagements URL with
            // SELECT_ALL_ENGAGEMENTS, and this suffix is the only lookup that returns a different
            // value for the two of them.
            case SELECT_ALL_ENGAGEMENTSSCHEDULEDTASKS: suffix = "/scheduledTasks"; break;
            default:			break;
        }
        return suffix;
    }

    /**
     * Names the query parameter that carries the position of the next page: vidOffset for the
     * contact listings, startDate for SELECT_ALL_TASKS, and offset for the rest listed here. An
     * empty string means the table defines no paging parameter for op. The value sent under that
     * name is never chosen here.
     */
    public static String getPagingParam(HubspotOperation op)
            throws MetadataException {
        String param = "";
        switch (op) {
            case SELECT_ALL_CONTACT_LIST_MEMBERSHIPS:
            case SELECT_CONTACT_FORM_SUBMISSIONS:
            case SELECT_ALL_CONTACTS:
            case SELECT_CONTACT_PROPERTIES_HISTORY:
            case RECENT_CONTACTS:
            case SEARCH_CONTACTS:
            case SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST:
            case SELECT_CONTACTS_IN_LIST:
            case SELECT_CONTACTS_IN_COMPANY:
            case SELECT_CONTACT_IDENTITY_PROFILES:
            // Contact operations use vidOffset instead of offset, so a caller that hard-codes
            // offset would send a name these operations do not get from this table.
            case SELECT_RECENT_CONTACTS_IN_LIST: param = "vidOffset"; break;
            case RECENTLY_CREATED_COMPANIES:
            case RECENTLY_MODIFIED_COMPANIES:
            case RECENTLY_CREATED_DEALS:
            case RECENTLY_MODIFIED_DEALS:
            case RECENTLY_MODIFIED_ENGAGEMENTS:
            case SELECT_ALL_CONTACT_LISTS:
            case SELECT_STATIC_CONTACT_LISTS:
            case SELECT_DYNAMIC_CONTACT_LISTS:
            case SELECT_ALL_DEALS:
            case SELECT_DEAL_PROPERTIES_HISTORY:
            case SELECT_ALL_ENGAGEMENTS:
            case SELECT_ALL_ENGAGEMENTSSCHEDULEDTASKS:
            case SELECT_ALL_ECOMMERCE_SYNC_ERRORS:
            case SELECT_ALL_ECOMMERCE_SETTINGS:
            case SELECT_ALL_EMAILCAMPAIGNS:
            case SELECT_RECENT_EMAILCAMPAIGNS:
            case SELECT_EMAILCAMPAIGN_EVENTS:
            case SELECT_ALL_COMPANIES:
            case SELECT_COMPANY_PROPERTIES_HISTORY:
            case SEARCH_BLOGS:
            case SEARCH_BLOG_POSTS:
            case SEARCH_COMMENTS:
            case SEARCH_BLOG_AUTHORS:
            case SEARCH_BLOG_TOPICS:
            case SEARCH_PAGES:
            case SEARCH_DOMAINS:
            case SEARCH_TEMPLATES:
            case SEARCH_URL_MAPPINGS:
            case SEARCH_FILES:
            case SEARCH_FOLDERS:
            case SELECT_PRODUCTS:
            case SELECT_LINE_ITEMS:
            case SELECT_CRM_ASSOCIATIONS:
            case SELECT_MARKETING_EMAILS:
            case SELECT_ANALYTICS:
            case SELECT_ALL_TICKETS: param = "offset"; break;
            // The only operation paged by startDate, with page size 100 and limit parameter limit
            // from the tables below.
            case SELECT_ALL_TASKS: param = "startDate"; break;
        }
        return param;
    }

    /**
     * Returns the number of records requested per page, or -1 when the table has no size for op.
     * Sizes are 100, 200, 250, 300, 500 or 1000. This table is separate from getPagingParam and
     * getLimitParam. RECENTLY_CREATED_COMPANIES, for example, has paging parameter offset and
     * limit parameter count but size -1, so a caller must check each value on its own.
     */
    public static int getPageSize(HubspotOperation op)
            throws MetadataException {
        // -1 is the marker for no size, so a caller should test for a negative value before
        // sending it.
        int size = -1;
        switch (op) {
            case SELECT_CONTACT_FORM_SUBMISSIONS:
            case SELECT_CONTACT_IDENTITY_PROFILES:
            case SELECT_ALL_CONTACTS:
            case SELECT_CONTACT_PROPERTIES_HISTORY:
            case RECENT_CONTACTS:
            case RECENTLY_MODIFIED_ENGAGEMENTS:
            case SEARCH_CONTACTS:
            case SELECT_ALL_CONTACT_LISTS:
            case SELECT_STATIC_CONTACT_LISTS:
            case SELECT_DYNAMIC_CONTACT_LISTS:
            case SELECT_CONTACTS_IN_LIST:
            case SEARCH_BLOGS:
            case SEARCH_BLOG_POSTS:
            case SEARCH_COMMENTS:
            case SEARCH_BLOG_AUTHORS:
            case SEARCH_BLOG_TOPICS:
            case SEARCH_PAGES:
            case SEARCH_DOMAINS:
            case SEARCH_TEMPLATES:
            case SEARCH_URL_MAPPINGS:
            case SEARCH_FILES:
            case SEARCH_FOLDERS:
            case SELECT_ALL_TASKS:
            case SELECT_PRODUCTS:
            case SELECT_LINE_ITEMS:
            case SELECT_CRM_ASSOCIATIONS:
            case SELECT_ALL_TICKETS:
            // The most common size, shared by the contact, search, product, line item, association
            // and ticket listings.
            case SELECT_RECENT_CONTACTS_IN_LIST: size = 100; break;
            case RECENTLY_CREATED_DEALS:
            case RECENTLY_MODIFIED_DEALS:
            // SELECT_ANALYTICS pages by offset with limit 500, per the other two tables.
            case SELECT_ANALYTICS: size = 500; break;
            case SELECT_ALL_DEALS:
            case SELECT_ALL_ENGAGEMENTS:
            case SELECT_ALL_ENGAGEMENTSSCHEDULEDTASKS:
            case SELECT_ALL_COMPANIES: size = 250; break;
            case SELECT_ALL_ECOMMERCE_SYNC_ERRORS: size = 200; break;
            case SELECT_ALL_EMAILCAMPAIGNS:
            case SELECT_RECENT_EMAILCAMPAIGNS:
            // The campaign and campaign-event operations get the largest size here, 1000.
            case SELECT_EMAILCAMPAIGN_EVENTS: size = 1000; break;
            case SELECT_MARKETING_EMAILS: size = 300; break;
        }
        return size;
    }

    /**
     * Names the query parameter that carries the page size: count for the contact and contact-list
     * operations, the recent companies, deals and engagements, and
     * SELECT_ALL_SOCIAL_MEDIA_MESSAGES; limit for the rest listed here. Paired with getPageSize,
     * SELECT_ALL_CONTACTS gives count and 100, for example count=100, while SELECT_ALL_DEALS gives
     * limit and 250. An empty string means no limit parameter is defined, and
     * SELECT_ALL_SOCIAL_MEDIA_MESSAGES has count here but size -1.
     */
    public static String getLimitParam(HubspotOperation op)
            throws MetadataException {
        String param = "";
        switch (op) {
            case SELECT_CONTACT_FORM_SUBMISSIONS:
            case SELECT_CONTACT_IDENTITY_PROFILES:
            case SELECT_ALL_CONTACTS:
            case SELECT_CONTACT_PROPERTIES_HISTORY:
            case RECENT_CONTACTS:
            case RECENTLY_CREATED_COMPANIES:
            case RECENTLY_MODIFIED_COMPANIES:
            case RECENTLY_CREATED_DEALS:
            case RECENTLY_MODIFIED_DEALS:
            case RECENTLY_MODIFIED_ENGAGEMENTS:
            case SEARCH_CONTACTS:
            case SELECT_ALL_CONTACT_LISTS:
            case SELECT_STATIC_CONTACT_LISTS:
            case SELECT_DYNAMIC_CONTACT_LISTS:
            case SELECT_CONTACTS_IN_LIST:
            case SELECT_ALL_SOCIAL_MEDIA_MESSAGES:
            case SELECT_RECENT_CONTACTS_IN_LIST: param = "count"; break;
            case SELECT_ALL_DEALS:
            case SELECT_ALL_ENGAGEMENTS:
            case SELECT_ALL_ENGAGEMENTSSCHEDULEDTASKS:
            case SELECT_ALL_ECOMMERCE_SYNC_ERRORS:
            case SELECT_ALL_EMAILCAMPAIGNS:
            case SELECT_RECENT_EMAILCAMPAIGNS:
            case SELECT_EMAILCAMPAIGN_EVENTS:
            case SELECT_ALL_COMPANIES:
            case SEARCH_BLOGS:
            case SEARCH_BLOG_POSTS:
            case SEARCH_COMMENTS:
            case SEARCH_BLOG_AUTHORS:
            case SEARCH_BLOG_TOPICS:
            case SEARCH_PAGES:
            case SEARCH_DOMAINS:
            case SEARCH_TEMPLATES:
            case SEARCH_URL_MAPPINGS:
            case SEARCH_FILES:
            case SEARCH_FOLDERS:
            case SELECT_ALL_TASKS:
            case SELECT_PRODUCTS:
            case SELECT_LINE_ITEMS:
            case SELECT_CRM_ASSOCIATIONS:
            case SELECT_MARKETING_EMAILS:
            case SELECT_ANALYTICS:
            case SELECT_ALL_TICKETS: param = "limit"; break;
        }
        return param;
    }

    /**
     * Returns op unchanged except for SELECT_EMAILCAMPAIGN_EVENTS, which becomes
     * SELECT_ALL_EMAILCAMPAIGNS. The two share paging parameter offset, limit parameter limit and
     * page size 1000, but differ in URL (/events against /campaigns) and in results path.
     */
    public static HubspotOperation getCanonicalOperation(HubspotOperation op) {
        HubspotOperation canonical = op;
        switch (op) {
            // Single case and no default, so every other constant, NONE included, leaves canonical
            // equal to op.
            case SELECT_EMAILCAMPAIGN_EVENTS: canonical = HubspotOperation.SELECT_ALL_EMAILCAMPAIGNS; break;
        }
        return canonical;
    }

    /**
     * Pairs an operation with a related per-record operation, or returns NONE when none is listed.
     * For example, SELECT_ALL_DEALS gives SELECT_DEAL_BY_ID and SELECT_ALL_COMPANIES gives
     * SELECT_COMPANY_BY_ID, while CREATE_CONTACT gives NONE. SELECT_CONTACT_IDS and
     * SELECT_EMAILCAMPAIGN_EVENTS map to themselves, so applying this method repeatedly from
     * either of them never reaches NONE.
     */
    public static HubspotOperation getByIdOperation(HubspotOperation op) {
        // Fallback for unlisted operations; NONE itself also maps to NONE.
        HubspotOperation byId = HubspotOperation.NONE;
        switch (op) {
            case SELECT_ALL_CONTACTS:
            case SELECT_CONTACT_PROPERTIES_HISTORY:
            case RECENT_CONTACTS:
            case SELECT_CONTACT_IDS:
            case SELECT_CONTACT_PROPERTIES_HISTORY_IN_LIST:
            case SELECT_CONTACT_EMAILS:
            case SELECT_CONTACT_USERTOKENS:
            case SELECT_CONTACTS_IN_LIST:
            // All nine contact cases, including SELECT_CONTACT_IDS itself, lead to the batch id
            // lookup.
            case SELECT_CONTACTS_IN_COMPANY: byId = HubspotOperation.SELECT_CONTACT_IDS; break;
            case SELECT_ALL_DEALS: byId = HubspotOperation.SELECT_DEAL_BY_ID; break;
            case SELECT_DEAL_PROPERTIES_HISTORY: byId = HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY_BY_ID; break;
            // The two ecommerce listings map to their app-scoped variants, whose URLs extend the
            // listing URLs.
            case SELECT_ALL_ECOMMERCE_SYNC_ERRORS: byId = HubspotOperation.SELECT_ECOMMERCE_SYNC_ERRORS_BY_APPID; break;
            case SELECT_ALL_ECOMMERCE_SETTINGS: byId = HubspotOperation.SELECT_ECOMMERCE_SETTINGS_BY_APPID; break;
            case SELECT_ALL_EMAILCAMPAIGNS: byId = HubspotOperation.SELECT_EMAILCAMPAIGN_BY_ID; break;
            // The full and recent campaign listings share one per-record partner.
            case SELECT_RECENT_EMAILCAMPAIGNS: byId = HubspotOperation.SELECT_EMAILCAMPAIGN_BY_ID; break;
            // Maps to itself, unlike every other listing except SELECT_CONTACT_IDS.
            case SELECT_EMAILCAMPAIGN_EVENTS: byId = HubspotOperation.SELECT_EMAILCAMPAIGN_EVENTS; break;
            case SELECT_ALL_COMPANIES: byId = HubspotOperation.SELECT_COMPANY_BY_ID; break;
        }
        return byId;
    }

}
