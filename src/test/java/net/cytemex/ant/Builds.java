package net.cytemex.ant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.tools.ant.BuildLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Writes test files and runs builds the way Ant's Main runs them.
 */
public class Builds {

    /** A new file in a new temporary folder. */
    public static File write(String name, String text) throws IOException {
        File dir=File.createTempFile("cytemex",".d");
        // createTempFile reserves a unique name. Deleting that file and making a folder under the
        // same name gives every test a fresh folder of its own.
        dir.delete();
        dir.mkdir();
        File file=new File(dir,name);
        // FileWriter uses the platform default encoding.
        FileWriter writer=new FileWriter(file);
        writer.write(text);
        writer.close();
        return(file);
    }

    /** Run the default target of the build file with the logger; what it and System.out print. */
    public static String run(File buildFile, BuildLogger logger) throws IOException {
        ByteArrayOutputStream printed=new ByteArrayOutputStream();
        PrintStream out=new PrintStream(printed,true);
        PrintStream savedOut=System.out;
        System.setOut(out);
        try {
            logger.setMessageOutputLevel(Project.MSG_INFO);
            // The logger writes to the same stream as System.out, so the output of tasks and of
            // the logger is interleaved in one string.
            logger.setOutputPrintStream(out);
            logger.setErrorPrintStream(out);
            Project project=new Project();
            project.addBuildListener(logger);
            // init loads Ant's built-in tasks and types, so it must come before configureProject
            // parses a file that uses them.
            project.init();
            ProjectHelper.configureProject(project,buildFile);
            project.fireBuildStarted();
            project.executeTarget(project.getDefaultTarget());
            // This line is reached only when the target succeeds. A failing target throws out of
            // run before buildFinished, and System.out is still restored.
            project.fireBuildFinished(null);
        } finally {
            System.setOut(savedOut);
        }
        return(printed.toString());
    }
}
