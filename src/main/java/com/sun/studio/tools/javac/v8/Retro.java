package com.sun.studio.tools.javac.v8;

import com.sun.studio.tools.javac.v8.code.Flags;
import com.sun.studio.tools.javac.v8.code.Kinds;
import com.sun.studio.tools.javac.v8.code.TypeTags;

/**
 * An empty class that only inherits the TypeTags, Kinds and Flags constant interfaces.
 */
public class Retro implements TypeTags, Kinds, Flags {
}
