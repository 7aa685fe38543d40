package sf.setup.install;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.cache.ConfigLoader;
import sf.plugin.core.PluginContext;

/**
 * Asks for the product key and checks it against the licence.
 */
public class ProductKeyPanel extends JPanel {

	final JTextField keyField = new JTextField(24);

	final JButton okButton = new JButton("OK");

	final JLabel statusLabel = new JLabel(" ");

	public ProductKeyPanel() {
		add(keyField);
		add(okButton);
		add(statusLabel);
		okButton.addActionListener(new ProductKeyPanelListener(this));
	}

	/**
	 * Accepts the typed key only when it is the licensed key; an empty field, no licence or
	 * another key is refused.
	 */
	void handleAction(ActionEvent e) {
		String key = keyField.getText().trim();
		if (key.length() == 0) {
			statusLabel.setText("Enter the product key.");
			return;
		}
		if (!ConfigLoader.init(new PluginContext())) {
			statusLabel.setText("No licence found: the product key is refused.");
			return;
		}
		String licensed = ConfigLoader.readKey();
		if (licensed.length() == 0 || !licensed.equals(key)) {
			statusLabel.setText("The product key is refused.");
			return;
		}
		statusLabel.setText("The product key is accepted.");
	}
}
