package engineering.core;

/**
 * Data formats of the engineering providers.
 */
public interface EngineeringDataFormats {
}
