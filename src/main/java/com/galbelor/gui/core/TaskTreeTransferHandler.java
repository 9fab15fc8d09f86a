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

/**
 * The class implements drag and drop operations on tree of tasks.
 */
public class TaskTreeTransferHandler extends AbstractTreeTransferHandler {
    
    /** The link to taskPane */
    TaskPane taskPane;
    
    /*
     * Defines the type of transfer actions(copy or move) supported
     * by this tree.
     */
    public TaskTreeTransferHandler(JTree tree, int action, TaskPane tp) {
        super(tree, action, true);
        this.taskPane = tp;
    }
    

    /*
     * Cheks to see if we have drop location
     * and the user is not moving the node being dragged onto itself
     */
    public boolean canPerformAction(JTree target, DefaultMutableTreeNode draggedNode, int action, Point location) {
        
        // A drag over empty space clears the selection and refuses the drop.
        TreePath pathTarget = target.getPathForLocation(location.x, location.y);
        if (pathTarget == null) {
            target.setSelectionPath(null);
            return false;
        }
        
        target.setSelectionPath(pathTarget);
        
        /* We only drag and drop nodes -- we don't copy them. */
        if (action == DnDConstants.ACTION_COPY) {
            return false;
        }
        
        if (action == DnDConstants.ACTION_MOVE) {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) pathTarget.getLastPathComponent();
            // Drop the node somewhere other than onto the root
            // Dragged node not equal onto target's parent.
            if (draggedNode.isRoot() || (parentNode == draggedNode.getParent())) {
                return false;
            }
            // cannot drop in the node own descendants
            if (draggedNode.isNodeDescendant(parentNode)) {
                return false;
            }                
            return true;           
        }
        return false;
    }

    public boolean executeDrop(JTree target, DefaultMutableTreeNode draggedNode, DefaultMutableTreeNode newParentNode, int action) {
                
        if (action == DnDConstants.ACTION_COPY) {
            return false;
        }
        
        if (action == DnDConstants.ACTION_MOVE) {
            TreeFileNodeModel draggedFileNode = (TreeFileNodeModel) draggedNode;
            File draggedFile = draggedFileNode.getFile();
            
            TreeFileNodeModel targetFileNode = (TreeFileNodeModel) newParentNode;
            File targetFile = targetFileNode.getFile();
                
            // Dropping onto a task file puts the dragged item in that file's folder instead.
            if (targetFile.isFile()) {
                targetFileNode = (TreeFileNodeModel) targetFileNode.getParent();
                targetFile = targetFile.getParentFile();
            }
            
            if (!moveFile(draggedFile, targetFile)) {
                return false;
            }
            // The expanded paths and the selection are captured before the tree is rebuilt, so
            // reloadTree can restore them.
            Enumeration e = target.getExpandedDescendants(target.getPathForRow(0));
            TreePath sp = target.getSelectionPath();
            taskPane.reloadTree(e, sp);
            
            return true;
        } 
        return false;
        
    }

    /* 
     * Moves file in file system.
     */
    public boolean moveFile(File draggedFile, File targetFile) {
               
        try {
            boolean success;        
            if (draggedFile.isFile()) {
                File destFile = new File(targetFile, draggedFile.getName());        
                // renameTo can fail when moving across file systems or when the destination
                // already exists. The user then sees an error and the tree is not reloaded.
                success = draggedFile.renameTo(destFile);
                if (!success) {
                    JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTreeTransferHandler.failMoveFileErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);               //$NON-NLS-1$ //$NON-NLS-2$
                    return false;
                }                
            } else {        
                String draggedFolderName = draggedFile.getName();
                File targetSubDir = new File(targetFile, draggedFolderName);    
                success = draggedFile.renameTo(targetSubDir);
                if (!success) {
                    JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleTreeTransferHandler.failMoveFolderErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE);               //$NON-NLS-1$ //$NON-NLS-2$
                    return false;
                }                
            }            
            return true;
        } catch (Exception e) {
            Log.debug(e);
            // An exception here still returns true, so the tree is reloaded even though the move
            // may not have happened.
            return true;
        }
    }   
     
}
