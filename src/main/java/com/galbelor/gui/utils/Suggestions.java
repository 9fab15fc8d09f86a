/*
 * Lets the user type feedback and a reply-to address, then sends it to a web endpoint. Pressing
 * Send queues postFeedback. It builds a header line of tab-separated email, calling class name,
 * language and version, then a line separator and the text. It URL-encodes all of this as the
 * "data" query parameter and reads the whole HTTP response. If any step throws, the composed text
 * is copied to the system clipboard and a message tells the user; otherwise a thank-you is shown.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.email.EmailSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Send suggestions dialog
 */
class Suggestions extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
private String classname;

  JLabel replyToLabel;
  JTextField replyToText;
  JButton sendButton;
  JTextPane tp;

  public Suggestions(String classname) {

    // set window size to 11/20 of the screen width and half of the height
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnSize = toolkit.getScreenSize();
    // 11/20 of the width and 10/20 of the height; a 1920x1080 screen gives 1056x540.
    int frameWidth = 11 * scrnSize.width / 20;
    int frameHeight = 10 * scrnSize.height / 20;
    setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

    getContentPane().setLayout(new BorderLayout(10, 5));

    // Kept so postFeedback can put it in the header line, showing which window the feedback came
    // from.
    this.classname = classname; // from callingApp

    replyToLabel = new JLabel("Reply-To:", SwingConstants.RIGHT);
    replyToText = new JTextField(25);
    replyToText.addMouseListener(new CopyPasteClipboard(replyToText));
    // Prefilled with the mail module's default sender, and editable before sending.
    replyToText.setText(EmailSupport.getDefaultSenderEmail());
    sendButton = new JButton(MessagesGui.getString("FeedBack.subFeedTit"));
    sendButton.addActionListener(this);

    tp = new JTextPane();
    tp.setEditable(true);
    tp.addMouseListener(new CopyPasteClipboard(tp));

    JPanel emailPanel = new JPanel();
    emailPanel.add(replyToLabel);
    emailPanel.add(replyToText);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(sendButton);

    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(buttonPanel, BorderLayout.CENTER);
    topPanel.add(emailPanel, BorderLayout.WEST);

    this.getContentPane().add(topPanel, BorderLayout.NORTH);
    this.getContentPane().add(tp, BorderLayout.CENTER);

    this.setTitle(MessagesGui.getString("FeedBack.subFeedTit"));
    GuiUtils.centerMe(this);
    this.setVisible(true);
  };

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == sendButton) {
      // actionPerformed already runs on the event thread; invokeLater only defers postFeedback
      // until this event finishes, so the network call and its dialogs still run on the event
      // thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          postFeedback();
        }
      });
    }
  }

  private void postFeedback() {
  
    String postCgi = "http://feedback.example/cgi-bin/feedback.pl";
    String entry = tp.getText();
    // Empty text returns with no message and nothing sent.
    if (entry.length() == 0)
      return;

    String email = replyToText.getText();
    String encodedEntry = entry;
    String tab = "\t";

    boolean success = true;

    try {

      // Rebuilds entry as the full payload; for example "a@b\tcom.x.Foo\ten\t2" followed by the
      // line separator and the typed text.
      entry = email + tab + classname + tab + Engine.getLanguage() + tab + Engine.getVersion() + Paths.line + entry;
      // Tabs and line breaks are percent-escaped, so the whole payload fits in one query value.
      encodedEntry = URLEncoder.encode(entry, "UTF-8");

      String post = postCgi + "?" + "data=" + encodedEntry;
      URL url = new URL(post);
      URLConnection urlConn = url.openConnection();

      // Opening the input stream sends the request; the response body is read into the buffer and
      // discarded until end of stream.
      InputStream in = urlConn.getInputStream();
      byte[] buffer = new byte[1000000];
      while (in.read(buffer) != -1) {
      }
      in.close();
    } catch (Exception e) {
      success = false;
      Log.debug(e);
    }

    if (success == false) {
      try {
        // Need to copy to clipboard incase
        StringSelection fieldContent = new StringSelection(entry);
        Clipboard clipboard = getToolkit().getSystemClipboard();
        clipboard.setContents(fieldContent, null);
        // Finish message
        String msg = MessagesGui.getString("FeedBack.failFeedMsg1") + Paths.line + MessagesGui.getString("FeedBack.failFeedMsg2") + Paths.line + MessagesGui.getString("FeedBack.failFeedMsg3") + Paths.line + "acme user feedback";
        JOptionPane.showMessageDialog(null, msg);
      } catch (Exception e) {
        Log.debug(e);
      }
    } else {
      String msg = MessagesGui.getString("FeedBack.feedThksMsg");
      JOptionPane.showMessageDialog(null, msg);
    }
  }

}
