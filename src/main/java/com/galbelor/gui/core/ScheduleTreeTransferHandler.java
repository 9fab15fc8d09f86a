/*
 * Moves files and folders on disk when nodes are dragged within a schedule file tree.
 * canPerformAction accepts only move actions onto a node under the cursor, rejecting copies, drags
 * of the root, drops onto the node's current parent and drops into the dragged node's own subtree.
 * executeDrop then picks the target folder, renames on disk through moveFile, and has the schedule
 * pane reload the tree while restoring expanded paths and selection.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ScheduleTreeTransferHandler extends AbstractTreeTransferHandler{
	SchedulePane schedulePane;

	public ScheduleTreeTransferHandler(JTree tree, int action, SchedulePane pane) {
    	super(tree, action, true);
        schedulePane = pane;
    }
	
	public boolean canPerformAction(JTree target, DefaultMutableTreeNode draggedNode, 
	          int action, Point location) {
	
		TreePath pathTarget = target.getPathForLocation(location.x, location.y);
		if (pathTarget == null) {
			// With no node under the cursor, the selection is cleared so no drop target stays
			// highlighted.
			target.setSelectionPath(null);
			return false;
		}
		// Selecting the hovered node gives the user drop-target feedback.
		target.setSelectionPath(pathTarget);
		
		if (action == DnDConstants.ACTION_COPY) { 
			return false; 
		} else if (action == DnDConstants.ACTION_MOVE) {
 
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)pathTarget.getLastPathComponent();
			if(draggedNode.isRoot() || parentNode == draggedNode.getParent() || 
				draggedNode.isNodeDescendant(parentNode)){
				return false;
			}
			return true;
		}		
		return false;
	}
	
	public boolean executeDrop(JTree target, DefaultMutableTreeNode draggedNode, 
	         DefaultMutableTreeNode newParentNode, int action) {
			
		if (action == DnDConstants.ACTION_COPY){ 
			return false;
		} else if (action == DnDConstants.ACTION_MOVE) {
			TreeFileNodeModel draggedFileNode = (TreeFileNodeModel)draggedNode;
			File draggedFile = draggedFileNode.getFile();
			
			TreeFileNodeModel targetFileNode = (TreeFileNodeModel)newParentNode;
			File targetFile = targetFileNode.getFile();
			if(targetFile.isFile()){
				targetFileNode = (TreeFileNodeModel)targetFileNode.getParent();
				targetFile = targetFile.getParentFile();
			}
			
			if(!moveFile(draggedFile, targetFile)){
				return false;
			}
			
	        // Expanded paths under row 0 and the selection are captured before the reload so
	        // reloadTree can restore them.
	        Enumeration expandedPaths = target.getExpandedDescendants(target.getPathForRow(0));
	        TreePath selectionPath = target.getSelectionPath();
			
	        schedulePane.reloadTree(expandedPaths, selectionPath);
			return true;
		}
		return false;
	}
	
	public boolean moveFile(File draggedFile, File targetFile){
		try {
			if(draggedFile.isFile()){
				// The name is kept, so moving /a/x.txt to /b gives /b/x.txt.
				File destFile = new File(targetFile, draggedFile.getName());
				boolean success = draggedFile.renameTo(destFile);
				if (!success) {
                    JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTreeTransferHandler.failMoveFileErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}else{				
				String draggedFolderName = draggedFile.getName();
				File targetSubDir = new File(targetFile, draggedFolderName);
				
				boolean success = draggedFile.renameTo(targetSubDir);
				if (!success) {
                    JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTreeTransferHandler.failMoveFolderErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		} catch (Exception exception) {
			Log.debug(exception);
		}
		return true;
	}
}
