/*
 * Shows configured SQL and SSL servers as numbered rows in an Android list. The constructor
 * flattens both arrays into items, skipping null entries, and getView draws each row through a
 * cached ViewHolder with a striped or highlighted background. rowCount, items and selectedPosition
 * are public and read by getView on every draw.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ServerListAdapter extends BaseAdapter{

	/**
	 * Caches the three cells of one row so a reused view is not searched again; setRowColor paints
	 * all three at once.
	 */
	public final class ViewHolder{
		public TextView numberView;
		public TextView serverView;
		public TextView portView;
	
		public final void setRowColor(int argbColor){
			numberView.setBackgroundColor(argbColor);
			serverView.setBackgroundColor(argbColor);
			portView.setBackgroundColor(argbColor);
		}
	}

	public static final class ServerItem{
		public int number = 0;
		public String ip = "";
		public String port = "";
	}
	
	public ServerItem items[];
	public int rowCount=0;
	/**
	 * Defaults that apply only until the constructor reads both colors from resources.
	 */
	public int gridColor = 0x00000000;
	public int selectedPosition = -1;
	public int selectedColor = 0xffffffff;
	
	public ServerListAdapter(ArbSQLClass.ClientSQL[] clientSQLs, ArbSQLClass.ClientSQL[] clientSSLs){
		try{
			// The first pass only counts non-null entries so that items is sized exactly; a null
			// array counts as empty.
			int count=0;
			if(clientSQLs!=null){
				for(int x=0;x<clientSQLs.length;x++)
					if(clientSQLs[x]!=null) count++;
			}			
			if(clientSSLs!=null){
				for(int x=0;x<clientSSLs.length;x++)
					if(clientSSLs[x]!=null) count++;
			}			
			selectedPosition = -1;
			gridColor = AppContext.main.getResources().getColor(R.color.arb_db_back_grid);
			selectedColor = AppContext.main.getResources().getColor(R.color.arb_db_select_row);
			rowCount = count;
			items =  new ServerItem[count];
			
			// pos starts at -1 and is shared by both loops, so SSL rows continue the numbering
			// after the SQL rows: SQL {a, null, b} and SSL {c} give a as 1, b as 2 and c as 3.
			int pos = -1;
			if(clientSQLs!=null){
				for(int x=0;x<clientSQLs.length;x++){
					if(clientSQLs[x]!=null){
						pos += 1;
						ServerItem row = new ServerItem();
						items[pos] = row;		
						row.number = pos + 1;
						row.ip = clientSQLs[x].ip;
						row.port = Integer.toString(clientSQLs[x].port);					
					}
				}
			}
			
			if(clientSSLs!=null){
				for(int x=0;x<clientSSLs.length;x++){
					if(clientSSLs[x]!=null){
						pos += 1;
						ServerItem row = new ServerItem();
						items[pos] = row;		
						row.number = pos + 1;
						row.ip = clientSSLs[x].ip;
						row.port = Integer.toString(clientSSLs[x].port);					
					}
				}
			}
		}catch (Exception ex) {
			ArbGlobal.addError("Acc601", ex);
		}		
	}
	
	@Override
	public int getCount(){
		return rowCount;
	}
	
	@Override
	public Object getItem(int position){		
		// Returns the position itself, boxed as an Integer, not the ServerItem.
		return position;
	}
	
	@Override
	public long getItemId(int position){		
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup _viewGroup) {
        View box = view;
        final ViewHolder hold;      

        try{
			LayoutInflater inflater = AppContext.main.getLayoutInflater();
	        // A row is inflated and its holder stored as the tag only when no view is offered for
	        // reuse; otherwise the tag supplies the cached cells.
	        if (box == null) {
	        	hold = new ViewHolder();
	        	
				box = inflater.inflate(R.layout.box_info_server, null);
				
				hold.numberView = (TextView) box.findViewById(R.id.textNumber);
				AppDatabase.applyFont(hold.numberView);
				hold.serverView = (TextView) box.findViewById(R.id.textServer);
				AppDatabase.applyFont(hold.serverView);
				hold.portView = (TextView) box.findViewById(R.id.textPort);
				AppDatabase.applyFont(hold.portView);
	            
	        	box.setTag(hold);
	        }
	        else{ 
	        	hold = (ViewHolder) box.getTag();
	        }
	        
	        // A null item gets a blank row instead of keeping text from a reused view.
	        if(items[position] != null){
	        	hold.numberView.setText(Integer.toString(items[position].number));
	        	hold.serverView.setText(items[position].ip);
	        	hold.portView.setText(items[position].port);
	        }
	        else{
	        	hold.numberView.setText("");
	        	hold.serverView.setText("");
	        	hold.portView.setText("");
	        }


			// The selected row takes priority over the stripes; otherwise even positions are white
			// and odd ones use gridColor, so with selectedPosition -1 rows 0, 1 and 2 are white,
			// grid and white.
			if(selectedPosition == position){
				hold.setRowColor(selectedColor);
			}
			else{
				if(position % 2==0)
					hold.setRowColor(Color.WHITE);
				else
					hold.setRowColor(gridColor);
			}
			
			// Text color is set on every call, for new and reused rows alike.
			int cc = Color.BLACK;
			hold.numberView.setTextColor(cc);
			hold.serverView.setTextColor(cc);
			hold.portView.setTextColor(cc);

        }catch (Exception ex) {
			ArbGlobal.addError("Acc324", ex);
        }      
		
        return box;
	}
}
