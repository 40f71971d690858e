package com.belronia.mine.BaseApplication.applicationclasses;

/**
 * Application 129, the 500 A three-phase meter. It reports and is configured as the
 * ThreePhaseCurrentMeterBase it extends, whose static Create, GetDefaults and getProfileType it
 * inherits.
 */
public class ThreePhase500AmpMeterBase extends ThreePhaseCurrentMeterBase
{
    public static final long BelroniaApplicationID = 129;
}
