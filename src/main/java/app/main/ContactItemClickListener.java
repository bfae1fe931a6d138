/*
 * Handles taps on the contact list built by CustomerListAdapter. The tapped row becomes the
 * adapter's selected row, and its ContactType decides the action: a mobile or phone number goes to
 * an sms: view intent, an address goes to a maps query URL, and notes are copied to the clipboard.
 * The list is then redrawn so getView can paint the new selected colour. A failure in any step is
 * logged under its own code and does not stop the later steps.
 */
package app.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;

import acc.db.arbdatabase.ContactType;
import acc.db.arbdatabase.ValueHolder;

public final class ContactItemClickListener implements AdapterView.OnItemClickListener {

    public final CustomerListAdapter owner;

    public ContactItemClickListener(CustomerListAdapter adapter){
        owner = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // A second tap on the row that is already selected does nothing, so its action is not
        // launched again.
        if(owner.selectedIndex != position){
            owner.selectedIndex = position;

            ValueHolder item = owner.items[position];
            Object objectValue = item.value;

            if((ContactType)objectValue == ContactType.Mobile || (ContactType)objectValue == ContactType.Phone){
                try{
                    // A label of only spaces trims to empty and launches nothing.
                    String number = item.label.trim();
                    if(!number.equals("")){
                        owner.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("sms:".concat(number))));
                    }
                }
                catch(Exception ex){
                    ArbGlobal.addError("Acc466", ex);
                }
            }

            else if((ContactType)objectValue == ContactType.Address){
                try{
                    String url = "http://maps.google.com/maps?q=loc:" + item.label;
                    ArbInternet.openURL(owner.activity, url);
                }
                catch(Exception ex){
                    ArbGlobal.addError("Acc466", ex);
                }
            }

            else if((ContactType)objectValue == ContactType.Notes){
                try{
                    ArbSystem.copyToClipboard(owner.activity, item.label);
                }
                catch(Exception ex){
                    ArbGlobal.addError("Acc754", ex);
                }
            }

            try{
                owner.notifyDataSetChanged();
            }
            catch(Exception ex){
                ArbGlobal.addError("Acc325", ex);
            }
        }
    }
}
