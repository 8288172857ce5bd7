/*
 * Builds its screen in code: two number fields, a Cut button, a result line and the video below
 * them. A click parses both fields and runs the Cut task, which calls trim off the main thread and
 * then reports the new file or a failure. trim snaps the start back to a sync sample, turns both
 * times into sample indices for each track, and writes the cropped movie with mp4parser.
 */
package dev.env.videotrim;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import dev.env.videodownloader.ScannerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The trimming screen: cuts the part between a start and an end, in seconds, of the first path
 * of the "list" extra into a new MP4 file beside it.
 */
public class MainActivity extends Activity {
	String path;
	VideoView videoView;
	EditText start, end;
	Button cut;
	TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a non-empty "list", and only its first path is used.
		path = getIntent().getStringArrayListExtra("list").get(0);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(path);
		start = field("Start (s)");
		end = field("End (s)");
		cut = new Button(this);
		cut.setText("Cut");
		result = new TextView(this);
		layout.addView(start);
		layout.addView(end);
		layout.addView(cut);
		layout.addView(result);
		// A height of 0 with weight 1 gives the video all the space the other views leave.
		layout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		cut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefixing "0" makes an empty field read 0 and turns ".5" into 0.5, while "12"
				// becomes "012", which is still 12.
				double from = Double.parseDouble("0" + start.getText()), to = Double.parseDouble("0" + end.getText());
				if (to <= from) {
					Toast.makeText(MainActivity.this, "The end must come after the start", Toast.LENGTH_SHORT).show();
					return;
				}
				new Cut().execute(from, to);
			}
		});
	}

	EditText field(String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		return field;
	}

	class Cut extends AsyncTask<Double, Void, File> {
		@Override
		protected File doInBackground(Double... times) {
			// The output goes next to the source, under a name built from the current
			// milliseconds.
			File out = new File(new File(path).getParentFile(), "Trim_" + System.currentTimeMillis() + ".mp4");
			try {
				trim(path, out, times[0], times[1]);
				return out;
			} catch (Exception e) {
				// A partly written output is removed, so a failed cut leaves no file behind.
				out.delete();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File out) {
			if (out == null) {
				result.setText("The video could not be cut");
				return;
			}
			new ScannerUtil(MainActivity.this, out);
			result.setText("Saved to " + out.getAbsolutePath());
			Toast.makeText(MainActivity.this, result.getText(), Toast.LENGTH_LONG).show();
		}
	}

	/** Cuts [start, end) seconds; the start moves back to the sync sample at or before it. */
	static void trim(String src, File dst, double start, double end) throws IOException {
		Movie movie = MovieCreator.build(src);
		List<Track> tracks = movie.getTracks();
		// Each track that has sync samples may move the start further back, because syncTime never
		// returns a later time.
		for (Track track : tracks)
			if (track.getSyncSamples() != null && track.getSyncSamples().length > 0)
				start = syncTime(track, start);
		List<Track> cropped = new ArrayList<Track>();
		for (Track track : tracks) {
			long from = 0, to = 0;
			double time = 0;
			// from counts the samples that begin before start, and to counts those that begin
			// before end, so CroppedTrack keeps the samples from index from up to, but not
			// including, index to. With 1 s samples, start 2 and end 4.2, from is 2 and to is 5,
			// which keeps samples 2 to 4.
			for (long delta : track.getSampleDurations()) {
				if (time < start)
					from++;
				if (time < end)
					to++;
				time += (double) delta / track.getTrackMetaData().getTimescale();
			}
			cropped.add(new CroppedTrack(track, from, to));
		}
		movie.setTracks(cropped);
		Container container = new DefaultMp4Builder().build(movie);
		FileOutputStream out = new FileOutputStream(dst);
		try {
			container.writeContainer(out.getChannel());
		} finally {
			out.close();
		}
	}

	/** The time of the last sync sample at or before the given time. */
	static double syncTime(Track track, double time) {
		long[] sync = track.getSyncSamples();
		double t = 0, best = 0;
		int next = 0;
		long sample = 1;
		for (long delta : track.getSampleDurations()) {
			// Sync sample numbers start at 1, which is why sample starts at 1. The array is walked
			// in step with the samples, so it must be in ascending order.
			if (next < sync.length && sync[next] == sample) {
				// Example with 0.5 s samples and sync {1, 5}: sample 5 starts at 2.0, so a time of
				// 3.1 gives 2.0 and a time of 1.9 gives 0.0.
				if (t <= time)
					best = t;
				next++;
			}
			t += (double) delta / track.getTrackMetaData().getTimescale();
			sample++;
		}
		// If no sync sample starts at or before the time, 0 is returned.
		return best;
	}
}
