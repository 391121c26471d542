/*
 * An empty interface that declares no methods for implementers.
 */
package com.sun.forte4j.refactor;

public interface UsagesVisitor {
}
