package talmevel;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts folders, so listContents can descend into them, and files whose name ends with the
 * given extension.
 */
public class myFileFilter implements FileFilter {
    String extension;
    public myFileFilter(String ext) {
        extension = ext;
    }
    public boolean accept(File f) {
        // endsWith is case-sensitive, so an extension of ".mid" does not accept "A.MID".
        return f.isDirectory() || f.getName().endsWith(extension);
    }
}
