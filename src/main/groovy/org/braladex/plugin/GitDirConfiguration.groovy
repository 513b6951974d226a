/*
 * Holds one directory path as a plain mutable Groovy property.
 */
package org.braladex.plugin

class GitDirConfiguration {
    String dir
}
