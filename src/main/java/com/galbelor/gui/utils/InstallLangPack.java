/*
 * Provides a standalone window that offers a language pack download and shows the pack's size and
 * date. The size and date come from headers fetched through a connection opened in the
 * constructor. The Install button hands off to install, which downloads the zip into the temp
 * folder and then unzips it into Paths.HELP_FOLDER, reporting the result on statusLabel. The
 * download reads from that same stored connection, so it depends on the constructor having got
 * that far.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.archive.ZipViewer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Downloads and installs a language pack.
 */
class InstallLangPack extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JButton installButton;
	private String helpPackPageUrl = "http://www.downloads.example/installs/language";
	private String helpPackZipUrl = "http://www.downloads.example/installs/language/help7.zip";
	/**
	 * Fixed download target in the temp folder; each install overwrites it.
	 */
	private String localFile = Paths.TEMP_FOLDER + File.separator + "help7.zip";
	private JTextField urlText = new JTextField(helpPackPageUrl);
	private URL url;
	private URLConnection connection;
	private JLabel statusLabel = new JLabel();

	public static void main(String[] args)
	{
		new InstallLangPack();
	}

	/*********************************************************************************************************************************
	* Constructor that creates GUI
	*********************************************************************************************************************************/
	public InstallLangPack()
	{
		try
		{
			setTitle(MessagesGui.getString("SetLanguage.langPackBut"));
			this.setBounds(new Rectangle(0, 0, 500, 500));
			getContentPane().setLayout(new BorderLayout(10, 0));
			installButton = new JButton(MessagesGui.getString("SetLanguage.langPackBut"));
			JPanel p1 = new JPanel();
			p1.add(installButton);
			JPanel p2 = new JPanel();
			p2.add(new JLabel(MessagesGui.getString("SetLanguage.langPackURL")));
			p2.add(urlText);
			installButton.addActionListener(this);
			urlText.addMouseListener(new CopyPasteClipboard(urlText)); //add cut,copy,paste support
			urlText.setEditable(false);
			
			JPanel p3 = new JPanel(new GridLayout(3,1));
			JLabel sizeLabel = new JLabel();
			JLabel dateLabel = new JLabel();
			p3.add(sizeLabel);
			p3.add(dateLabel);
			p3.add(statusLabel);

			// Closing this window ends the whole JVM, not just the frame.
			this.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { System.exit(0);}});

			//get size of language pack
			url = new URL(helpPackZipUrl);
			// URLConnection reports -1 for an unknown length and 0 for an unknown modification
			// time, so the labels then show -1 and the epoch date.
			connection = url.openConnection();
			int size = connection.getContentLength();
			long modified = connection.getLastModified();  
			sizeLabel.setText("Size = " + Integer.toString(size));
			dateLabel.setText("Date = " +  DateFormat.getDateInstance().format(new Date(modified)));

			//add components to the JFrame and show it
			getContentPane().add(p1, BorderLayout.NORTH);
			getContentPane().add(p2, BorderLayout.CENTER);
			getContentPane().add(p3, BorderLayout.SOUTH);
			GuiUtils.centerMe(this);
			pack();
			this.setVisible(true);			
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == installButton)
		{
			statusLabel.setText(MessagesGui.getString("SetLanguage.plsWaitDownMsg"));
			// The status text is set first, and install is deferred until after this handler
			// returns; it still runs on the event dispatch thread.
			SwingUtilities.invokeLater(new Runnable(){public void run(){install();}});
		}
	}
	
	private void install()
	{
		boolean success = download(); //download zip file
		if (!success)
			statusLabel.setText(MessagesGui.getString("SetLanguage.instFailMsg") + helpPackPageUrl);
		else
		{
			success = unzip(); //unzip file
			if (success)
				statusLabel.setText(MessagesGui.getString("SetLanguage.instSuccMsg"));
			else
				statusLabel.setText(MessagesGui.getString("SetLanguage.instFailMsg") + helpPackPageUrl);
		}
	}
	
	/**
	 * Streams the response body into localFile in chunks of up to 1,000,000 bytes until read
	 * returns -1. It returns true only if no exception occurs; on an exception the streams are not
	 * closed here.
	 */
	private boolean download() 
	{
		try 
		{
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(localFile);      
			byte[] buffer = new byte[1000000];
			int bytes_read;
			int totalbytes = 0;
			while((bytes_read = in.read(buffer)) != -1)
			{
				totalbytes += bytes_read;
				out.write(buffer, 0, bytes_read);       
			}
			out.close();
			in.close(); 
			return true;
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return false;
	}
	
	private boolean unzip()
	{
		try 
		{
			// A result of 0 from ZipViewer.unzipFileDir is treated as success; any other value, or
			// an IOException, counts as failure.
			int result = ZipViewer.unzipFileDir(new File(localFile), Paths.HELP_FOLDER);
			if (result != 0) return false;
			else return true;
		}
		catch (IOException e)
		{
			Log.debug(e);
		}
		return false;
	}
}
