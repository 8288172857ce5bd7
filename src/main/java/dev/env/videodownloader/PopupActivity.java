/*
 * Shows the details of one video passed in the launching intent's extras and offers four actions
 * on it. The extras are title, size, a MediaStore id under "image" and a file path under "video".
 * Edit copies the file to a fixed path on external storage and hands that path to the trim screen.
 * Play opens the player with the path and title. Delete removes the MediaStore row by id. Rename
 * moves the file on disk and then updates the row's path and title. The click handlers read the
 * fields set in onCreate, so each action relies on those extras having been present.
 */
package dev.env.videodownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalvanix.Tech.EditVideoCutVideoDownload.R;

import dev.env.videotrim.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PopupActivity extends Activity {

	/**
	 * Filled from the extras in onCreate; they stay null when the intent carried no extras.
	 */
	String image, file, title;
	/**
	 * Rename source and target: from is set when the dialog opens, to when OK is pressed.
	 */
	File from, to;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuplayout);

		TextView tv_size = (TextView) findViewById(R.id.video_size);
		TextView tv_title = (TextView) findViewById(R.id.video_title);
		ImageView iv_icon = (ImageView) findViewById(R.id.thumbimage);
		Button btn_play = (Button) findViewById(R.id.play);
		Button btn_delete = (Button) findViewById(R.id.delete);
		Button btn_rename = (Button) findViewById(R.id.rename);
		Button btn_edit = (Button) findViewById(R.id.edit);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			String size = extras.getString("size");
			image = extras.getString("image");
			file = extras.getString("video");

			tv_size.setText(size);
			tv_title.setText(title);
			// image holds a numeric MediaStore video id, parsed as a long to fetch the small
			// thumbnail.
			Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(
					getContentResolver(), Long.parseLong(image),
					MediaStore.Video.Thumbnails.MINI_KIND, null);
			iv_icon.setImageBitmap(bm);
		}

		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File vidDir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/videokit");
				if (!vidDir.exists())
					vidDir.mkdirs();
					// The name is fixed, so each edit overwrites the previous copy at
					// videokit/Video.mp4.
					String videoName = "Video.mp4";
					
					File fileVideo = new File(vidDir.getAbsolutePath(), videoName);
					
					try {
						InputStream in = new FileInputStream(new File(file));
						OutputStream out = new FileOutputStream(fileVideo);
	
						// Transfer bytes from in to out
						byte[] buf = new byte[1024];
						int len;
						// Copies in 1024-byte chunks until read returns -1 at end of file.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						in.close();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(PopupActivity.this, "Failed to copy video, Try Again", Toast.LENGTH_LONG).show();
						// Returning here keeps the editor from being launched on a missing or
						// partial copy.
						return;
					}
					
				// Builds the same path as fileVideo again, as a string for the editor.
				final String fname = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/videokit/" + videoName;
				
				ArrayList<String> flist = new ArrayList<String>();
				flist.add(fname);
				Intent intent = new Intent(PopupActivity.this, MainActivity.class);
				// The editor reads a list of paths under "list"; here it holds one entry.
				intent.putStringArrayListExtra("list", flist);
				startActivity(intent);
				finish();	
			}
		});
		
		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.isOnline(PopupActivity.this);
				startActivity(new Intent(PopupActivity.this, VideoplayerActivity.class)
				.putExtra("video", file)
				.putExtra("title", title));
				finish();
			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getContentResolver()
						.delete(Media.EXTERNAL_CONTENT_URI,
								Media._ID + "="
										+ Integer.parseInt(image), null);
				// Static flag on DownloadFragment, set here only after a delete or a successful
				// rename.
				DownloadFragment.popup = true;
				finish();
				Toast.makeText(PopupActivity.this, "Deleted Video", Toast.LENGTH_LONG)
						.show();
			}
		});
		btn_rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						PopupActivity.this);
				alert.setTitle("Rename Video");
				from = new File(file);
				final EditText input = new EditText(PopupActivity.this);
				input.setText(from.getName());
				alert.setView(input);

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						String value = input.getEditableText().toString();
						// Swaps the old file name for the typed text, so /a/b/clip.mp4 with input
						// new.mp4 gives /a/b/new.mp4; the text is used as typed, extension
						// included.
						String newfilepath = file.toString().replace(from.getName(),
								value);
						to = new File(newfilepath);
						// On failure the MediaStore row is left unchanged and the screen stays
						// open.
						if (!from.renameTo(to)) {
							Toast.makeText(PopupActivity.this, "Failed to rename video", Toast.LENGTH_LONG).show();
							return;
						}

						ContentValues values = new ContentValues();

						// Points the existing row at the new path and sets its title to the typed
						// name.
						values.put(MediaStore.MediaColumns.DATA, newfilepath);
						values.put(MediaStore.Video.VideoColumns.TITLE, value);

						getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values,
								Media._ID + "="
										+ Integer.parseInt(image), null);
						Toast.makeText(PopupActivity.this, "Renamed Video", Toast.LENGTH_LONG)
								.show();
						DownloadFragment.popup = true;
						finish();
					}
				});

				alert.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});

				AlertDialog alertDialog = alert.create();
				alertDialog.show();

			}
		});
	}

}
