/*
 * Finishes saving a point-of-sale bill on the given screen. It reloads the bill rows, selects the
 * last item, reloads price names for the bill GUID and date, and posts or applies the cash and
 * bank accounts. It may then open a calculator, posts the bill when asked and calls finishSave. An
 * exception goes to ArbGlobal.addError as Acc478 and skips every later step, finishSave included.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppSettings;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveEntryTask implements Runnable
{
	public final PosBillScreen owner;
	public final String guid ;
	public final String date ;
	public final String cashGuid ;
	public final String cashAccount ;
	public final String bankGuid ;
	public final String bankAccount ;
	public final boolean postAfter ;
	
	public SaveEntryTask(PosBillScreen owner, String guid, String date, String cashGuid, String cashAccount, String bankGuid,
			String bankAccount, boolean bond) {
		super();
		this.owner = owner;
		this.guid = guid;
		this.date = date;
		this.cashGuid = cashGuid;
		this.cashAccount = cashAccount;
		this.bankGuid = bankGuid;
		this.bankAccount = bankAccount;
		this.postAfter = bond;
	}
	
	@Override
	public void run() {
		final String bankGuid = this.bankGuid, cashGuid = this.cashGuid, date = this.date ;
		final PosBillScreen owner = this.owner;
    	try
    	{
            owner.loadBillRows(false);

            final AppSettings patternSettings = owner.patternSettings;

    		owner.itemAdapter.selectGuid(owner.items3[owner.lastItemIndex].guid);

    		PosBillScreen.loadPriceName(owner, guid, date);

    		// Cash and bank posting are both skipped in merge mode. A non-empty stored GUID is
    		// posted directly; an empty one makes the screen resolve the account from its account
    		// value and the date.
    		if (patternSettings.cashPostingEnabled && owner.isMergeMode() == false)
    		{
    			if (cashGuid.equals("") == false) owner.itemAdapter.postCashGuid(cashGuid);
    			else owner.applyCashAccount(cashAccount, date);
    		}
    		
    		if (patternSettings.bankPostingEnabled && owner.isMergeMode() == false)
    		{
    			if (bankGuid.equals("") == false) owner.itemAdapter.postBankGuid(bankGuid);
    			else owner.applyBankAccount(bankAccount, date);
    		}
    		
    		if (SettingsActivity.showCalculatorAfterMaterial)
    		{
    			@SuppressWarnings("unused")
    			CalculatorDialog calculator = new CalculatorDialog(owner);
    		}

            // postAfter comes from the constructor's bond argument.
            if(postAfter)
                owner.postBill();

            owner.finishSave();
    	}
    	catch (Exception ex)
    	{
    		ArbGlobal.addError("Acc478", ex);
    	}
	}
	
}
