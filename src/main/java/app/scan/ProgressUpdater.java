/*
 * Runnable that pushes one snapshot of download progress into a progress bar and a size label.
 */
package app.scan;

import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrovan.scanner.MainActivity;

public final class ProgressUpdater implements Runnable
{
	/**
	 * Per-mille value: the bar gets it unchanged and the label shows progress / 10, so 457 shows
	 * "45%".
	 */
	public final int progress;
	public final ProgressBar progressBar;
	public final DownloadProgress owner;
	public final long downloaded;
	public final TextView sizeText;
	public final long total;

	public ProgressUpdater(DownloadProgress downloadProgress, ProgressBar progressBar, int progress, TextView textView, long downloaded, long total)
	{
		this.owner = downloadProgress;
		this.progressBar = progressBar;
		this.progress = progress;
		this.sizeText = textView;
		this.downloaded = downloaded;
		this.total = total;
	}

	@Override
	public final void run()
	{
		DownloadProgress task = owner;
		progressBar.setProgress(progress);
		StringBuilder sb = new StringBuilder();
		sb.append(progress / 10);
		sb.append("%  ·  ");
		MainActivity ctx = task.activity;
		sb.append(Formatter.formatShortFileSize(ctx, downloaded));
		long totalBytes = total;
		// A total of zero or less drops the " of" part, giving a label such as "45%  ·  1.2 MB".
		sb.append(totalBytes > 0L ? " of " + Formatter.formatShortFileSize(ctx, totalBytes) : "");
		sizeText.setText(sb.toString());
	}
}
