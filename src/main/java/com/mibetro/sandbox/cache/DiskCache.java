/*
 * Stores each resource as one file in a directory on external storage named
 * storageDirectory/sandbox, using the key directly as the file name. The constructor creates the
 * directory if it is missing and logs detailed state of it and its two parents when it was absent.
 * It also ensures a .nomedia marker exists so media scanners skip the folder, and throws if either
 * cannot be set up. Pruning runs once, at construction. put, contains and open all resolve keys
 * through fileFor, so a key must be a valid single file name.
 */
package com.mibetro.sandbox.cache;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DiskCache implements FileStore {

	private File directory;

	DiskCache(String storageDirectory, String sandbox) {
		File file = new File(Environment.getExternalStorageDirectory(),
				storageDirectory);

		File subdirectory = new File(file, sandbox);
		if (!subdirectory.exists()) {
			// mkdirs is called inside this log message, so this line is what creates the
			// directory; removing or disabling it would stop creation.
			Log.d("BaseDiskCache", "Trying to create storageDirectory: "
					+ subdirectory.mkdirs());
			Log.d("BaseDiskCache", "Exists: " + subdirectory + " "
					+ subdirectory.exists());
			Log.d("BaseDiskCache",
					"State: " + Environment.getExternalStorageState());
			Log.d("BaseDiskCache", "Isdir: " + subdirectory + " "
					+ subdirectory.isDirectory());
			Log.d("BaseDiskCache", "Readable: " + subdirectory + " "
					+ subdirectory.canRead());
			Log.d("BaseDiskCache", "Writable: " + subdirectory + " "
					+ subdirectory.canWrite());
			File parent = subdirectory.getParentFile();
			Log.d("BaseDiskCache", "Exists: " + parent + " " + parent.exists());
			Log.d("BaseDiskCache", "Isdir: " + parent + " "
					+ parent.isDirectory());
			Log.d("BaseDiskCache", "Readable: " + parent + " "
					+ parent.canRead());
			Log.d("BaseDiskCache", "Writable: " + parent + " "
					+ parent.canWrite());
			File grandparent = parent.getParentFile();
			Log.d("BaseDiskCache", "Exists: " + grandparent + " "
					+ grandparent.exists());
			Log.d("BaseDiskCache", "Isdir: " + grandparent + " "
					+ grandparent.isDirectory());
			Log.d("BaseDiskCache", "Readable: " + grandparent + " "
					+ grandparent.canRead());
			Log.d("BaseDiskCache", "Writable: " + grandparent + " "
					+ grandparent.canWrite());
		}

		final File noMedia = new File(subdirectory, ".nomedia");
		if (!noMedia.exists()) {
			try {
				// Likewise, createNewFile runs as part of building this message.
				Log.d("BaseDiskCache",
						"Created file: " + noMedia + " "
								+ noMedia.createNewFile());
			} catch (IOException e) {
				Log.d("BaseDiskCache",
						"Unable to create .nomedia file for some reason.", e);
				throw new IllegalStateException("Unable to create nomedia file.");
			}
		}

		// Checked again because the results of mkdirs and createNewFile are only logged, never
		// tested.
		if (!subdirectory.isDirectory() || !noMedia.exists()) {
			throw new RuntimeException(
					"Unable to create storage directory and nomedia file.");
		}

		directory = subdirectory;
		pruneFiles();
	}

	/*
	 * Once the directory holds more than 1000 entries, deletes the last 50
	 * of the listing.
	 */
	private void pruneFiles() {
		final String[] children = directory.list();
		if (children == null || children.length <= 1000) {
			return;
		}

		// Example: with 1,001 entries, last is 1000 and limit 950, so indices 1000 down to 951 are
		// deleted, 50 files. Which files these are depends on the order File.list returns, and
		// that order is not guaranteed.
		final int last = children.length - 1;
		final int limit = last - 50;
		for (int i = last; i > limit; --i) {
			new File(directory, children[i]).delete();
		}
	}

	private File fileFor(String key) {
		// Joins the key onto the directory path as is; ResourceCache passes Uri.encode'd URIs, so
		// its keys hold no path separators.
		return new File(directory.toString() + File.separator + key);
	}

	@Override
	public final void clear() {
		String[] children = directory.list();
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				File file = new File(directory, children[i]);
				// Don't delete the nomedia file.
				if (!file.equals(new File(directory, ".nomedia"))) {
					file.delete();
				}
			}
		}
		// Finally, delete the directory itself.
		directory.delete();
	}

	@Override
	public final void put(String key, InputStream inputStream) {
		final BufferedInputStream bis = new BufferedInputStream(inputStream);
		try {
			final BufferedOutputStream dos = new BufferedOutputStream(
					new FileOutputStream(fileFor(key)));
			final byte[] data = new byte[2048];
			int read;

			while ((read = bis.read(data)) > 0) {
				dos.write(data, 0, read);
			}

			dos.close();
		} catch (IOException e) {
			// A failed copy leaves no partial file to be served as the resource.
			fileFor(key).delete();
		}
	}

	@Override
	public final boolean contains(String key) {
		return fileFor(key).exists();
	}

	@Override
	public final InputStream open(String key) throws FileNotFoundException {
		return new FileInputStream(fileFor(key));
	}
}
