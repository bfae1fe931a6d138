/*
 * Screen that lists generated LicenseInfo nodes in a tree list and lets the user search them.
 * onCreate wires the toolbar; initTree then builds the nodes, attaches a new ArbDbTreeAdapter and
 * registers the typing listener, and the refresh icon repeats initTree. searchTree moves the
 * adapter's selected position and scrolls the list to the first hit. Every exit, including the
 * back key, goes through quit and quitFinish.
 */
package acc.db.arbdatabase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.main.BillingUtils;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TreeActivity extends ArbBaseActivity {
    public ArbDbTreeAdapter treeAdapter;
    public LicenseInfo[] treeNodes;
    public ArbDBEditText searchEdit;


    public class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            initTree();
        }
    }

    public class EditorActionListener implements TextView.OnEditorActionListener{

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Only the search action key is consumed; the keyboard hides only when a match was
            // found and stays up otherwise.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (searchTree(TreeActivity.this)) {
                    hideKeyboard();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Tries four passes in order and stops at the first hit: exact owner, owner substring, email
     * substring, then email substring ignoring case. Each break leaves the labelled block and
     * skips the no-match tail, so i still holds the matched index for the scroll. Returns true
     * only when a node was selected.
     */
    public static boolean searchTree(TreeActivity activity) {
        ArbDbTreeAdapter treeAdapter = activity.treeAdapter;
        boolean result = false;
        String searchStr = activity.searchEdit.getText().toString().trim();

        ListView listView = treeAdapter.listView;
        LicenseInfo[] treeNodes = treeAdapter.items;
        int count = treeAdapter.count;
        int i = 0;
        try {
            bfk:
            {
                for (i = 0; i < count; i++) {
                    if (treeNodes[i].owner.equals(searchStr)) {
                        treeAdapter.selectedPosition = i;
                        break bfk;
                    }
                }

                for (i = 0; i < count; i++) {
                    if (treeNodes[i].owner.indexOf(searchStr) >= 0) {
                        treeAdapter.selectedPosition = i;
                        break bfk;
                    }
                }

                //check email
                for (i = 0; i < count; i++) {
                    if (treeNodes[i].email.indexOf(searchStr) >= 0) {
                        treeAdapter.selectedPosition = i;
                        break bfk;
                    }
                }

                //upper case
                for (i = 0; i < count; i++) {
                    if (treeNodes[i].email.toUpperCase().indexOf(searchStr.toUpperCase()) >= 0) {
                        treeAdapter.selectedPosition = i;
                        break bfk;
                    }
                }
                // No pass matched: clear the selection with -1, redraw and return false.
                treeAdapter.selectedPosition = -1;
                treeAdapter.refresh();
                return result;
            }

            // The adapter is redrawn first so the highlight moves, then the list scrolls to the
            // matched row.
            treeAdapter.refresh();
            listView.setSelection(i);
            result = true;

        } catch (Exception ex) {
            ArbGlobal.addError("DB215", ex);
        }

        return result;
    }

    public class TextChangedListener implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Searches on every edit, so the selection follows typing without pressing the search
            // key.
            searchTree(TreeActivity.this);

        }
    }

    /**
     * Every finish call goes through quit; quitFinish calls super.finish, so closing does not loop
     * back into this override.
     */
    @Override
    public void finish() {
        quit();
    }

    @Override
    public void onBackPressed()
    {
        // The back key follows the same quit path as any other close.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.arb_tree_activity);
            setLayoutColorAndLang();

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new CloseClickListener());

            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new RefreshClickListener());

            searchEdit = (ArbDBEditText) findViewById(R.id.editArbSearch);
            searchEdit.setOnEditorActionListener(new EditorActionListener());

            ImageView imageFavorites = (ImageView) findViewById(R.id.imageFavorites);
            imageFavorites.setOnClickListener(new FavLoadClickListener());
            imageFavorites.setOnLongClickListener(new FavDeleteLongClickListener());

            // The favorites strip is made visible only for account modes 1, 11 and 12.
            if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12
                    || BillingUtils.accountMode == 11) {
                findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
            }

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new ProcessorClickListener());
            textTitle.setOnLongClickListener(new ProcessorLongClickListener());

            searchEdit.setHint(getLang(R.string.search));

            initTree();

        } catch (Exception ex) {
            ArbGlobal.addError("DB368", ex);
        }
    }

    public void initTree() {
        try {
            ListView listTree = (ListView) findViewById(R.id.listTree);
            buildNodes();
            // Each call builds a fresh adapter over newly built nodes, so a refresh drops the
            // current selection.
            treeAdapter = new ArbDbTreeAdapter(this, treeNodes, listTree);

            listTree.setAdapter(treeAdapter);
            treeAdapter.itemListener = new ArbDbTreeAdapter.TreeItemListener() {
                @Override
                public void onItem(LicenseInfo item) {
                    onNodeSelected(item);
                }
            };

            searchEdit.addTextChangedListener(new TextChangedListener());

        } catch (Exception ex) {
            ArbGlobal.addError("DB202", ex);
        }
    }

    /**
     * Builds 15 nodes; depth rises after each odd index and resets to 0 at index 5. Traced: 0→0,
     * 1→1, 2→1, 3→2, 4→2, 5→0, 6→0, 7→1, 8→1, 9→2, 10→2, 11→3, 12→3, 13→4, 14→4. Depth-0 nodes get
     * 'Folder: n', all others 'Doc: n'.
     */
    public void buildNodes()
    {
        treeNodes = new LicenseInfo[15];
        int depth = 0;
        for (int i=0; i < treeNodes.length; i++ ) {
            treeNodes[i] = new LicenseInfo();
            if (i % 2 != 0) depth++;
            if (i == 5) depth = 0;
            treeNodes[i].seats = depth;
            treeNodes[i].email = (depth == 0 ? "Folder: " : "Doc: ") + Integer.toString(i);
        }
    }

    /**
     * Receives each tapped item through the adapter's listener; it is empty here, and a subclass
     * can override it to act on the tap.
     */
    public void onNodeSelected(LicenseInfo node) {}

    @Override
    public boolean quit() {
        quitFinish();
        return true;
    }

    @Override
    public void quitFinish() {
        try {
            super.finish();
            // The balance reload runs after super.finish and is tagged 'quit'; any error is logged
            // rather than thrown.
            AppDatabase.appContext.reloadBalance("quit");


        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }
    }
}
