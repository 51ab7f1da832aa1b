package app.rules;

import java.util.List;

/**
 * The sampling rate and the rules it applies to.
 */
public class SamplingConfig {
    public final int samplingRate;
    public final List rules;

    public SamplingConfig(int samplingRate, List rules) {
        this.samplingRate = samplingRate;
        this.rules = rules;
    }
}
