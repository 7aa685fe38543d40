/*
 * STAND-IN: not the licence plugin host. This stand-in never finds a plugin
 * (PluginLoader.isLoadable is false, load returns null), so no licence plugin is ever loaded
 * and the licence check of app.cache.ConfigLoader stays in force.
 */
package sf.plugin.core;

/**
 * The context handed to a plugin when it is loaded.
 */
public class PluginContext {
}
