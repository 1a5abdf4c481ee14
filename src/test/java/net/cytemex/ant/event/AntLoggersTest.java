/*
 * Runs a one-target build that echoes a message through Builds.run with each logger, then looks in
 * the captured output for the performance report headings and Ant's usual target, echo and success
 * lines.
 */
package net.cytemex.ant.event;

import static org.junit.Assert.assertTrue;

import java.io.File;

import net.cytemex.ant.Builds;

import org.junit.Test;

/**
 * AntPerformanceLogger and LoggerFactory run a tiny build.
 */
public class AntLoggersTest {

    private static File _build() throws Exception {
        return(Builds.write("build.xml",
            "<project name='tiny' default='hello'><target name='hello'><echo message='hi'/></target></project>"));
    }

    @Test
    public void performanceLoggerReportsTargetsAndTasks() throws Exception {
        String printed=Builds.run(_build(),new AntPerformanceLogger());
        assertTrue(printed,printed.contains("Target Results"));
        assertTrue(printed,printed.contains("Task Results"));
        assertTrue(printed,printed.contains("hello.echo"));
    }

    @Test
    public void loggerFactoryPassesEventsToTheBundlesLoggers() throws Exception {
        // The output must hold both the default lines and the performance report's "Task Results",
        // so the events reach more than one logger.
        String printed=Builds.run(_build(),new LoggerFactory());
        assertTrue(printed,printed.contains("hello:"));
        assertTrue(printed,printed.contains("[echo] hi"));
        assertTrue(printed,printed.contains("BUILD SUCCESSFUL"));
        assertTrue(printed,printed.contains("Task Results"));
    }
}
