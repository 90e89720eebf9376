/*
 * Adds no members and only extends ProviderInterface under its own name.
 */
package ValvaNix;

public interface HubspotConnectionContract extends ProviderInterface {
}
