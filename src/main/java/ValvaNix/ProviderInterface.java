package ValvaNix;

/** The contract of a data provider; HubspotConnectionContract names it for HubSpot. It declares no members. */
public interface ProviderInterface {
}
