// Stand-in for the SDK class LoopProvider, missing from dslink 0.14.1; see the class comment.
package org.dsa.iot.dslink.provider;

import org.dsa.iot.dslink.util.Objects;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the SDK's LoopProvider, which dslink 0.14.1 lacks: periodic tasks run on the
 * SDK's own daemon thread pool.
 */
public class LoopProvider
{
    private static final LoopProvider PROVIDER = new LoopProvider();

    public static LoopProvider getProvider()
    {
        return PROVIDER;
    }

    public ScheduledFuture<?> schedulePeriodic(Runnable task, long initialDelay, long period, TimeUnit unit)
    {
        return Objects.getDaemonThreadPool().scheduleAtFixedRate(task, initialDelay, period, unit);
    }
}
