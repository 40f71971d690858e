package com.belronia.mine.BaseApplication.applicationclasses;

/**
 * Application 137, the 20 A three-phase meter. It reports and is configured as the
 * ThreePhaseCurrentMeterBase it extends, whose static Create, GetDefaults and getProfileType it
 * inherits.
 */
public class ThreePhase20AmpMeterBase extends ThreePhaseCurrentMeterBase
{
    public static final long BelroniaApplicationID = 137;
}
