/*
 * Contract for a list row component that builds its view through creatView and exposes text, icon
 * and click-listener setters plus the resulting View.
 */
package app.ui.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ListItemView {
	void creatView();

	void setOnClickListener(View.OnClickListener listener);

	void setText(CharSequence msg);

	void setImageIcon(Drawable d);

	View getView();
}
