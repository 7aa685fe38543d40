/*
 * Forwards each action event it receives, unchanged, to the panel given at construction.
 */
package sf.setup.install;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProductKeyPanelListener implements ActionListener {

	private final ProductKeyPanel panel;

	ProductKeyPanelListener(ProductKeyPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Nothing is filtered here; the panel handles every event.
		panel.handleAction(e);
	}
}
