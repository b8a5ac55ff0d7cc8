package engineering.provider.caddb;

/**
 * Constants of the CADDB providers.
 */
public interface CADDBConstants {
}
