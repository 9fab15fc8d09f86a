package com.galbelor.gui.core;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drag and drop of nodes inside one tree. The subclass decides whether a drop may happen
 * (canPerformAction) and carries it out (executeDrop).
 */
public abstract class AbstractTreeTransferHandler extends DropTargetAdapter implements DragGestureListener {

	private static final DataFlavor NODE_FLAVOR = new DataFlavor(DefaultMutableTreeNode.class, "Tree node");

	private JTree tree;
	/** The node being dragged, set when the drag starts in this tree. */
	private DefaultMutableTreeNode draggedNode;

	protected AbstractTreeTransferHandler(JTree tree, int action, boolean drawIcon) {
		this.tree = tree;
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, action, this);
		new DropTarget(tree, action, this, true);
	}

	public abstract boolean canPerformAction(JTree target, DefaultMutableTreeNode draggedNode, int action, Point location);

	public abstract boolean executeDrop(JTree target, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode newParentNode, int action);

	public void dragGestureRecognized(DragGestureEvent dge) {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			return;
		}
		draggedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
		final DefaultMutableTreeNode node = draggedNode;
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { NODE_FLAVOR };
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return NODE_FLAVOR.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
				return node;
			}
		};
		dge.startDrag(DragSource.DefaultMoveDrop, t, new DragSourceAdapter() {});
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (draggedNode != null && canPerformAction(tree, draggedNode, dtde.getDropAction(), dtde.getLocation())) {
			dtde.acceptDrag(dtde.getDropAction());
		} else {
			dtde.rejectDrag();
		}
	}

	public void drop(DropTargetDropEvent dtde) {
		try {
			Point pt = dtde.getLocation();
			int action = dtde.getDropAction();
			TreePath pathTarget = tree.getPathForLocation(pt.x, pt.y);
			if (draggedNode == null || pathTarget == null || !canPerformAction(tree, draggedNode, action, pt)) {
				dtde.rejectDrop();
				return;
			}
			dtde.acceptDrop(action);
			DefaultMutableTreeNode newParentNode = (DefaultMutableTreeNode)pathTarget.getLastPathComponent();
			dtde.dropComplete(executeDrop(tree, draggedNode, newParentNode, action));
		} finally {
			draggedNode = null;
		}
	}
}
