/*
 * Click handler for the password field's show/hide button. Each click posts a PasswordToggleTask
 * to the field's queue, and the task flips the field's masking.
 */
package app.login.view;

import android.content.Context;
import android.view.View;

public class PasswordToggleListener implements View.OnClickListener {
	public final InputFieldController controller;
	public final Context context;
	
	public PasswordToggleListener(InputFieldController controller, Context context){
		this.controller = controller;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		controller.editText.post(new PasswordToggleTask(this));
	}
}
