/*
 * Runs AntDependency's main for the target "all" on a small build file and compares everything it
 * prints with the expected text. That text lists init twice before compile and all, then init and
 * compile again ahead of the antcall of package, each line tagged Leaf, Item or Antcall.
 */
package net.cytemex.ant;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class AntDependencyTest {

    @Test
    public void printsEachTargetAfterItsDependencies() throws Exception {
        File build=Builds.write("build.xml",
            "<project name='t' default='all'>"+
            "<target name='init'/>"+
            "<target name='compile' depends='init'/>"+
            "<target name='all' depends='init, compile'><antcall target='package'/></target>"+
            "<target name='package' depends='compile'/>"+
            "</project>");
        ByteArrayOutputStream printed=new ByteArrayOutputStream();
        PrintStream out=System.out;
        // System.out is swapped for a buffer and put back in finally, so a failing main still
        // leaves later tests printing to the console.
        System.setOut(new PrintStream(printed,true));
        try {
            AntDependency.main(new String[] {build.getPath(),"all"});
        } finally {
            System.setOut(out);
        }
        String n=System.getProperty("line.separator");
        assertEquals("Leaf: init"+n+"Leaf: init"+n+"Item: compile"+n+"Item: all"+n+
                     "Leaf: init"+n+"Item: compile"+n+"Antcall: package"+n,printed.toString());
    }
}
