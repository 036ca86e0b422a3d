package sb.widget;

import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.ListModel;

import sb.model.LanguageIndex;

public class LanguageSeeker extends AbstractIncrementalSeeker {
	public LanguageSeeker(JList target) {
		super(target);
	}
	
	/**
	 * Finds the first item in the target whose name starts with 'text'
	 * (ignoring case) and selects it. If no match is found, the selection
	 * is left unchanged.
	 */
	protected void find() {
		String value = text.getText().toLowerCase();
		if (value.length() == 0)
			return;
				
		JList list = (JList)target;
		ListModel model = list.getModel();
		int rowCount = model.getSize();
		
		for (int i = 0; i < rowCount; i++) {
			LanguageIndex currValue = (LanguageIndex)model.getElementAt(i);
			if (currValue.getName().toLowerCase().startsWith( value)) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				
				text.requestFocus();
				return;
			}
		}
	}
	
	protected void navigate(int direction) {
		JList list = (JList)target;
		
		if (list.getModel().getSize() > 0) {
			int index = list.getSelectedIndex();

			if (direction == KeyEvent.VK_DOWN || direction == KeyEvent.VK_RIGHT) {
				if (index + 1 < list.getModel().getSize()) {
					list.setSelectedIndex(index + 1);
					list.ensureIndexIsVisible(index + 1);						
				}
			} 
			else {
				if (index - 1 >= 0) {
					list.setSelectedIndex(index - 1);
					list.ensureIndexIsVisible(index - 1);						
				}
			}
		}
	}
}
