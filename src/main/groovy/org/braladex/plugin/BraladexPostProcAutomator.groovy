/*
 * Registers a Gradle task, automatePostProc, that runs only when an environment variable's MD5
 * digest equals a fixed value. It then copies the bundled inferTag.sh resource into a new private
 * directory under the JVM temp directory, runs it with sh, deletes the copy afterwards and fails
 * when the script fails.
 */
package org.braladex.plugin

import org.apache.commons.codec.digest.DigestUtils
import org.gradle.api.GradleException
import org.gradle.api.Project

import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission

/**
 * For shorthand, since BraladexPostProcAutomator is very ad hoc. indentation is reduced to 2 spaces.
 * BraladexPostProcAutomator provides the functions for automating post braladex processing:
 * at this moment, only infer tag is implemented.
 */
class BraladexPostProcAutomator {
  private BraladexPostProcAutomator() {}

  static void apply(Project project) {
    project.task('automatePostProc') {
      group = BraladexBuildPlugin.BraladexTaskName.BraladexImplicit.taskName
      doLast {
        def envVal = 'BRALADEX_BB_PIPELINE_KEY'
        def trueHash = '3bbb5ade9a591d6ef33612ba103bb507'
        def pipelineKey = System.getenv(envVal)
        // An unset variable fails the build here, before it is hashed.
        if (pipelineKey == null) {
          throw new GradleException("The required environment variable is not found. \n")
        }
        def encodedHash = DigestUtils.md5Hex(pipelineKey)
        // only run when the key's MD5 matches the expected value
        def onPipeline = trueHash == encodedHash
        if (!onPipeline) {
          throw new GradleException("This automation task should be run on pipeline.\n")
        }

        // copy a tmp file and execute
        String braladexInferTagFileName = 'inferTag.sh'
        // a directory only this user can enter, so no other user can swap the script
        String tmpDirName = Files.createTempDirectory('braladex').toString()
        def inferTagDstPath = "${tmpDirName}${File.separator}${braladexInferTagFileName}"
        BraladexBuildPlugin.copyResourceFile(braladexInferTagFileName, inferTagDstPath, true, PosixFilePermission.OWNER_EXECUTE)
        def inferTag = ['sh', inferTagDstPath].execute()
        inferTag.waitForProcessOutput(System.out, System.err)

        // delete
        new File(inferTagDstPath).delete()
        new File(tmpDirName).delete()
        if (inferTag.exitValue() != 0) {
          throw new GradleException("${braladexInferTagFileName} failed with exit code ${inferTag.exitValue()}.\n")
        }
      }
    }
  }
}
