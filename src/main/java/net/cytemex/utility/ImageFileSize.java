package net.cytemex.utility;

/**
 * The size in bytes, width, height and depth (bits per pixel) of an image.
 */
public class ImageFileSize {

    private long _size=0;
    private int _width=0;
    private int _height=0;
    /**
     * Depth is bits per pixel, for example 24 for RGB with 8 bits per channel.
     */
    private int _depth=0;

    public ImageFileSize(long size, int width, int height, int depth) {
        _size=size;
        _width=width;
        _height=height;
        _depth=depth;
    }

    public long getSize() {
        return(_size);
    }

    public int getWidth() {
        return(_width);
    }

    public int getHeight() {
        return(_height);
    }

    public int getDepth() {
        return(_depth);
    }
}
// ImageFileSize
