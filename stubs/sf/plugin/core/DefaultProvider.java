/*
 * STAND-IN: not the licence plugin host. This stand-in never finds a plugin
 * (PluginLoader.isLoadable is false, load returns null), so no licence plugin is ever loaded
 * and the licence check of app.cache.ConfigLoader stays in force.
 */
package sf.plugin.core;

/**
 * The provider a loaded plugin configures; holds no values of its own.
 */
public class DefaultProvider implements Provider {

    public String getValue(String key) {
        return null;
    }

    public String getCountValue() {
        return null;
    }

    public String getSessionId() {
        return null;
    }
}
