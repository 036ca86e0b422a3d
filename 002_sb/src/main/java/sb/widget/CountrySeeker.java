package sb.widget;

import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.ListModel;

import sb.model.Country;

public class CountrySeeker extends AbstractIncrementalSeeker {

    /**
     * Class constructor.
     *
     * @param target
     *          the component used as search target
     */
    public CountrySeeker(final JList target) {

        super(target);
    }

    /**
     * Search for the desired value under provided list.
     */
    protected void  find() {

        final String value = text.getText().toLowerCase();
        if (value.length() == 0) {
            return;
        }

        final JList list = ((JList) target);
        final ListModel model = list.getModel();
        final int rowCount = model.getSize();
        for (int i=0; i<rowCount; ++i) {
            final Country currValue = (Country) model.getElementAt(i);
            if (currValue.getName().toLowerCase().startsWith(value)) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                text.requestFocus();
                break;
            }
        }
    }

    /**
     * Move to the valid index up/down based on the selected navigation key.
     * If the movement is allowed the list scrolling is also done.
     *
     * @param keyCode
     *          Possible values are KeyEvent.VK_UP, KeyEvent.VK_LEFT,
     *          KeyEvent.VK_DOWN and KeyEvent.VK_RIGHT
     */
    protected void navigate(final int keyCode) {

        JList list = ((JList) target);
        if (list.getModel().getSize() > 0) {
            final int index = list.getSelectedIndex();
            if (keyCode == KeyEvent.VK_DOWN ||
                keyCode == KeyEvent.VK_RIGHT) {
                if (index + 1 < list.getModel().getSize()) {
                    list.setSelectedIndex(index + 1);
                    list.ensureIndexIsVisible(index + 1);
                }
            } else {
                if (index - 1 >= 0) {
                    list.setSelectedIndex(index - 1);
                    list.ensureIndexIsVisible(index - 1);
                }
            }
        }
    }
}
