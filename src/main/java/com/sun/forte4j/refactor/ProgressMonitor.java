package com.sun.forte4j.refactor;

/**
 *
 *  Contract between an object that notifies and object that listens to noticeable progress
 *  events; 
 *
 */

public interface ProgressMonitor {

    /**
     *  Fire a start event through registered listeners. 
     *  @param count > 0: amount of steps to complete job (> 0)
     */  
    public void fireProgressListenerStart (int operationType, int count);

    /**
     *  Fire a step event through registered listeners. 
     */  
    public void fireProgressListenerStep();


    /**
     *  Fire a stop event through registered listeners. 
     */  
    public void fireProgressListenerStop();


}
