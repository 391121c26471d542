package com.sun.forte4j.lwp;

/**
   Trivial mutable holder for an int value.
 */
public class Intcell {
  public int i;
}
