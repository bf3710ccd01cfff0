/*
 * Switches a password field between masked and visible text, updating the button image to match
 * and then flipping passwordVisible. Starting from false, the first run shows the text with
 * "show_pass" and sets the flag to true; the next run masks it again with "hide_pass".
 */
package app.login.view;

import android.text.InputType;

import app.auth.ResourceUtil;

public class PasswordToggleTask implements Runnable {
	public final PasswordToggleListener listener;
	
	public PasswordToggleTask(PasswordToggleListener listener){
		this.listener = listener;
	}
	
	@Override
	public void run() {
		if(listener.controller.passwordVisible){
			listener.controller.clearButton.setImageResource(
					ResourceUtil.getDrawableId(listener.context, "hide_pass")
			);
			listener.controller.editText.setInputType(
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD 
			);
		} else{
			listener.controller.clearButton.setImageResource(
					ResourceUtil.getDrawableId(listener.context, "show_pass")
			);
			listener.controller.editText.setInputType(
					InputType.TYPE_CLASS_TEXT | 
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
			);
		}
		// The flip comes last because both branches above read the flag's old value.
		listener.controller.passwordVisible = !listener.controller.passwordVisible;
	}
}
