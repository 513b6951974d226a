/*
 * For Scala or Java projects only, copies the bundled braladex-exp.sh script into the root project
 * directory with owner-execute permission.
 */
package org.braladex.plugin

import java.nio.file.attribute.PosixFilePermission

import org.gradle.api.Project

class BraladexExp {
    private BraladexExp() {
    }

    static void apply(Project project, AppliedLang appliedLang) {
        // Any other AppliedLang value, null included, returns before anything is copied.
        if (appliedLang != AppliedLang.Scala && appliedLang != AppliedLang.Java) {
            return
        }

        project.afterEvaluate {
        }

        // copy the script into the project root as an executable file
        final String braladexExpFileName = "braladex-exp.sh"
        BraladexBuildPlugin.copyResourceFile(braladexExpFileName, project.rootDir.absolutePath + File.separator + braladexExpFileName, true, PosixFilePermission.OWNER_EXECUTE)
    }
}
