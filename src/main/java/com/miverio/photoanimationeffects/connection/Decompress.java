/*
 * Extracts the file entries of one zip archive into a single folder on a background thread, then
 * reports to a PostZip listener. The constructor records the archive path, and execute must be
 * given the target folder as its first argument. Each written entry replaces extractedFile, which
 * onPostExecute passes on.
 */
package com.miverio.photoanimationeffects.connection;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress extends AsyncTask<String, String, String> {
	public Context context;
	String zipPath;
	PostZip postZipListener;
	File extractedFile;

	public Decompress(Context context, File zippedFile,
			PostZip postZipListener) {
		this.context = context;
		this.postZipListener = postZipListener;
		zipPath = zippedFile.getAbsolutePath();
	}

	@Override
	protected String doInBackground(String... unzipLocation) {
		int size;
		byte[] buffer = new byte[1024];

		try {
			ZipInputStream zipFile = new ZipInputStream(new FileInputStream(
					zipPath));

			ZipEntry zipEntry;

			while ((zipEntry = zipFile.getNextEntry()) != null) {
				String entryName = zipEntry.getName();

				if (!zipEntry.isDirectory()) {

					// Only the entry's last path segment is kept, so "a/b/c.png" lands as c.png
					// directly in the target folder, and two entries with the same name overwrite
					// each other.
					String subEntryName = new File(entryName).getName();

					{
						extractedFile = new File(unzipLocation[0]
								+ File.separator + subEntryName);
						File parentFile = new File(extractedFile
								.getParent());
						if (!parentFile.exists()) {
							parentFile.mkdirs();
						}

						FileOutputStream fileout = new FileOutputStream(
								extractedFile);
						// Copies the current entry in 1024-byte chunks; read stops at the end of
						// that entry, not at the end of the archive.
						while ((size = zipFile.read(buffer, 0,
								buffer.length)) > 0) {
							fileout.write(buffer, 0, size);
						}
						fileout.close();
					}
				}

			}
			zipFile.closeEntry();
			zipFile.close();

		} catch (IOException e) {
			// An I/O error stops extraction, and onPostExecute then reports a null file.
			e.printStackTrace();
			extractedFile = null;
		}
		return null;

	}

	@Override
	protected void onPostExecute(String result) {
		if (postZipListener != null) {
			// Receives the last file written, or null if extraction failed or no file entry was
			// extracted.
			postZipListener.zipDone(extractedFile);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public static interface PostZip {

		public void zipDone(File extractedFile);

	}

}
