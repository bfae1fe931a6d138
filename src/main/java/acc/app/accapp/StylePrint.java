/*
 * Shows preview images of the print layouts for one report type and lets the user pick one.
 * onCreate reads layout names from a raw resource named after the report type, keeps those whose
 * name tags match the run language and then the page size (via hasNameTag), and adds one clickable
 * ImageView per remaining name. Each view carries its layout name as its tag; ReportClickListener
 * opens the matching .rpg asset and writes it through ReportStorage to the file passed as
 * fileReport, then closes. findPreview and loadAssetBitmap look for jpg files in the view asset
 * folder, sharing one cached listing in assetPnrFiles.
 */
package acc.app.accapp;

import app.main.AppContext;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ReportStorage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.InputStream;

public class StylePrint extends ArbBaseActivity {

	/**
	 * Target file name taken from the fileReport extra; it is shown in the title and is where the
	 * chosen layout is written.
	 */
	public String reportFile="";
	public boolean isLatin=false;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.style_print);
	    
		try {
			String typeReport=this.getExtrasStr("typeReport");
			
			reportFile=this.getExtrasStr("fileReport");
			isLatin=this.getExtrasBool("isLatin");
			
			this.setLayoutColorAndLang();
			ArbGlobal.addMes("TypeReport: "+typeReport);
			boolean isA4=AppDatabase.isA4Page();
			
			((ImageView)this.findViewById(R.id.imageMenu)).setOnClickListener(new CloseClickListener());
			
			TextView tv=(TextView)this.findViewById(R.id.textTitle);
			tv.setOnClickListener(new ProcessorClickListener());
			tv.setOnLongClickListener(new ProcessorLongClickListener());
			
			// The resource name is built from the lowercased type, e.g. "Bill" looks up
			// print_bill.
			int ID=ArbFile.getRawID(this, "print_" + typeReport.toLowerCase());
			LinearLayout ln=(LinearLayout)findViewById(R.id.layoutStyle);
			String[] arr = ArbFile.getFileArray(this, ID);
			
			tv.setText(this.getLang(R.string.form)+" / "+reportFile);
			
			
			// newArr: files of the report language
			// newArrA4: newArr filtered by page size
			String[] newArr=null;
			// Run index 1 keeps names tagged "ar"; any other index keeps the untagged ones. Each
			// filter counts first and then copies, so the array has exactly the matching length.
			if (AppOptions.getRunIndex(isLatin)==1) {
				int len=0;
				for (int i = 0; i < arr.length; i++) {
					if(hasNameTag(arr[i], "ar"))len++;
				}
				
				if(len!=0){
					newArr=new String[len];
					int indx=-1;
					for (int i = 0; i < arr.length; i++) {
						if(hasNameTag(arr[i], "ar")){
							newArr[++indx]=arr[i];
						}
					}
				}
			}else{
				int len=0;
				for (int i = 0; i < arr.length; i++) {
					if(!hasNameTag(arr[i], "ar"))len++;
				}
				
				if(len!=0){
					newArr=new String[len];
					int indx=-1;
					for (int i = 0; i < arr.length; i++) {
						if(!hasNameTag(arr[i], "ar")){
							newArr[++indx]=arr[i];
						}
					}
				}
			}
			
			String[] newArrA4=null;
			// A4 pages keep names tagged "a4"; other page sizes keep the untagged ones.
			if (isA4) {
				int len=0;
				for (int i = 0; i < newArr.length; i++) {
					if(hasNameTag(newArr[i], "a4"))len++;
				}
				
				if(len!=0){
					newArrA4=new String[len];
					int indx=-1;
					for (int i = 0; i < newArr.length; i++) {
						if(hasNameTag(newArr[i], "a4")){
							newArrA4[++indx]=newArr[i];
						}
					}
				}
			}else{
				int len=0;
				for (int i = 0; i < newArr.length; i++) {
					if(!hasNameTag(newArr[i], "a4"))len++;
				}
				
				if(len!=0){
					newArrA4=new String[len];
					int indx=-1;
					for (int i = 0; i < newArr.length; i++) {
						if(!hasNameTag(newArr[i], "a4")){
							newArrA4[++indx]=newArr[i];
						}
					}
				}
			}
			
			for (int i = 0; i < newArrA4.length; i++) {
				ArbGlobal.addMes(newArrA4[i]);
				ImageView iv = new ImageView(this);
				// findPreview returns null when no matching jpg exists, so the view shows no image
				// but still responds to clicks.
				iv.setImageBitmap(findPreview(newArrA4[i]));
				iv.setPadding(10, 0, 10, 0);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				iv.setAdjustViewBounds(true);
				
				// The tag carries the layout name that ReportClickListener reads back.
				iv.setTag(newArrA4[i]);
				iv.setOnClickListener(new ReportClickListener());
				ln.addView(iv);
			}

			findViewById(R.id.layoutRefresh).setVisibility(View.GONE);
		} catch (Exception e) {
			ArbGlobal.addError("Acc707", e);
		}
	}
	
	// true when the file name holds "_tag." or "_tag_" or ends with "_tag"
	public static boolean hasNameTag(String s, String tag) {
		// A match at index 0 does not count. Example: "print1_ar_a4" matches "ar" through "_ar_"
		// at index 6.
		if (s.indexOf("_"+tag+".")>0){
			return true;
		}else if(s.indexOf("_"+tag+"_")>0){
			return true;
		}else if(s.indexOf("_"+tag)==s.length()-3){
			return true;
		}
		
		return false;
	}
	
	
	public final class ReportClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try {
				String strRpg=(String)v.getTag();
				// Reads reports/<name>.rpg from the assets; the screen closes only if the read and
				// write succeed, otherwise the error is logged and it stays open.
				InputStream is=AppDatabase.context.getAssets().open("reports/"+strRpg+".rpg");
				ReportStorage.writeReportFile(is,reportFile);

				finish();
			} catch (Exception e) {
				ArbGlobal.addError("Acc769", e);
			}
			
		}
	}
	
	/**
	 * Listing of the view asset folder, loaded lazily once and reused by findPreview and
	 * loadAssetBitmap.
	 */
	public String[] assetPnrFiles=null;
	public final Bitmap findPreview(String prnName){
		try {
			String f=prnName+".jpg";
			boolean isFileOK=false;
			
			try {
				if (assetPnrFiles==null) {
					try {
						assetPnrFiles = AppContext.context.getAssets().list("view");
					} catch (Exception e) {
						ArbGlobal.addError("Acc1094", e);
					}
				}
					
				for (int i = 0; i < assetPnrFiles.length; i++) {
					// The name comparison ignores case.
					if(assetPnrFiles[i].toLowerCase().equals(f.toLowerCase())){
						isFileOK=true;
						break;
					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc1094", e);
			}
			
			if (isFileOK){
				// loadAssetBitmap repeats the lookup against the cached listing before decoding.
				return loadAssetBitmap(prnName+".jpg");
			}
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc1094", e);
		}
		
		return null;
	}
	
	public final Bitmap loadAssetBitmap(String jpgName){
		try {
			boolean isFileOK=false;
			
			try {
			
				if (assetPnrFiles==null) {
					try {
						assetPnrFiles = AppContext.context.getAssets().list("view");
					} catch (Exception e) {
						ArbGlobal.addError("Acc1094", e);
					}
				}
					
				for (int i = 0; i < assetPnrFiles.length; i++) {
					if(assetPnrFiles[i].toLowerCase().equals(jpgName.toLowerCase())){
						isFileOK=true;
						break;
					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc1094", e);
			}
			
			if (isFileOK){
				// Decodes the jpg from the view folder; any failure is logged and null is
				// returned.
				return BitmapFactory.decodeStream(AppContext.context.getAssets().open("view/"+jpgName));
			}
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc1094", e);
		}
		
		return null;
	}
	
}
