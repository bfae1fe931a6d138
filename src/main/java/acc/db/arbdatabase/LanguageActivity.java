/*
 * Base activity that translates on-screen text through AppDatabase. getLang looks up a resource id
 * or a raw string, falling back to the untranslated value when the lookup throws. The setElement
 * overloads walk a view tree recursively and replace each Button and TextView caption with its
 * translation. Each overload descends only into the container types it checks for, so views nested
 * in any other container are left untouched. setLayoutLang starts the walk on the UI thread, so it
 * can be called from a worker thread.
 */
package acc.db.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class LanguageActivity extends BaseActivity { 

	/**
	 * When translation throws, the app's own resource string for id is returned, so the caller
	 * still gets text.
	 */
	public String getLang(int id) {
		try {
			return AppDatabase.translate(id);
		} catch (Exception ex) {
			ArbGlobal.addError("DB259", ex);
			return getString(id);
		}
	}

	/**
	 * On failure the text comes back unchanged, so a caption is not blanked by a lookup error.
	 */
	public String getLang(String text) {
		try {
			return AppDatabase.translateText(text);
		} catch (Exception ex) {
			ArbGlobal.addError("DB289", ex);
			return text;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// **********************************************************

	public void setElement(FrameLayout layout) {
		// A failing child ends the loop for this container only; the exception is logged and the
		// caller's walk goes on with its next sibling.
		try {
			int childCount = layout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = layout.getChildAt(i);
				if (child instanceof LinearLayout) {
					setElement((LinearLayout) child);
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB253", ex);
		}
	}

	/**
	 * The order of the checks matters: TabHost and ScrollView both extend FrameLayout and must be
	 * tested before it, TabWidget extends LinearLayout and must come before that, and Button comes
	 * before TextView.
	 */
	public void setElement(LinearLayout layout) {
		try {
			int childCount = layout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = layout.getChildAt(i);
				if (child instanceof TabHost) {
					setElement((TabHost) child);
				} else if (child instanceof ScrollView) {
					setElement((ScrollView) child);
				} else if (child instanceof FrameLayout) {
					setElement((FrameLayout) child);
				} else if (child instanceof TabWidget) {
					setElement((TabWidget) child);
				} else if (child instanceof LinearLayout) {
					setElement((LinearLayout) child);
				} else if (child instanceof Button) {
					Button button = (Button) child;
					button.setText(getLang(button.getText().toString()));
				} else if (child instanceof TextView) {
					TextView textView = (TextView) child;
					textView.setText(getLang(textView.getText().toString()));
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB254", ex);
		}
	}

	public void setElement(ScrollView view) {
		try {
			int childCount = view.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = view.getChildAt(i);
				if (child instanceof LinearLayout) {
					setElement((LinearLayout) child);
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB257", ex);
		}
	}

	public void setElement(TabHost host) {
		try {
			int childCount = host.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = host.getChildAt(i);
				if (child instanceof TabWidget) {
					setElement((TabWidget) child);
				} else if (child instanceof FrameLayout) {
					setElement((FrameLayout) child);
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB256", ex);
		}
	}

	public void setElement(TabWidget widget) {
		try {
			int childCount = widget.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = widget.getChildAt(i);
				if (child instanceof FrameLayout) {
					setElement((FrameLayout) child);
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB255", ex);
		}
	}

	/**
	 * From a worker thread the walk is queued and runs after this returns; on the UI thread
	 * runOnUiThread runs it at once.
	 */
	public void setLayoutLang(final LinearLayout layout) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setElement(layout);
			}
		});
	}
		    	
}
