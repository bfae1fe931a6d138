/*
 * Shows a "what's new" screen whose text is read from a raw resource chosen by the database
 * language. onCreate sets up the layout, title and listeners, then calls loadWhatText.
 * loadWhatText reads the resource line by line into the text view.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NewWhatActivity extends ArbBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.new_what);

            setLayoutColorAndLang();

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new CloseClickListener());

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.what_new));
            textTitle.setOnClickListener(new ProcessorClickListener());
            textTitle.setOnLongClickListener(new ProcessorLongClickListener());

            // Called last so the layout and language settings are applied before the text is
            // aligned and filled.
            loadWhatText();

        } catch (Exception e) {
            ArbGlobal.addError("Acc508", e);
        }
    }

    public final void loadWhatText() {
        try {
            InputStream inputStream;
	    	String t = "";
	                
            TextView textNew = (TextView) findViewById(R.id.textNew);

	        // Arabic text is right-aligned and read from new_ar, while every other language is
	        // left-aligned and read from new_en.
	        if (AppDatabase.isArabic()) {
				textNew.setGravity(Gravity.RIGHT);
                inputStream = getResources().openRawResource(R.raw.new_ar);
			}
	        else {
	        	textNew.setGravity(Gravity.LEFT);
				inputStream = getResources().openRawResource(R.raw.new_en);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			// readLine strips line endings, so each line gets a newline appended, which also
			// leaves one trailing newline after the last line.
			while ((line = reader.readLine()) != null) {
		    	t += line;
		    	t += "\n";
			}
            reader.close();
            inputStream.close();

	        textNew.setText(t);

        } catch (Exception e) {
            // A read failure is logged and leaves the text view as it was before.
            ArbGlobal.addError("Acc609", e);
        }
    }
}
