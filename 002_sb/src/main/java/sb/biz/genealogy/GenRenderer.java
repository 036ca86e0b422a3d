/*
 * Renders genealogy tree nodes whose user object is a BookLabel. The default renderer builds the
 * label first. The label then takes the BookLabel's icon, and it is drawn bold when the book code
 * equals selectedID, plain otherwise.
 */
package sb.biz.genealogy;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import sb.ui.editor.BookLabel;

public class GenRenderer extends DefaultTreeCellRenderer {
	private String selectedID;

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, 
				expanded, leaf, row, hasFocus);

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		BookLabel bookLabel = (BookLabel)node.getUserObject();
		// Nodes without a user object keep the default rendering untouched.
		if (bookLabel == null) 
			return label;
		
		label.setIcon(bookLabel.getIcon());
		
		// The default renderer hands back one label for every row, so the plain branch is needed
		// to undo a bold font left from an earlier row; a null selectedID matches no row.
		if (bookLabel.getBm().getBookCode().equals(selectedID))
			label.setFont(label.getFont().deriveFont(Font.BOLD));
		else
			label.setFont(label.getFont().deriveFont(Font.PLAIN));
		
		return label;
	}

	public String getSelectedID() {
		return selectedID;
	}

	public void setSelectedID(String selectedID) {
		this.selectedID = selectedID;
	}

}
