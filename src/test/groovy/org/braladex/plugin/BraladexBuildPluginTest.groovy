/*
 * Builds throwaway Gradle projects in a temporary folder that apply a language plugin and then
 * org.braladex.build, and checks what the plugin leaves behind: tasks, extension values, copied
 * files, generated graphs and scripts. The sample method writes the build file, module fakes a
 * local Maven artifact under the project's repo folder, and run starts an external process whose
 * exit code and merged output the assertions read. gradle is run with a shorter argument list. The
 * last test drives the inferTag.sh resource against fresh git repositories.
 */
package org.braladex.plugin

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Runs Debian's gradle on small sample builds that apply the plugin as a user's build does.
 */
class BraladexBuildPluginTest {
    /**
     * JUnit creates and deletes this folder around each test, so every sample and repository is
     * isolated.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    File sample(String lang, String body = '') {
        def dir = tmp.newFolder()
        // Takes the pluginClasspath system property, for example "/a:/b" on Unix, and turns it
        // into "'/a', '/b'" for files(...).
        def classpath = System.getProperty('pluginClasspath').split(File.pathSeparator).collect { "'$it'" }.join(', ')
        new File(dir, 'build.gradle').text = """buildscript { dependencies { classpath files(${classpath}) } }
${lang ? "apply plugin: '${lang}'" : ''}
apply plugin: 'org.braladex.build'
repositories { maven { url 'repo' } }
${body}"""
        dir
    }

    Map run(File dir, List<String> command, Map env = [:], String input = '') {
        def builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
        // The pipeline key is removed from the inherited environment so only a test that passes it
        // in env sees one.
        builder.environment().remove('BRALADEX_BB_PIPELINE_KEY')
        // Because env is added last, a caller's entry wins over GRADLE_OPTS when the keys clash.
        builder.environment().putAll(['GRADLE_OPTS': '-Dorg.gradle.daemon=false'] + env)
        def process = builder.start()
        // Input is written and the stream closed, so a reading process such as the REPL sees end
        // of input.
        process.outputStream.withStream { it << input }
        def output = process.inputStream.text
        [exit: process.waitFor(), output: output]
    }

    Map gradle(File dir, String... args) {
        run(dir, ['gradle', '-q'] + args.toList())
    }

    /**
     * Lays out group dots as folders, e.g. org.braladex becomes repo/org/braladex/core/1.0.
     */
    void module(File dir, String group, String name) {
        def path = new File(dir, "repo/${group.replace('.', '/')}/${name}/1.0")
        path.mkdirs()
        new File(path, "${name}-1.0.pom").text = "<project><modelVersion>4.0.0</modelVersion><groupId>${group}</groupId>" +
            "<artifactId>${name}</artifactId><version>1.0</version></project>"
        // Writes a fixed 22-byte jar so that resolution finds an artifact file.
        new File(path, "${name}-1.0.jar").bytes = [80, 75, 5, 6] + [0] * 18
    }

    @Test
    void scalaBuildGetsEveryPartAndListsTasksUnderTheGroup() {
        // The escaped dollar lets Gradle, not the test, evaluate gitDir.dir.
        def dir = sample('scala', "gitDir { dir = 'repo' }\nprintln \"gitDir=\${gitDir.dir}\"")
        def result = gradle(dir, 'tasks')
        assert result.exit == 0
        assert result.output.contains('gitDir=repo')
        // Requires the group heading, its dash underline and the three tasks in this order.
        assert result.output =~ /Braladex implicit tasks\n-+\nautomatePostProc\nbraladexRepl - .*\noutputRuntimePath - /
        assert new File(dir, '.idea/copyright/braladex.xml').text.contains('name="myName" value="braladex"')
        ['braladex-exp.sh', 'braladex-repl.sh'].each { assert new File(dir, it).canExecute() }
    }

    @Test
    void javaBuildGetsNoReplAndNeitherLanguageGetsNoScripts() {
        def java = sample('java')
        assert !gradle(java, 'tasks', '--all').output.contains('braladexRepl')
        // A Java build still gets the exp script but never writes the runtime path file.
        assert new File(java, 'braladex-exp.sh').exists() && !new File(java, '.braladex.runtime.path.txt').exists()
        def none = sample(null)
        assert gradle(none, 'help').exit == 0
        assert new File(none, '.idea/copyright/braladex.xml').exists() && !new File(none, 'braladex-exp.sh').exists()
    }

