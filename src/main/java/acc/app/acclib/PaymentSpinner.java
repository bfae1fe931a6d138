/*
 * Fills a spinner with payment types in two ways: fillAll lists a leading entry plus types 0 to 5,
 * hiding 2 to 5 by AppSettings flags, while fillFiltered lists types 0 to 5 and hides 2 to 5 by
 * the caller's include flags. After fillFiltered, hasNumber can widen the list when a hidden type
 * is asked for, reloading with the data source fillFiltered stored. allLoaded records which fill
 * ran last.
 */
package acc.app.acclib;

import app.main.OptionLabels;

import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class PaymentSpinner extends DatabaseSpinner {

	/**
	 * Set by fillFiltered, not fillAll; hasNumber reloads with it, so fillFiltered must have run
	 * first.
	 */
	public ArbBaseActivity dataSource;
	public boolean includeOption2;
	public boolean includeOption3;
	public boolean includeOption4;
	public boolean includeOption5;
	public boolean allLoaded;
	
	public PaymentSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	// A hidden payment type was requested: enable it and reload the filtered list
	@Override
	public final boolean hasNumber(int paymentType) {
		// After fillAll no reload is attempted, even for types the settings hid.
		if (allLoaded) return false;

		boolean setFound = false;
		if (paymentType == 2 && !includeOption2) {
			setFound = true;
			includeOption2 = true;			
		}

		if (paymentType == 3 && !includeOption3) {
			setFound = true;
			includeOption3 = true;			
		}
		
		if (paymentType == 4 && !includeOption4) {
			setFound = true;
			includeOption4 = true;			
		}

		if (paymentType == 5 && !includeOption5) {
			setFound = true;
			includeOption5 = true;			
		}		

		// Only an excluded type from 2 to 5 triggers a reload; 0, 1 or an already included type
		// returns false without touching the list.
		if (setFound) {
			try {
				ArbGlobal.addMes("setNotFound: " + paymentType);				
				fillFiltered(dataSource, includeOption2, includeOption3, includeOption4, includeOption5);
			} catch (Exception ex) {
				ArbGlobal.addError("Acc1211", ex);
			}				
		}		
		
		return setFound;
	}
	
	public final void fillAll(ArbBaseActivity dataSource) {
		boolean isShowHints = AppSettings.isShowPayBank;
		boolean isDemoLocked = AppSettings.isShowPayCreditCard;
		boolean isGuestMode = AppSettings.isShowPayGiftCard;
		boolean isTrainingMode = AppSettings.isShowPayPaypal;
		try {
			allLoaded = true;
			logEvents = true;
			int[] orderActions = OptionLabels.orderActions;
			// Seven slots cover one leading entry plus values 0 to 5; each disabled setting
			// removes one.
			int itemCount = 7;
			if (!isShowHints)
				itemCount--;
			if (!isDemoLocked)
				itemCount--;
			if (!isGuestMode)
				itemCount--;
			if (!isTrainingMode)
				itemCount--;
			int[] codesArray = new int[itemCount];
			int[] valuesArray = new int[codesArray.length];
			int x = -1;
			for (int i = 0; i < 7; i++) {				
				boolean add = true;
				if (!isShowHints && i - 1 == 2)
						add = false;
				if (!isDemoLocked && i - 1 == 3)
						add = false;
				if (!isGuestMode && i - 1 == 4)
						add = false;
				if (!isTrainingMode && i - 1 == 5)
						add = false;

				if (add) {
					x++;
					// Values are shifted by one, so slot 0 gets -1. Example: with only
					// isShowPayBank off, the values are -1, 0, 1, 3, 4, 5.
					valuesArray[x] = i - 1;
					codesArray[x] = OptionLabels.paymentTypesWithNone[i];
				}
			}
			
			loadAdapter(dataSource, valuesArray, null, codesArray, null, null);			
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}				
	}	

	public final void fillFiltered(ArbBaseActivity dataSource, boolean includeOption2, boolean includeOption3, boolean includeOption4, boolean includeOption5) {
		try {		
			this.dataSource = dataSource;
			allLoaded = false;
			
			this.includeOption2 = includeOption2;
			this.includeOption3 = includeOption3;
			this.includeOption4 = includeOption4;
			this.includeOption5 = includeOption5;
			
			logEvents = true;
			int[] paymentTypesArray = OptionLabels.orderActions;
			int itemCount = 6;
			if (!includeOption2)
				itemCount--;
			if (!includeOption3)
				itemCount--;
			if (!includeOption4)
				itemCount--;
			if (!includeOption5)
				itemCount--;
			int[] codesArray = new int[itemCount];
			int[] valuesArray = new int[codesArray.length];			
			int x = -1;							
			for (int i = 0; i < 6; i++) {				
				boolean add = true;
				if (!includeOption2 && i == 2)
						add = false;
				if (!includeOption3 && i == 3)
					add = false;
				if (!includeOption4 && i == 4)
					add = false;
				if (!includeOption5 && i == 5)
					add = false;
				if (add) {
					x++;
					// Here the value equals the index into paymentTypes. Example: with only
					// includeOption3 set, itemCount is 3 and the values are 0, 1, 3.
					valuesArray[x] = i;
					codesArray[x] = OptionLabels.paymentTypes[i];
				}
			}
			
			loadAdapter(dataSource, valuesArray, null, codesArray, null, null);			
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}				
	}
}
