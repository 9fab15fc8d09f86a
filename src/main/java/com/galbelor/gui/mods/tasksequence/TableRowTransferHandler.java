package com.galbelor.gui.mods.tasksequence;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Moves a step of the task sequence table to another row by drag and drop. The table model
 * (AddExistingTask.Reorderable) does the move.
 */
public class TableRowTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;
	private JTable table;

	public TableRowTransferHandler(JTable table) {
		this.table = table;
	}

	protected Transferable createTransferable(JComponent c) {
		return new StringSelection(Integer.toString(table.getSelectedRow()));
	}

	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	public boolean canImport(TransferSupport support) {
		return support.getComponent() == table && support.isDrop()
			&& support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	public boolean importData(TransferSupport support) {
		if (!canImport(support)) return false;
		try {
			int from = Integer.parseInt((String)support.getTransferable().getTransferData(DataFlavor.stringFlavor));
			int to = ((JTable.DropLocation)support.getDropLocation()).getRow();
			int max = table.getModel().getRowCount();
			// The drop row is the row under the mouse (DropMode.USE_SELECTION): the step takes its place.
			if (from < 0 || to < 0 || to >= max || to == from) return false;
			((AddExistingTask.Reorderable)table.getModel()).reorder(from, to);
			table.setRowSelectionInterval(to, to);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
