/*
 * The language plugin that a build applied before the braladex one.
 */
package org.braladex.plugin

enum AppliedLang {
    Scala,
    Java
}
