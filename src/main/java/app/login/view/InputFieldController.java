/*
 * Adds behaviour to an EditText: a left icon chosen by the field's tag that switches between
 * normal and selected with focus, a clear button shown only while the field is focused and
 * non-empty, and a warning icon shown for a few seconds. For the "password" tag the clear button
 * is turned into a show/hide toggle driven by PasswordToggleListener and PasswordToggleTask, which
 * read and flip passwordVisible. The text watcher, the focus listener and the delayed task in
 * showWarning all apply the same visibility rule to the clear button.
 */
package app.login.view;

import app.auth.ResourceUtil;
import app.core.SdkCore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class InputFieldController {
	
	public Drawable selectedIcon;
	public Drawable normalIcon;
	
	/**
	 * Shared with PasswordToggleTask, which flips it on each toggle; false means the text is
	 * masked.
	 */
	public boolean passwordVisible;
	public EditText editText;
	public ImageView clearButton;
	public ImageView warningIcon;
	
	public InputFieldController(EditText editText, ImageView clearButton, ImageView warningIcon){
		this.passwordVisible = false;
		this.editText = editText;
		this.clearButton = clearButton;
		this.warningIcon = warningIcon;
		
		Context context = SdkCore.getInstance().getContext();
		
		// The tag picks the icon pair; a null or unmatched tag leaves both icons null, so the
		// field gets no left drawable.
		String tag = (String) this.editText.getTag();
		Resources res = editText.getResources();
		if (tag != null && tag.equals("username_old"))	{
			this.normalIcon 	= res.getDrawable(ResourceUtil.getDrawableId(context, "garnetix_icon_username_normal"));
			this.selectedIcon 	= res.getDrawable(ResourceUtil.getDrawableId(context, "garnetix_icon_username_selected"));
		}else if (tag != null && tag.equals("password")) {
			this.normalIcon 	= res.getDrawable(ResourceUtil.getDrawableId(context, "garnetix_icon_password_normal"));
			this.selectedIcon 	= res.getDrawable(ResourceUtil.getDrawableId(context, "garnetix_icon_password_selected"));
		}else if (tag != null && tag.equals("email")) {
			this.normalIcon 	= res.getDrawable(ResourceUtil.getDrawableId(context, "garnetix_icon_mail_normal"));
			this.selectedIcon 	= res.getDrawable(ResourceUtil.getDrawableId(context, "garnetix_icon_mail_selected"));
		}else if (tag != null && tag.equals("guest")) {
			this.normalIcon = res.getDrawable(ResourceUtil.getDrawableId(context, "guest_icon_red"));
			this.selectedIcon = res.getDrawable(ResourceUtil.getDrawableId(context, "guest_icon_red"));
		}else if (tag != null && tag.equals("username")) {
			this.normalIcon = res.getDrawable(ResourceUtil.getDrawableId(context, "garnetix_icon_s"));
			this.selectedIcon = res.getDrawable(ResourceUtil.getDrawableId(context, "garnetix_icon_s"));
		}
		
		// Both icons get the same square bounds, 24 dp converted to pixels. setCompoundDrawables
		// needs bounds to be set, unlike the variant that takes intrinsic sizes.
		int drawable_size = SdkCore.getInstance().dpToPx(24);
		
		if(normalIcon != null){
			normalIcon.setBounds(0, 0, drawable_size, drawable_size);
		}
		
		if(selectedIcon != null){
			selectedIcon.setBounds(0, 0, drawable_size, drawable_size);
		}
		
		this.editText.setCompoundDrawables(normalIcon, null, null, null);
		this.editText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Checks focus as well as length, so text set from code while the field is
				// unfocused does not reveal the button.
				if(s.length() > 0 && InputFieldController.this.editText.hasFocus()){
					InputFieldController.this.clearButton.setVisibility(View.VISIBLE);	
				}else{
					InputFieldController.this.clearButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// nothing
			}
		});
		
		this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Applies the same rule from the focus side: on focus loss the button hides even
				// with text present.
				if(hasFocus && InputFieldController.this.editText.getText().length()>0){
					InputFieldController.this.clearButton.setVisibility(View.VISIBLE);
				}else{
					InputFieldController.this.clearButton.setVisibility(View.GONE);
				}
				
				InputFieldController.this.editText.setCompoundDrawables(
						hasFocus ? selectedIcon : normalIcon, null, null, null);
			}
			
		});
		
		// For password fields the clear button keeps its show/hide rule but no longer clears the
		// text. It starts with the "hide_pass" image to match the masked state.
		if(tag != null && tag.equals("password")){
			this.clearButton.setImageResource(ResourceUtil.getDrawableId(context, "hide_pass"));
			this.passwordVisible = false;
			this.clearButton.setOnClickListener(new PasswordToggleListener(this, context));
		}else{
			this.clearButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {	
					// The clear is posted to the field's message queue rather than done inside the
					// click.
					InputFieldController.this.editText.post(new Runnable() {
	
						public void run() {
							InputFieldController.this.editText.setText("");
						}
		
					});
	    		}
			});
		}
	}
	
	public String getText(){
		return this.editText.getText().toString();
	}
	
	public void setInputTypeFlags(int type){
		this.editText.setInputType(type);
	}
	
	public void showWarning(){
		clearButton.setVisibility(View.GONE);
		warningIcon.setVisibility(View.VISIBLE);
		
		// After 3000 ms the warning hides and the clear button is restored by the focus and
		// non-empty rule, using the field's state at that time rather than at the call.
		warningIcon.postDelayed(new Runnable() {
			@Override
			public void run() {
				warningIcon.setVisibility(View.GONE);
				if (editText.hasFocus() && editText.getText().length() > 0){
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
			
		}, 3000);
	}
}
