package app.cache;

import java.io.File;
import java.io.FileFilter;

// accepts the files whose names end in one of the given extensions

class ExtensionListFilter implements FileFilter {

	private final String[] extensions;

	ExtensionListFilter(String[] extensions, AccessToken token) {
		this.extensions = extensions;
	}

	public boolean accept(File file) {
		String name = file.getName();
		for (int i = 0; i < extensions.length; ++i) {
			if (name.endsWith(extensions[i]))
				return true;
		}
		return false;
	}
}
