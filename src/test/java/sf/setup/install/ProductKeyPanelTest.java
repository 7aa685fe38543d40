/*
 * Clicks the OK button with no key and then with a key that has no licence, checking each status
 * text.
 */
package sf.setup.install;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductKeyPanelTest {

    @Test
    public void okButtonRefusesEmptyAndUnlicensedKeys() {
        ProductKeyPanel panel = new ProductKeyPanel();
        panel.okButton.doClick(0);
        assertEquals("Enter the product key.", panel.statusLabel.getText());
        panel.keyField.setText("ABCD-EFGH-1234");
        panel.okButton.doClick(0);
        assertEquals("No licence found: the product key is refused.", panel.statusLabel.getText());
    }
}
