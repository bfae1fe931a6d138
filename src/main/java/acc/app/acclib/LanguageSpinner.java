/*
 * Fills a spinner with the language labels from OptionLabels, optionally led by an Auto entry; any
 * exception is logged through ArbGlobal.addError instead of being thrown.
 */
package acc.app.acclib;

import app.main.OptionLabels;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class LanguageSpinner extends DatabaseSpinner {

	public LanguageSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public final void fillItems(ArbBaseActivity dataSource, boolean addAuto) {
		try {		
			if (addAuto) {
				// "Auto" entry (value -1) followed by the languages
				int[] languages = OptionLabels.languages;
				int[] codesArray = new int[10];
				int[] valuesArray =  new int[10];
				
				codesArray[0] = R.string.auto;
				valuesArray[0] = -1;
				// Labels shift one slot: slot i shows languages[i - 1] with value i - 1, so at
				// most nine languages appear, and fewer than nine ends in a logged exception.
				for (int i = 1; i < 10; i++) {
					codesArray[i] = languages[i - 1];
					valuesArray[i] = i - 1;
				}
				
				loadAdapter(dataSource, valuesArray, null, codesArray, null, null);
			} else {
				setItemsWithNumbers(dataSource, null, OptionLabels.languages);
			}
		} catch (Exception ex) {
				ArbGlobal.addError("Acc229", ex);
		}				
	}
}
