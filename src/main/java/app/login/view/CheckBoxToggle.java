/*
 * A hand-made checkbox: any clickable view flips a boolean and an ImageView shows the checked or
 * unchecked drawable. A listener set through setOnCheckedChangeListener is told of each flip, and
 * it must be set before the first click.
 */
package app.login.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import app.auth.ResourceUtil;
import app.core.SdkCore;

public class CheckBoxToggle {
	public CompoundButton.OnCheckedChangeListener checkedChangeListener;
	public ImageView checkImage;
	public boolean checked;
	
	public CheckBoxToggle(View toggle, ImageView image, Boolean defaultChecked){
		checkImage = image;
		checked = defaultChecked;
		
		// Order per click: flip the state, notify the listener with a null button and the new
		// value, then redraw. The listener therefore sees the new state before the image changes.
		toggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checked = !checked;
				checkedChangeListener.onCheckedChanged(null, checked);
				updateImage();
			}
		});
		
		// Draws the starting state without notifying the listener.
		updateImage();
	}
	
	public void updateImage(){
		Context context = SdkCore.getInstance().getContext();
		int normal = ResourceUtil.getDrawableId(context, "garnetix_checkbox_normal");
		int selected = ResourceUtil.getDrawableId(context, "garnetix_checkbox_checked");
		
		checkImage.setImageResource(checked ? selected : normal);
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
		checkedChangeListener = listener;
	}
}
