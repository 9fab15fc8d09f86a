// Stand-in for the Mac-only MRJ toolkit (com.apple.mrj.MRJFileUtils), which no registry serves.
// It hands on to java.awt.Desktop to open the URL in the default browser.
package com.apple.mrj;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class MRJFileUtils {
    public static void openURL(String url) throws IOException {
        Desktop.getDesktop().browse(URI.create(url));
    }
}
