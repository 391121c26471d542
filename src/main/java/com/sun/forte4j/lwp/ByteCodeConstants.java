package com.sun.forte4j.lwp;

/**
 * Constants of the class file format; ClassFileParserLite keeps the ones it reads itself.
 */
public interface ByteCodeConstants {
}