    @Test
    void braladexLibrariesGraphKeepsOnlyBraladexModulesAsYellowNodes() {
        def dir = sample('java', "dependencies { compile 'org.braladex:core:1.0', 'com.example:other:1.0' }")
        module(dir, 'org.braladex', 'core')
        module(dir, 'com.example', 'other')
        assert gradle(dir, 'generateDependencyGraph', 'generateDependencyGraphBraladexLibraries').exit == 0
        def reports = new File(dir, 'build/reports/dependency-graph')
        ['dot', 'png', 'svg'].each { ext ->
            ['dependency-graph', 'dependency-graph-braladex-libraries'].each { assert new File(reports, "${it}.${ext}").size() > 0 }
        }
        assert new File(reports, 'dependency-graph.dot').text.contains('"label"="other"')
        def braladex = new File(reports, 'dependency-graph-braladex-libraries.dot').text
        assert braladex.contains('"color"="#ffcb2b","style"="filled","label"="core\\n1.0"') && !braladex.contains('other')
    }

    @Test
    void expScriptRunsTheMainClassAndWantsOne() {
        def dir = sample('java')
        // Running help first applies the plugin, which copies braladex-exp.sh into the project.
        gradle(dir, 'help')
        new File(dir, 'src/main/java').mkdirs()
        new File(dir, 'src/main/java/Main.java').text =
            'public class Main { public static void main(String[] a) { System.out.println("args=" + String.join(",", a)); } }'
        assert run(dir, ['./braladex-exp.sh', 'Main', 'a', 'b']).output.contains('args=a,b')
        def usage = run(dir, ['./braladex-exp.sh'])
        assert usage.exit != 0 && usage.output.contains('usage:')
    }

    @Test
    void replGetsTheRuntimePathAndStartsOnlyThroughTheScript() {
        def dir = sample('scala', "dependencies { compile 'org.braladex:core:1.0' }")
        module(dir, 'org.braladex', 'core')
        def task = gradle(dir, 'braladexRepl')
        assert task.exit != 0 && task.output.contains("Please call 'braladex-repl.sh' instead.")
        // Before failing, the task writes the resolved runtime path, which here includes the fake
        // core jar.
        assert new File(dir, '.braladex.runtime.path.txt').text.contains('core-1.0.jar')
        assert run(dir, ['sh', 'braladex-repl.sh'], [:], '1 + 41\n').output.contains('res0: Int = 42')
    }

    @Test
    void automatePostProcFailsWithoutThePipelineKey() {
        def dir = sample(null)
        assert gradle(dir, 'automatePostProc').output.contains('The required environment variable is not found.')
        def wrong = run(dir, ['gradle', '-q', 'automatePostProc'], [BRALADEX_BB_PIPELINE_KEY: 'wrong'])
        assert wrong.exit != 0 && wrong.output.contains('This automation task should be run on pipeline.')
    }

    @Test
    void inferTagRaisesTheHighestPatchOnceAndStartsAtOne() {
        def inferTag = new File('src/main/resources/inferTag.sh').absolutePath
        // Each git call must exit with 0, or the test fails.
        def git = { File dir, String... args -> assert run(dir, ['git'] + args.toList()).exit == 0 }
        // Tags go on the first commit, so HEAD is the untagged second commit.
        def repo = { List<String> tags ->
            def dir = tmp.newFolder()
            git(dir, 'init', '-q')
            git(dir, '-c', 'user.name=t', '-c', 'user.email=t@t', 'commit', '-q', '--allow-empty', '-m', 'first')
            tags.each { git(dir, 'tag', it) }
            git(dir, '-c', 'user.name=t', '-c', 'user.email=t@t', 'commit', '-q', '--allow-empty', '-m', 'second')
            dir
        }
        def tagged = repo(['v1.2.3', 'v1.10.0'])
        // v1.10.0 must beat v1.2.3 by number, not text, so its patch rises from 0 to 1.
        assert run(tagged, ['sh', inferTag]).output.trim() == 'v1.10.1'
        // A second run prints the same tag, so the script does not bump again.
        assert run(tagged, ['sh', inferTag]).output.trim() == 'v1.10.1'
        assert run(repo([]), ['sh', inferTag]).output.trim() == 'v0.0.1'
    }
}
