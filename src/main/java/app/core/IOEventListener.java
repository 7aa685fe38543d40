/*
 * Marker-typed listener whose single callback carries no event data and may throw IOException.
 */
package app.core;

import java.io.IOException;
import java.util.EventListener;

public interface IOEventListener extends EventListener {
	void onEvent() throws IOException;
}
