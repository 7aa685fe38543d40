/*
 * Holds six startup values and reports each change to the registered listeners through one
 * PropertyChangeSupport. Every setter stores the new value, then fires an event named after the
 * property with the old and new values. send fires a "message" event without storing anything.
 */
package app.cache;

import app.storage.StoredState;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Startup settings saved by the storage backend; tells its listeners of every change.
 */
public class StartupProperties implements Settings, StoredState {

	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	/**
	 * The Integer and String values stay null until they are set.
	 */
	private boolean enabled = false;
	private Integer limit = null;
	private String name = null;
	private String path = null;
	private Integer count = null;
	private String label = null;

	public void send(String message) {
		// The old value is null, so a repeated non-null message is still delivered, while a setter
		// fires nothing when the old and new values are equal and non-null.
		changes.firePropertyChange("message", null, message);
	}

	public void addListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void setEnabled(boolean enabled) {
		boolean old = this.enabled;
		this.enabled = enabled;
		changes.firePropertyChange("enabled", old, enabled);
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		Integer old = this.limit;
		this.limit = limit;
		changes.firePropertyChange("limit", old, limit);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		changes.firePropertyChange("name", old, name);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		String old = this.path;
		this.path = path;
		changes.firePropertyChange("path", old, path);
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		Integer old = this.count;
		this.count = count;
		changes.firePropertyChange("count", old, count);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		String old = this.label;
		this.label = label;
		changes.firePropertyChange("label", old, label);
	}
}
