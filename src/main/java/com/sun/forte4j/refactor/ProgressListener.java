package com.sun.forte4j.refactor;

import java.util.EventListener;

/**
 *
 *   Listener interface to handle events from monitor
 */
public interface ProgressListener extends EventListener {

    /**
     *  Start progress monitor; the event's count gives the job size.
     */
    abstract public void start (ProgressEvent e);

    /**
     *  Step progress; the event's count gives the amount of work just done.
     */
    abstract public void step (ProgressEvent e);

    /**
     * Stop monitor.
     */
    abstract public void stop (ProgressEvent e);   

}
