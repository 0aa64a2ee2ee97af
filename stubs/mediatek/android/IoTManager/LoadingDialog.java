/*
 * Stand-in for the LoadingDialog of an outside library that is not available here: a small
 * working Dialog with a spinner and a status line, with the members this app calls.
 */
package mediatek.android.IoTManager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	private final TextView statusText;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(48, 48, 48, 48);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(context));
		statusText = new TextView(context);
		statusText.setTextColor(Color.BLACK);
		layout.addView(statusText);
		setContentView(layout);
	}

	public void updateStatusText(String text) {
		statusText.setText(text);
	}
}
