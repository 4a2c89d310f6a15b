package com.alroza.tracedrawingLite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alroza.traceartist.util.Frame;
import com.alroza.traceartist.util.PenServiceC;
import com.alroza.traceartist.util.TinyDB;

import java.io.File;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Trace editor: draws over the frame's picture through PenServiceC (raw canvas or pen SDK, picked
 * by the device maker) and saves the drawing into the frame when the user leaves.
 */
public class EditorC extends Activity {

	/**
	 * Must be set before onCreate; when true it overrides the maker check.
	 */
	public boolean forceUseRawCanvas;
	public PenServiceC penService;
	public Frame frame;
	TinyDB tinydb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tinydb = new TinyDB(this);
		setContentView(R.layout.editor);

		// the frame being edited, from the project list
		frame = tinydb.getListFrames("AllProjects").get(tinydb.getInt("editingFramIndex"));
		// PenServiceC picks the pen SDK only on one maker's devices, unless forceUseRawCanvas is
		// set.
		penService = new PenServiceC(this, this, frame);

		// only the surface of the back end picked is shown
		findViewById(R.id.spenViewLayout).setVisibility(penService.usingSpen ? View.VISIBLE : View.GONE);
		findViewById(R.id.customCanvasHolder).setVisibility(penService.usingSpen ? View.GONE : View.VISIBLE);
		// Pen mode is reset on every start, before the background is set.
		penService.setModeBackToPen();
		// The background is the frame's cropped picture.
		penService.setBackgroundImage(frame.croppedImagePath);

		findViewById(R.id.fillingBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				penService.setModeToFillColor();
			}
		});
		// The clear-all menu exists only with the raw canvas, since it lives on penServiceRcanvas.
		if (!penService.usingSpen) {
			// shown on the eraser's second tap
			PopupMenu eraserMenu = new PopupMenu(this, findViewById(R.id.eraserBtn));
			eraserMenu.getMenu().add("Clear all");
			eraserMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					penService.clearCanvas();
					return true;
				}
			});
			// The raw service holds the menu, so a second eraser tap can show it.
			penService.penServiceRcanvas.popupMenu2 = eraserMenu;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the picture picked with the image object button
		EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
			@Override
			public void onImagePicked(File imageFile, int type) {
				// Unlike Editor, the raw back end takes a second argument, false, with the picked
				// path.
				if (penService.usingSpen) penService.penServiceSpen.addImageObject(imageFile.getPath());
				else penService.penServiceRcanvas.addImageObject(imageFile.getPath(), false);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Saving comes before super, while the canvas still holds the drawing.
		penService.saveDrawingData(frame, false);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pen resources are released after the activity itself is torn down.
		penService.destroy();
	}
}
