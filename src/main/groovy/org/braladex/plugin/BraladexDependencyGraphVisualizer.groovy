/*
 * Applies the dependency graph generator plugin and registers two generators: the plugin's
 * built-in ALL one and one named braladexLibraries. The second keeps only dependencies whose module
 * group starts with org.braladex. It draws each of them as a filled yellow node labelled with module
 * name and version on two lines.
 */
package org.braladex.plugin

import com.vanniktech.dependency.graph.generator.DependencyGraphGeneratorExtension.Generator
import com.vanniktech.dependency.graph.generator.DependencyGraphGeneratorPlugin

import guru.nidi.graphviz.attribute.Color
import guru.nidi.graphviz.attribute.Label
import guru.nidi.graphviz.attribute.Style

import org.gradle.api.Project

/**
 * Braladex dependency visualization by Graphviz.
 */
class BraladexDependencyGraphVisualizer {
    private BraladexDependencyGraphVisualizer() {
    }

    static void apply(Project project) {
        // dependency graphの作成準備
        project.plugins.apply DependencyGraphGeneratorPlugin
        def braladexGenerator = new Generator(
            "braladexLibraries",
            { dependency -> dependency.getModuleGroup().startsWith("org.braladex") },
            { dependency -> true },
            { node, dependency ->
                node.add(Style.FILLED, Color.rgb("#ffcb2b"), Label.of("${dependency.getModuleName()}\n${dependency.getModuleVersion()}"))
            }
        )
        project.dependencyGraphGenerator {
            // Assigning the list replaces the extension's generators, so ALL is listed explicitly
            // to keep the full graph next to the braladex one.
            generators = [Generator.ALL, braladexGenerator]
        }
    }
}
