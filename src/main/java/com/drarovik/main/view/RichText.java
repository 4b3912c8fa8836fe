/*
 * setRichText parses HTML with an ImageGetter that returns an empty LevelListDrawable at once and
 * starts one LoadImageTask per image; when the bitmap arrives the task fills that drawable, sizes
 * it to the text width and sets the text again so the layout takes the new size.
 */
package com.drarovik.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * TextView that shows HTML text with its images, which are loaded in the background.
 */
public class RichText extends TextView {

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRichText(String text) {
		// Null skips HTML parsing and is set as it is.
		if (text == null) {
			setText(text);
			return;
		}
		setText(Html.fromHtml(text, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				LevelListDrawable drawable = new LevelListDrawable();
				new LoadImageTask(drawable).execute(source);
				return drawable;
			}
		}, null));
	}

	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private final LevelListDrawable drawable;

		LoadImageTask(LevelListDrawable drawable) {
			this.drawable = drawable;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				InputStream in = new URL(params[0]).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Any failure, such as a bad URL or an I/O error, gives null, which leaves that
				// image empty.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int max = getWidth() - getPaddingLeft() - getPaddingRight();
			// Wider images are scaled down to the padded text width keeping their ratio; e.g.
			// 800x600 into 400 gives 400x300. Before layout the width is 0 and no scaling happens.
			if (max > 0 && w > max) {
				h = h * max / w;
				w = max;
			}
			drawable.addLevel(1, 1, new BitmapDrawable(getResources(), bitmap));
			drawable.setLevel(1);
			drawable.setBounds(0, 0, w, h);
			// lay the text out again with the image's size
			setText(getText());
		}
	}
}
