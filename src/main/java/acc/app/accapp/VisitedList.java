/*
 * Activity that shows a list of visited entries, filled by a VisitedListAdapter that is built off
 * the UI thread. onCreate wires the title bar: refresh reloads the list, the add icon opens a
 * customer-and-notes dialog, and the favorites bar is shown only in account modes 1 and 12.
 * loadList is the one path that rebuilds the adapter; it runs at the end of onCreate and on each
 * refresh tap. The loading flag and a progress dialog are shared between the caller and its worker
 * thread.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.CustomerSelectListener;
import app.main.DismissClickListener;
import app.main.VisitedListAdapter;

import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.TitledDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class VisitedList extends ArbBaseActivity
{

	/**
	 * Set by the loadList worker for the span of one load; loadList returns early while it is
	 * true.
	 */
	public boolean loading=false;
	public ListView listView;
	public VisitedListAdapter visitedAdapter;
	public static final int NONE=0;
		
	/**
	 * Builds and shows the add dialog. The OK button's CustomerSelectListener receives the
	 * customer editor, notes field and dialog, while Cancel only dismisses it.
	 */
	public final class AddClickListener implements View.OnClickListener
	   {
 		  public void onClick(View v)
		   {
 			 TitledDialog dialog;
 			 final VisitedList activity=VisitedList.this;
		        try{
	                 dialog = new TitledDialog(activity,
	                     R.layout.add_visited_list,
	                     R.string.add);
	                 CustomersEdit editCustomers=(CustomersEdit) dialog.findViewById(R.id.editCustomers);
	                 editCustomers.infoLabel=(TextView) dialog.findViewById(R.id.textCustomers);
	                 editCustomers.loadCustomers(activity);
	                 ArbDBEditText editNotes = (ArbDBEditText) dialog.findViewById(R.id.editNotes);
	                 editNotes.setHint(getLang(R.string.notes));
	                 Button buttonOK=(Button)dialog.findViewById(R.id.buttonOK);
	                 buttonOK.setOnClickListener(new CustomerSelectListener(activity,editCustomers,editNotes,dialog));
	                 Button buttonCancel=(Button)dialog.findViewById(R.id.buttonCancel);
	                 buttonCancel.setOnClickListener(new DismissClickListener(dialog));
	                 // Touches outside the dialog do not close it.
	                 dialog.setCanceledOnTouchOutside(false);
	                 dialog.show();
	           }catch(Exception ex)
		       {
		            ArbGlobal.addError("Acc757",ex);
		       }
		   }
	   }
	
	public final class RefreshClickListener implements View.OnClickListener
	   {
		  public void onClick(View v)
		   {
			 loadList();
		   }
	   }
	   	   
	    public final void loadList()
	     {
	       if (loading)return;
	       // The dialog is created on the calling thread before the worker starts and is cancelled
	       // in the worker's finally block, so it closes even when building the adapter throws.
	       final Dialog progress = ProgressDialog.show(VisitedList.this, "", getLang(R.string.loading_please_wait), true);
	       new Thread()
	         {
	            public void run() 
	             {
	               try
			          {
			           loading=true;	 
	        		   // The adapter is built on the worker thread, while setAdapter is posted to
	        		   // the UI thread because Android views may only be changed there.
	        		   visitedAdapter=new VisitedListAdapter(VisitedList.this,listView);
	        		   runOnUiThread(new Runnable()
	      		         {
			  					public void run() 
			  					{
	  							 	 listView.setAdapter(visitedAdapter);
			  					 }
			  			});
			        }catch(Exception ex)
			          {
			            ArbGlobal.addError("Acc1172",ex);
			          }
	        	   finally
	        	   {
	        		  // Cleared in finally so a failed load does not block later refreshes.
	        		  loading=false;
	        		  progress.cancel();
	        	   }
	           }
	         }.start();
        }
	    
		 @Override
		 public final void onCreate(Bundle savedInstanceState)
		   {
			   super.onCreate(savedInstanceState);
			   setContentView(R.layout.visited_list);
			   try
		        {
		        	setLayoutColorAndLang();
		        	((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
		        	         											
		        	ImageView imageRefresh=(ImageView) findViewById(R.id.imageRefresh);
		        	ImageView imagePrintTitle=(ImageView) findViewById(R.id.imagePrintTitle);
		        	imagePrintTitle.setImageResource(R.drawable.arb_db_add);
		        	findViewById(R.id.layoutPrintTitle).setVisibility(View.VISIBLE);

	                // Favorites :
					final ImageView imageFavorites=(ImageView) findViewById(R.id.imageFavorites);
					imageFavorites.setOnClickListener(new FavLoadClickListener());
					imageFavorites.setOnLongClickListener(new FavDeleteLongClickListener());
					// Example: accountMode 12 shows the favorites layout; accountMode 2 leaves its
					// visibility untouched.
					if((BillingUtils.accountMode==1)||
							(BillingUtils.accountMode==12))
					  {
					    findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);  
					  }

					listView=(ListView) findViewById(R.id.listTree);

					TextView textTitle=(TextView) findViewById(R.id.textTitle);
					textTitle.setOnClickListener(new ProcessorClickListener());
					textTitle.setOnLongClickListener(new ProcessorLongClickListener());
					textTitle.setText(getLang(R.string.visited_list));
					imageRefresh.setOnClickListener(new RefreshClickListener());
					
					imagePrintTitle.setOnClickListener(new AddClickListener());
                    // Hides the add icon when canAdd reports false for visited_list, leaving no
                    // way to open the add dialog from this screen.
                    if(!BillingUtils.canAdd("visited_list"))
                     {
                       imagePrintTitle.setVisibility(View.GONE);
                     }

					loadList();
					
		        } catch (Exception e) 
		        {
		        	ArbGlobal.addError("Acc800",e);
		        }
		   }
	   
}
