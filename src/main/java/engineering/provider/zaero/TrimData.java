/*
 * Holds the parsed results of one trim case under its identifier: stability derivatives, force and
 * moment totals, configuration and trim variables, each filled in by a setter after construction.
 */
package engineering.provider.zaero;

import java.io.Serializable;

class TrimData implements Serializable
{
    // identifier of the trim case.
    String trimID;

    StabilityDerivatives stabilityDerivs;
    ForceAndMoments forceAndMoments;
    Configuration config;
    TrimVariable trimVars;

    /**
     * Only the identifier is set here; the other four fields stay null until their setters run.
     */
    TrimData(String trimID)
    {
        this.trimID = trimID;
    }

    public void setTotalForceAndMoments(ForceAndMoments forceAndMoments) {
        this.forceAndMoments = forceAndMoments;
    }

    public void setConfig(Configuration config)
    {
        this.config = config;
    }
    public Configuration getConfig()
    {
        return this.config;
    }

    public void setTrimVariable(TrimVariable trimVars)
    {
        this.trimVars = trimVars;
    }
    public TrimVariable getTrimVariable()
    {
        return this.trimVars;
    }

    public void setStabilityDerivatives(StabilityDerivatives stabilityDerivs)
    {
        this.stabilityDerivs = stabilityDerivs;
    }
    public StabilityDerivatives getStabilityDerivatives()
    {
        return stabilityDerivs;
    }
}
