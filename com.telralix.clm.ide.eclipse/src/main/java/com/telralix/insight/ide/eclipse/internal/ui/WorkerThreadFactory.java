package com.telralix.insight.ide.eclipse.internal.ui;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the plug-in's background threads: daemon threads named by a prefix and a running number
 * (CLM-Scanner-1, CLM-Scanner-2, ...), so they never keep the workbench from exiting.
 */
public class WorkerThreadFactory
    implements ThreadFactory
{
    private final String prefix;

    private final AtomicInteger count = new AtomicInteger();

    public WorkerThreadFactory( final String prefix )
    {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread( final Runnable runnable )
    {
        final Thread thread = new Thread( runnable, prefix + count.incrementAndGet() );
        thread.setDaemon( true );
        return thread;
    }
}
