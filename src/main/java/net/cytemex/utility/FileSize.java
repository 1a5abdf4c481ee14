package net.cytemex.utility;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

/**
 * Finds the size of what a URL holds, and the size and dimensions of an image URL.
 */
public class FileSize {

    /**
     * The size in bytes of what the URL holds: its content length, or the bytes read where the
     * length is not given.
     * @param url the URL to measure
     */
    public static long getURLFileSize(URL url) throws IOException {
        URLConnection connection=url.openConnection();
        // getContentLengthLong gives -1 when the length is not known, and only then is the stream
        // read to count bytes.
        long size=connection.getContentLengthLong();
        InputStream in=connection.getInputStream();
        try {
            if (size<0) {
                size=0;
                byte[] buffer=new byte[8192];
                // With a non-empty buffer, read never returns 0, so the loop ends only at end of
                // stream (-1).
                for (int n; (n=in.read(buffer))>0; ) {
                    size+=n;
                }
            }
        }
        finally {
            in.close();
        }
        return(size);
    }

    /**
     * The size, width, height and depth of an image URL.
     * @param url the image URL
     */
    public static ImageFileSize getURLImageFileSize(URL url) throws IOException {
        BufferedImage image=ImageIO.read(url);
        // ImageIO.read gives null when no registered reader accepts the content.
        if (image == null) {
            throw new IOException("Not a readable image: "+url);
        }
        // getURLFileSize opens the URL a second time, so the size comes from a separate fetch.
        return(new ImageFileSize(getURLFileSize(url),image.getWidth(),image.getHeight(),
                                 image.getColorModel().getPixelSize()));
    }
}
// FileSize
