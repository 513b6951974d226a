/*
 * For Scala builds only, sets up a REPL launcher. It writes the project's runtime classpath to a
 * dot file in the root directory, both after evaluation and from a task, and copies an executable
 * shell script into the root. A REPL task runs that script through sh with the console attached,
 * but only when the repl property is set, so the script is the intended entry point.
 */
package org.braladex.plugin

import java.nio.file.attribute.PosixFilePermission

import org.gradle.api.GradleException
import org.gradle.api.Project

class BraladexRepl {

    private BraladexRepl() {}

    static void apply(final Project project,
                      final AppliedLang appliedLang)
    {
        // Any other language value registers no tasks and writes no files.
        if(appliedLang == AppliedLang.Scala){
            def pathFile = new File(project.rootDir, ".braladex.runtime.path.txt")
            project.task("outputRuntimePath") {
                group = BraladexBuildPlugin.BraladexTaskName.BraladexImplicit.taskName
                description = 'Output the paths of the dependencies of your project.'
                // With the build file as input and the path file as output, Gradle can treat the
                // task as up to date until the build script changes.
                inputs.files(project.buildFile)
                outputs.files(pathFile)
                doLast {
                    def runtimePath = project.configurations.runtime.asPath
                    def writer = new FileWriter(pathFile, false)
                    writer.println(runtimePath)
                    writer.flush()
                    writer.close()
                }
            }
            // Rewrites the path file on every evaluation, so it is current before any task runs;
            // false truncates the file rather than appending.
            project.afterEvaluate {
                def runtimePath = project.configurations.runtime.asPath
                def writer = new FileWriter(pathFile, false)
                writer.println(runtimePath)
                writer.flush()
                writer.close()
            }
            
            project.task("braladexRepl") {
                group = BraladexBuildPlugin.BraladexTaskName.BraladexImplicit.taskName
                description = 'Launch the braladex REPL'
                doLast {
                    // Without the repl project property, the task fails instead of launching.
                    if(project.hasProperty('repl')) {
                        project.exec {
                            standardInput System.in
                            standardOutput System.out
                            executable 'sh'
                            args = ["${project.rootDir.absolutePath}${File.separator}braladex-repl.sh"]
                        }
                    } else {
                        throw new GradleException("Do no execute this task directly. Please call 'braladex-repl.sh' instead.")
                    }
                }
            }

            String braladexReplFileName = 'braladex-repl.sh'
            // Copies the bundled script into the root with owner execute permission each time
            // apply runs.
            BraladexBuildPlugin.copyResourceFile(
                                braladexReplFileName,
                                "${project.rootDir.absolutePath}${File.separator}${braladexReplFileName}",
                                true,
                                PosixFilePermission.OWNER_EXECUTE)

        }

    }
}
