package com.galbelor.gui.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.mods.ftp.jscape.ChilkatFtpFile;
import com.galbelor.engine.mods.ftp.jscape.FtpDirectoryListParser_jscape;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.Images;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

/**
 * Read-only table model listing a remote directory through a FileTransfer. setFileTransfer must be
 * called before setDirectory.
 */
public class FtpDirectoryTableModel_jscape extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	private String directory;
	private FileTransfer fileTransfer;
	private CkFtp2 ftp;
	private Vector<FileTransferRemoteFile> children;
	private int rowCount;

	private final String[] columnNames = { "   ", MessagesGui.getString("FtpPanel.nameCol"),
			MessagesGui.getString("FtpPanel.sizeCol"), MessagesGui.getString("FtpPanel.typeCol"),
			MessagesGui.getString("FtpPanel.modifiedCol"), MessagesGui.getString("FtpPanel.attributesCol") };

	/**
	 * Constructor
	 */
	public FtpDirectoryTableModel_jscape()
	{
		super();
		try
		{
			rowCount = 0;
			children = new Vector<FileTransferRemoteFile>();
			directory = "";
		} catch (RuntimeException e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Set the the model that required directory.
	 * 
	 * @param dir
	 *            The remote directory required.
	 * @return <code>true</code> if the changes could be accomplished and
	 *         <code>false</code> if it couldn't.
	 */
	public boolean setDirectory(String dir)
	{
		try
		{
			if (dir != null)
			{
				// Save the requested directory
				directory = dir;

				// Attempt to set the children
				if (setChildren())
				{
					rowCount = children.size();
				} else
				{
					rowCount = 0;
					// After a failed listing, children is null, so getRowCount and getColumnCount
					// both report 0 and the table shows nothing.
					children = null;
					return false;
				}
			} else
			{
				// No directory given, so there is nothing to process
				directory = null;
				children = null;
				rowCount = 0;
			}

			// tell the table to update itself
			fireTableDataChanged();

			return true;

		} catch (RuntimeException e)
		{
			Log.debug(e);
		}
		return false;
	}

	/**
	 * Sets the children of the FTP directory.
	 * 
	 * @return <code>true</code> if the attempt was successful and vice versa.
	 */
	private boolean setChildren()
	{
		children = new Vector<FileTransferRemoteFile>();
		Enumeration files = null;

		// With a Chilkat FTP object set (setFtpObject), the listing comes from it, folders first.
		if (ftp != null)
		{
			ChilkatFtpFile[] list = new FtpDirectoryListParser_jscape(ftp, directory, "").getFileList();
			if (list == null)
			{
				return false;
			}
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].isDirectory()) children.add(new ChilkatRemoteFile(list[i]));
			}
			for (int i = 0; i < list.length; i++)
			{
				if (!list[i].isDirectory()) children.add(new ChilkatRemoteFile(list[i]));
			}
			return true;
		}

		// Make sure the current directory is the directory
		// that we requires the next level of nodes in.
		try
		{
			String currDir = fileTransfer.getDir();
			// The remote directory is changed only when it differs from the current one, which
			// saves a round trip when the same directory is listed again.
			if (!currDir.equals(directory))
			{
				fileTransfer.setDir(directory);
			}
			files = fileTransfer.getDirListing();
		} catch (FileTransferException e)
		{
			Log.debug(e);
			return false;
		}

		try
		{
			/*
			 * We first go over all the files in the directory listing and add the folders to the node and only after we
			 * finish with the folders we add the files.
			 */
			while (files.hasMoreElements())
			{
				FileTransferRemoteFile child = (FileTransferRemoteFile) files.nextElement();
				/*
				 * If the file in the list is real directory we add it to the list
				 */
				if (child.isDirectory())
				{
					children.add(child);
				}
			}

			// The listing is fetched a second time because the first enumeration is used up by the
			// directory pass.
			files = fileTransfer.getDirListing();
			/*
			 * We Now process the files this is done in a different loop than the preceding one to ensure that the
			 * folder and the files in the list are shown in a specific order.
			 */
			while (files.hasMoreElements())
			{
				FileTransferRemoteFile child = (FileTransferRemoteFile) files.nextElement();
				if (!child.isDirectory())
				{
					children.add(child);
				}
			}
		} catch (Exception e)
		{
			Log.debug(e);
			return false;
		}

		return true;
	}

	/**
	 * Gets the number of rows in our model.
	 * 
	 * @return The number of rows.
	 */
	public int getRowCount()
	{
		// rowCount is only updated together with children, so it is valid only while children is
		// non-null.
		return children != null ? rowCount : 0;
	}

	/**
	 * Gets the number of columns in our model.
	 * 
	 * @return The number of columns.
	 */
	public int getColumnCount()
	{
		return children != null ? columnNames.length : 0;
	}

	/**
	 * Gets the value stored in the cell that directed at the passed input coordinates.
	 * 
	 * @return The value in the given coordinate.
	 */
	public Object getValueAt(int row, int column)
	{
		if (directory == null || children == null)
		{
			return null;
		}

		try
		{
			// An out-of-range row raises an exception from elementAt; it is logged and null is
			// returned.
			return getObject(children.elementAt(row), column);
		} catch (Exception e)
		{
			Log.debug(e);
		}
		return null;
	}

	/**
	 * Gets the value in the required column for the received FTP resource. This functions knows just where to look for
	 * the required information.
	 * 
	 * @param file
	 * @param column
	 * @return an object containing the information the user requested.
	 */
	public Object getObject(FileTransferRemoteFile file, int column)
	{
		try
		{
			switch (column)
			{
			case 0:
				if (file.isDirectory())
				{
					return Images.DIR16;
				} else if (file.isLink())
				{
					return Images.CHAIN16;
				} else
				{
					return Images.FILE16;
				}
			case 1:
				if (file.isDirectory())
				{
					return file.getFilename();
				} else if (file.isLink())
				{
					// For links the name column shows the link target, not the link's own name.
					return file.getLinkTarget();
				} else
				{
					return file.getFilename();
				}
			case 2:
				return file.getFilesize();
			case 3:
				if (file.isDirectory())
				{
					return "dir";
				} else if (file.isLink())
				{
					return "link";
				} else
				{
					return "file";
				}
			case 4:
				return file.getFileDate();
			case 5:
				return getPermissions(file);
			}
		} catch (Exception e)
		{
			Log.debug(e);
		}
		// An unknown column, or an exception while reading the file, gives an empty string.
		return "";
	}

	/**
	 * Gets the permissions in an LS - like format for files. Format is d = dir, l = link, r = readable, w = writable,
	 * h = hidden
	 * 
	 * @param file
	 *            FTP resource
	 * @return The permissions in an LS like format"
	 */
	private String getPermissions(FileTransferRemoteFile file)
	{
		// Result is three or four characters: a type flag, r or -, w or -, then h only for hidden
		// files; e.g. a hidden readable directory gives "dr-h".
		String permissions = "";

		// Directory or file
		if (file.isDirectory())
		{
			permissions = "d";
		} else if (file.isLink())
		{
			permissions = "l";
		} else
		{
			permissions = "-";
		}
		// Reading
		if (file.isReadable())
		{
			permissions += "r";
		} else
		{
			permissions += "-";
		}
		// Writing
		if (file.isWritable())
		{
			permissions += "w";
		} else
		{
			permissions += "-";
		}
		// Hidden
		if (file.isHidden())
		{
			permissions += "h";
		}

		return permissions;
	}

	/**
	 * Gets the name of a specific column.
	 * 
	 * @param column
	 *            The coordinate of the column whose name was requested.
	 * @return The name of the column at the required column.
	 */
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	/**
	 * Gets the class of a specific column
	 * 
	 * @param column
	 *            The coordinate of the column whose class required.
	 * @return The class of the column at the required column.
	 */
	public Class getColumnClass(int column)
	{
		try
		{
			if (column == 0)
			{
				// Column classes must match the types getObject returns so the table picks the
				// right renderer for icons, sizes and dates.
				return new ImageIcon().getClass();
			}
			if (column == 1 || column == 3 || column == 5)
			{
				return new String().getClass();
			}
			if (column == 2)
			{
				return new Long(1).getClass();
			}
			if (column == 4)
			{
				return new Date().getClass();
			}
			return super.getColumnClass(column);
		} catch (Exception e)
		{
			Log.debug(e);
		}
		return super.getColumnClass(column);
	}

	/**
	 * Determines if a cell is editable or not.
	 * 
	 * @param row
	 *            The cell row number
	 * @param col
	 *            The cell column number.
	 * @return <code>true</code> if the cell in the required coordinates is editable or <code>false</code> if it is not.
	 */
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	/**
	 * Gets the column names.
	 * 
	 * @return the columnNames
	 */
	public String[] getColumnNames()
	{
		return columnNames;
	}

	/**
	 * Gets the working directory.
	 * 
	 * @return The current working directory.
	 */
	public String getDirectory()
	{
		return directory;
	}

	/**
	 * Set a FileTransfer object
	 * 
	 * @param fileTransfer
	 */
	public void setFileTransfer(FileTransfer fileTransfer)
	{
		this.fileTransfer = fileTransfer;
	}

	/**
	 * Set a Chilkat FTP object; the listings are then read through it instead of a FileTransfer.
	 * 
	 * @param ftp
	 */
	public void setFtpObject(CkFtp2 ftp)
	{
		this.ftp = ftp;
	}

	/**
	 * One entry of a Chilkat listing in the form the table shows.
	 */
	private static class ChilkatRemoteFile extends FileTransferRemoteFile
	{
		ChilkatRemoteFile(ChilkatFtpFile file)
		{
			super(file.getFilename(), file.getSize(), new Date(file.getTimestamp()), file.isDirectory(), file.isLink(), "", "");
		}
	}

}
