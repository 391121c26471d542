package com.sun.forte4j.refactor;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
    
    /**
      * Specifies what kind of event is this event.
    */
    public static final int START = 1;
    public static final int STEP  = 2;
    public static final int STOP  = 4;

    /** Specifies the progress of which operation has this event reported */
    public static final int SCANNING_DIRECTORIES = 0;
    public static final int FINDING_USAGES       = 1;
    public static final int FINDING_LOCALS_USED = 2;    

    /** Highest valid index for an operation in this progress monitoring paradigm */
    public static final int MAX_EVENT_INDEX = FINDING_LOCALS_USED;
    
    private final int eventId;
    private final int operationType;
    private final int count;
    /** 
     *  Create new ProgressEvent with the given id, operation type 0 and count 0.
     */ 
    public ProgressEvent (Object source, int eventId) {
        this(source, eventId, 0, 0);
    }
    
    /** 
     * Create new ProgressEvent with the given id.
     *
     * @param operationType Operation that this event is reporting the progress of.
     * @param count used by a START event - to specify the job size; used by a STEP event to specify the amount of work just done.
     */
    public ProgressEvent (Object source, int eventId, int operationType, int count) {
        super(source);
        this.eventId = eventId;
        this.operationType = operationType;
        this.count = count;

    }
    
    /** 
     * Returns event id 
     */ 
    public int getEventId () {
        return this.eventId;
    }
    
    /** 
     * Returns operation that this event is reporting the progress of
     */ 
    public int getOperationType () {
        return this.operationType;
    }
    
    /** 
     * Returns count used 
     */ 
    public int getCount () {
        return this.count;
    }
    
    /** 
     * Returns the operation type as a string.
     */ 
    public String getOperationName () {
        return getOperationType() + "";
    } 
}
