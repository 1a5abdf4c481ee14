/*
 * Runs the updatejnlpsizes task through a real build file on JNLP files in a temporary folder,
 * then checks the attributes it writes. An absolute file URL lets the task measure each jar,
 * nativelib and icon, while a relative href must leave the file byte for byte as it was.
 */
package net.cytemex.ant.task;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import net.cytemex.ant.Builds;

import org.apache.tools.ant.DefaultLogger;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateJNLPSizesTest {

    /** Run the task on the JNLP file as a build file with its taskdef does. */
    private static void _update(File jnlp) throws Exception {
        File build=new File(jnlp.getParentFile(),"build.xml");
        // The build file sits beside the JNLP file, declares the task with taskdef by class name,
        // and calls it with the JNLP path as its one attribute.
        Files.write(build.toPath(),(
            "<project name='jnlp' default='sizes'><target name='sizes'>"+
            "<taskdef name='updatejnlpsizes' classname='net.cytemex.ant.task.UpdateJNLPSizes'/>"+
            "<updatejnlpsizes jnlpfilename='"+jnlp.getPath()+"'/>"+
            "</target></project>").getBytes("UTF-8"));
        Builds.run(build,new DefaultLogger());
    }

    @Test
    public void writesTheSizesOfJarsNativelibsAndIcons() throws Exception {
        // app.jar holds ten characters, so its expected size is "10"; native.jar is 1234 zero
        // bytes.
        File dir=Builds.write("app.jar","0123456789").getParentFile();
        Files.write(new File(dir,"native.jar").toPath(),new byte[1234]);
        File icon=new File(dir,"icon.png");
        // A 3 by 2 TYPE_INT_RGB image is expected to report 24 bits per pixel; its byte size is
        // taken from the written file because PNG compression decides it.
        ImageIO.write(new BufferedImage(3,2,BufferedImage.TYPE_INT_RGB),"png",icon);
        String url=dir.toURI().toString();
        File jnlp=new File(dir,"app.jnlp");
        Files.write(jnlp.toPath(),(
            "<jnlp><information><icon href='"+url+"icon.png'/></information>"+
            "<resources><jar href='"+url+"app.jar'/>"+
            "<nativelib href='"+url+"native.jar'/></resources></jnlp>").getBytes("UTF-8"));
        _update(jnlp);
        Document document=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(jnlp);
        assertEquals("10",((Element)document.getElementsByTagName("jar").item(0)).getAttribute("size"));
        assertEquals("1234",((Element)document.getElementsByTagName("nativelib").item(0)).getAttribute("size"));
        Element iconElement=(Element)document.getElementsByTagName("icon").item(0);
        assertEquals(String.valueOf(icon.length()),iconElement.getAttribute("size"));
        assertEquals("3",iconElement.getAttribute("width"));
        assertEquals("2",iconElement.getAttribute("height"));
        assertEquals("24",iconElement.getAttribute("depth"));
    }

    @Test
    public void aRelativeHrefLeavesTheFileUnchanged() throws Exception {
        String text="<jnlp><resources><jar href='lib/app.jar'/></resources></jnlp>";
        File jnlp=Builds.write("app.jnlp",text);
        _update(jnlp);
        assertEquals(text,new String(Files.readAllBytes(jnlp.toPath()),"UTF-8"));
    }
}
