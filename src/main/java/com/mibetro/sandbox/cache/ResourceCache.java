/*
 * Gives callers a cache of downloaded resources keyed by URI. Every method turns the URI into a
 * key with Uri.encode, so isCached, openCached and download agree on one file name per URI.
 * Downloads go through a DownloadManager that shares the same store, and a ChangeForwarder is
 * registered as the DownloadManager's observer.
 */
package com.mibetro.sandbox.cache;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Observable;

public final class ResourceCache extends Observable {

	private FileStore store;
	private DownloadManager downloader;
	private ChangeForwarder observer = new ChangeForwarder(this);

	public ResourceCache(FileStore store) {
		this.store = store;
		this.downloader = new DownloadManager(this.store);
		this.downloader.addObserver(this.observer);
	}

	public ResourceCache(String prefix) {
		// Files are kept on external storage under the mibetro folder, in a subfolder named by
		// prefix, through DiskCache.
		this(new DiskCache("mibetro", prefix));
	}

	/**
	 * Clears all the pending download tasks.
	 */
	public final void cancelDownloads() {
		this.downloader.clearCache();
	}

	/**
	 * Checks if a resource has been downloaded and cached.
	 *
	 * @param uri the resource to check for.
	 * @return true if the resource is cached.
	 */
	public final boolean isCached(Uri uri) {
		return this.store.contains(Uri.encode(uri.toString()));
	}

	/**
	 * Retrieves an input stream for a resource that has been downloaded and
	 * cached.
	 *
	 * @param uri the resource to retrieve.
	 * @throws FileNotFoundException if the resource does not exist on disk.
	 */
	public final InputStream openCached(Uri uri) throws FileNotFoundException {
		return this.store.open(Uri.encode(uri.toString()));
	}

	/**
	 * Deletes all the resources from the cache and the cache.
	 */
	public final void clearCache() {
		this.store.clear();
	}

	/**
	 * Queues the specified resource for downloaded and subsequent storage in
	 * the cache.
	 *
	 * @param uri the resource to download.
	 */
	public final void download(Uri uri) {
		// Both the URI and its encoded key are passed, so the download can fetch from one and
		// store under the other.
		this.downloader.enqueueDownload(uri, Uri.encode(uri.toString()));
	}

	// Re-declared so ChangeForwarder, in this package, can mark this cache changed.
	protected final void setChanged() {
		super.setChanged();
	}
}
