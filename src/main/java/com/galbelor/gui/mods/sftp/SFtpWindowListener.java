/*
 * Window adapter that calls exit on the SFtp instance passed to its constructor when its window is
 * closing.
 */
package com.galbelor.gui.mods.sftp;

import com.galbelor.gui.mods.sftp.maverick.SFtp;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SFtpWindowListener extends WindowAdapter
{
    final SFtp sftp;

    SFtpWindowListener(final SFtp mm)
    {
    this.sftp = mm;
    }


    public void windowClosing(WindowEvent e)
    {
    sftp.exit();
    }
}
