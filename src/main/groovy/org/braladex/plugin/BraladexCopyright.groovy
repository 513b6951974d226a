package org.braladex.plugin

import java.nio.file.attribute.PosixFilePermission

import org.gradle.api.Project

class BraladexCopyright {
    /**
     * Private so the class is used only through the static apply method.
     */
    private BraladexCopyright() {
    }

    static void apply(Project project) {
        final String braladexCopyrightFileName = "braladex.xml"
        String outputDirPath = ".idea" + File.separator + "copyright"
        def outputDir = new File(project.rootDir.absolutePath + File.separator + outputDirPath)
        // The directory is created first so the copy has somewhere to write the file.
        if (!outputDir.exists()){
            outputDir.mkdirs()
        }
        // The target path is rebuilt from the same pieces as outputDir, so changing one without
        // the other would write outside the created directory.
        BraladexBuildPlugin.copyResourceFile(
            braladexCopyrightFileName,
            project.rootDir.absolutePath + File.separator + outputDirPath + File.separator + braladexCopyrightFileName,
            true,
            PosixFilePermission.OWNER_EXECUTE)
    }
}
