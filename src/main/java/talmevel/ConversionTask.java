/*
 * Runs Controller.goButtonClicked with the given input, output and frame on a separate thread once
 * start is called.
 */
package talmevel;

import java.io.File;

public class ConversionTask extends Thread {
    Controller c;
    File in;
    File out;
    TalmeVel frame;
    public ConversionTask(Controller con, File in_file, File out_file, TalmeVel frame) {
        c = con;
        in = in_file;
        out = out_file;
        this.frame = frame;
    }
    public void run() {
        c.goButtonClicked(in, out, frame);
    }
}
