/*
 * The plugin org.braladex.build. It works out the language from the plugins already applied, registers
 * the gitDir extension and sets up each braladex part, and copies the resources bundled with it.
 */
package org.braladex.plugin

import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermission

import org.gradle.api.Plugin
import org.gradle.api.Project

class BraladexBuildPlugin implements Plugin<Project> {

    enum BraladexTaskName {
        BraladexImplicit('Braladex implicit')

        final String taskName

        BraladexTaskName(String taskName) {
            this.taskName = taskName
        }
    }

    void apply(Project project) {
        // The scala plugin applies the java one too, so it is asked first.
        AppliedLang appliedLang = project.plugins.hasPlugin('scala') ? AppliedLang.Scala :
            project.plugins.hasPlugin('java') ? AppliedLang.Java : null
        project.extensions.create('gitDir', GitDirConfiguration)
        BraladexCopyright.apply(project)
        BraladexDependencyGraphVisualizer.apply(project)
        BraladexExp.apply(project, appliedLang)
        BraladexPostProcAutomator.apply(project)
        BraladexRepl.apply(project, appliedLang)
    }

    static void copyResourceFile(String resourceName, String dstPath, boolean overwrite, PosixFilePermission permission) {
        def dst = Paths.get(dstPath)
        if (overwrite || !Files.exists(dst)) {
            BraladexBuildPlugin.getResourceAsStream("/${resourceName}").withStream {
                Files.copy(it, dst, StandardCopyOption.REPLACE_EXISTING)
            }
        }
        def permissions = Files.getPosixFilePermissions(dst)
        permissions.add(permission)
        Files.setPosixFilePermissions(dst, permissions)
    }
}
