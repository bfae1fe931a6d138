/*
 * A test screen whose button handlers report by appending lines to the textView in its layout.
 * clickTest0 starts a LoadSelectThread, clickTest1 clears the text, and clickTest2 opens
 * ArbDbProcessorActivity. addMes and addError are overrides, so messages routed through them also
 * land in that text view.
 */
package acc.app.accapp;

import app.main.QueryHelper;
import app.main.LoadSelectThread;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDbProcessorActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldavik.delivery.R;

public class TestActivity extends ArbBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
    }

    public void clickTest0(View view){
        addMes("Test0");
        try {
            new LoadSelectThread(this).start();
        } catch (Exception ex){
            addMes("Error00: " + ex.getMessage());
        }
    }
    
    public void clickTest1(View view){
        addMes("Test1");
        try {
        	TextView textView = (TextView)findViewById(R.id.textView);
            textView.setText("");
        } catch (Exception ex){
            addMes(ex.getMessage());
        }
    }

    public void clickTest2(View view){
        addMes("Test2");
        try {
        	showProcessorMes();
        } catch (Exception ex){
            addMes(ex.getMessage());
        }
    }

    /**
     * Formats an error as the message, a colon and the exception's message, then appends it like
     * any other line.
     */
    @Override
    public final void addError(final String mes, Exception ex){
        addMes(QueryHelper.newBuilderPair(mes, ": ").append(ex.getMessage()).toString());
    }

    @Override
    public final void addMes(final String mes){
    	try {
            final TestActivity m = this;
            // Posting to the UI thread lets addMes be called from any thread. Each new line is
            // joined to the previous text with a newline, and any exception here is silently
            // dropped.
            m.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	TextView textView = (TextView)m.findViewById(R.id.textView);
                	String lastText = textView.getText().toString();
                	StringBuilder newText = QueryHelper.newBuilderPair(lastText, "\n").append(mes);
                    textView.setText(newText.toString());
                }
            });

        } catch (Exception ex){ }
    }
    
    @Override
    public final void showProcessorMes(){
    	try {
	        Intent procIntent = new Intent(this, ArbDbProcessorActivity.class);
	        startActivity(procIntent);
        } catch (Exception ex){
            addMes(ex.getMessage());
        }
    }

}
