/*
 * Holds a ZipStore, a target file and a file list, all fixed at construction; running it writes
 * them out through ZipStore.writeArchive.
 */
package app.cache;

import java.io.File;
import java.util.Vector;

class ArchiveWriteTask implements Runnable {

	private final File target;
	private final Vector entries;
	private final ZipStore owner;

	ArchiveWriteTask(ZipStore owner, File target, Vector entries) {
		this.owner = owner;
		this.target = target;
		this.entries = entries;
	}

	public void run() {
		ZipStore.writeArchive(owner, target, entries);
	}
}
