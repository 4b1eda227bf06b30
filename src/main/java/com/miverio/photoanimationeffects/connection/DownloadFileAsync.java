/*
 * Downloads one URL to a fixed local file on a background thread and reports to a PostDownload
 * callback. The constructor takes the destination path and the callback, and execute takes the URL
 * as its first argument. Bytes are streamed in 1024-byte chunks, with a percentage published after
 * each chunk. onProgressUpdate and onPostExecute both ask ConnectionDetector for connectivity and
 * pass the answer to netPresent, after calling downloading or downloadDone.
 */
package com.miverio.photoanimationeffects.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileAsync extends AsyncTask<String, Integer, String> {
	private File file;
	private FileDescriptor fd;
	private static final String TAG = "DOWNLOADFILE";
	private Context context;
	private PostDownload callback;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private String downloadLocation;
	boolean isConnected;
	/**
	 * Queried on the UI thread at each progress update and at completion, never from
	 * doInBackground.
	 */
	ConnectionDetector connectionDetector ;
	public DownloadFileAsync(String downloadPath, Context context,
			PostDownload callback) {

		this.context = context;
		this.callback = callback;
		downloadLocation = downloadPath;
		connectionDetector = new ConnectionDetector(context);

	}


	@Override
	protected String doInBackground(String... zip) {

		Log.e("url....", " " + zip.toString());
		int count = 0;
		// Any exception ends the download, and onPostExecute then reports a null file.
		try {

			URL url = new URL(zip[0]);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.connect();
			Log.e("connec", " " + urlConnection);

			int lengthOfFile = urlConnection.getContentLength();
			Log.e("length...", " " + lengthOfFile);
			
			InputStream input = new BufferedInputStream(url.openStream());
			file = new File(downloadLocation);
			FileOutputStream output = new FileOutputStream(file);
			fd = output.getFD();

			byte data[] = new byte[1024];

			long total = 0;

			while ((count = input.read(data)) != -1) {
				total += count;
				// Example: 512 of 2048 bytes gives 25. An unknown length (-1 or 0) publishes none.
				if (lengthOfFile > 0) {
					// total is a long, so total * 100 cannot overflow an int for files larger than
					// about 21 MB.
					int percentage = (int) ((total * 100) / lengthOfFile);
					publishProgress(percentage);
				}
														
				// Checked before the write, so the chunk just read is discarded. A cancelled
				// AsyncTask calls onCancelled instead of onPostExecute, so downloadDone is not
				// reported.
				if (isCancelled()) {
					urlConnection.disconnect();
					break;

				}

				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			urlConnection.disconnect();

		}

		catch (Exception e) {
			file = null;
		}

		return null;

	}

	@Override
	protected void onPostExecute(String result) {
		isConnected = connectionDetector.isConnectingToInternet();
		if (callback != null) {
			// file is the destination even if the stream ended early; it is null only when an
			// exception was thrown.
			callback.downloadDone(file);
			callback.netPresent(isConnected);
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		isConnected = connectionDetector.isConnectingToInternet();
		if (callback != null) {
			callback.downloading(progress[0]);
			callback.netPresent(isConnected);
		}
		Log.e(TAG, "" + progress[0]);
	}

	public static interface PostDownload {

		public void downloadDone(File file);

		public void downloading(Integer progress);
		
		public void netPresent(boolean isConnected);
		
	}
}
