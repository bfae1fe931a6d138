/*
 * Loads up to three parallel word lists from raw resources, one per language, into a shared row
 * array, so that line N of each list forms one translation row. Strings are translated between any
 * two of the languages by scanning those rows. load must run before any lookup, because it fills
 * the rows and sets defType, the direction used by langToLang, getLang and the view walkers. A
 * string with no matching row comes back unchanged and is added to a static newline-separated
 * list, which saveLang writes to a file.
 */
package arb.mhm.arbactivity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;

public class ArbLang {

    public Context act;
    /**
     * Starts as a single newline so every entry has a newline on both sides. It is static, so all
     * instances add to and save the same list.
     */
    public static String notFound = "\n";

    public ArbLang(Context act) {
        this.act = act;
    }

    /**
     * Records st once. Blank input is skipped, and the search matches only whole entries: with
     * notFound "\nSave\n", adding "Save" does nothing, while "Sav" appends to give
     * "\nSave\nSav\n".
     */
    public void addNotLang(String st) {
        if (!st.trim().equals("") && notFound.indexOf("\n" + st + "\n") < 0) {
            notFound += st + "\n";
        }
    }

    public void load(int fn1, int fa, TConvertType defType) {
        load(fn1, fa, 0, defType);
    }

    /**
     * A resource id of 0 or less skips that language, so the three-argument form loads no Latin
     * list and every Latin column stays empty. Rows persist across calls, so a shorter later file
     * leaves older values in the rows it does not reach.
     */
    public void load(int fn1, int fa, int fl, TConvertType defType) {
        this.defType = defType;
        loadFile(fn1, 0);//English
        loadFile(fa, 1);// Arabic
        loadFile(fl, 2);// Latin
    }

    /**
     * Row i holds line i of each loaded file. Lookups stop at the first null slot, which works
     * because loadFile fills slots in order from 0. A file longer than the array hits an
     * out-of-range exception; loadFile catches and logs it and keeps the rows already read.
     */
    public TFieldLanguage[] field = new TFieldLanguage[20000];

    public class TFieldLanguage {
        public String Arabic = "";
        public String English = "";
        public String Latin = "";
        public String EnglishLower = "";
        public String LatinLower = "";
    }

    /**
     * The first language named is the source and the second the target; None passes text through.
     */
    public enum TConvertType {
        None, EngToArb, EngToLat, ArbToEng, ArbToLat, LatToEng, LatToArb
    }

    public TConvertType defType;

    public void Error(String st, Exception e) {
        Error(st, e, true);
    }

    /**
     * Writes the caption, the exception's message and a separator line to the ArbGlobal message
     * log.
     */
    public void Error(String st, Exception e, boolean visible) {
        ArbGlobal.addMes("Error: " + st);
        ArbGlobal.addMes(e.getMessage());

        ArbGlobal.addMes("-------------------------------");
    }

    /**
     * type selects the column: 0 English, 1 Arabic, 2 Latin, and any other value creates rows but
     * fills nothing. Each line is trimmed. English and Latin lines also get a lower-case copy,
     * which the case-insensitive lookups compare against.
     */
    public void loadFile(int fn, int type) {
        if (fn <= 0) return;
        try {
            InputStream inputStream = act.getResources().openRawResource(fn);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            int index = -1;
            while ((str = reader.readLine()) != null) {
                index++;
                // the first line starts with a byte order mark
                if (index == 0) str = str.substring(1, str.length());
                // Creates the row only if no earlier file did, so the three columns of one line
                // share a row whatever order the files load in.
                if (field[index] == null) field[index] = new TFieldLanguage();

                if (type == 0) {
                    field[index].English = str.trim();
                    field[index].EnglishLower = str.toLowerCase().trim();
                } else if (type == 1) {
                    field[index].Arabic = str.trim();
                } else if (type == 2) {
                    field[index].Latin = str.trim();
                    field[index].LatinLower = str.toLowerCase().trim();
                }
            }
            reader.close();
            inputStream.close();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    /**
     * Both sides are lower-cased and trimmed, so " Save " finds a row whose English line is
     * "save". When lines repeat, the earliest row wins. With no match, the input is recorded and
     * returned untrimmed.
     */
    public String engToArb(String st) {
        String res = st.toLowerCase().trim();
        int i = 0;
        while (true) {
            if (field[i] == null) {
                break;
            }
            if (field[i].EnglishLower.equals(res)) return field[i].Arabic;
            i++;
        }

        addNotLang(st);
        return st;
    }

    public String engToLat(String st) {
        String res = st.toLowerCase().trim();
        int i = 0;
        while (true) {
            if (field[i] == null) {
                break;
            }

            if (field[i].EnglishLower.equals(res)) {
                return field[i].Latin;
            }
            i++;
        }
        addNotLang(st);
        return st;
    }

    /**
     * Arabic and Latin lookups compare the trimmed input exactly, case included. On a miss they
     * record and return the trimmed string, not the original.
     */
    public String arbToEng(String st) {
        String res = st.trim();
        int i = 0;
        while (true) {
            if (field[i] == null) {
                break;
            }

            if (field[i].Arabic.equals(res)) {
                return field[i].English;
            }
            i++;
        }
        addNotLang(res);
        return res;
    }

    private String arbToLat(String st) {
        String res = st.trim();
        int i = 0;
        while (true) {
            if (field[i] == null) {
                break;
            }

            if (field[i].Arabic.equals(res)) {
                return field[i].Latin;
            }
            i++;
        }
        addNotLang(res);
        return res;
    }

    public String latToEng(String st) {
        String res = st.trim();
        int i = 0;
        while (true) {
            if (field[i] == null) {
                break;
            }

            if (field[i].Latin.equals(res)) {
                return field[i].English;
            }
            i++;
        }
        addNotLang(res);
        return res;
    }

    public String latToArb(String st) {
        String res = st.trim();
        int i = 0;
        while (true) {
            if (field[i] == null) {
                break;
            }

            if (field[i].Latin.equals(res)) {
                return field[i].Arabic;
            }
            i++;
        }
        addNotLang(res);
        return res;
    }

    public String langToLang(String st) {
        return langToLang(defType, st);
    }

    public String langToLang(int st) {
        return langToLang(defType, act.getString(st));
    }

    /**
     * A null type returns st as is. The fallback below also covers a matched row with an empty
     * target column: with no Latin file loaded, EngToLat on "Save" finds the row, gets "", and
     * returns "Save".
     */
    public String langToLang(TConvertType type, String st) {
        if (type == null) return st;
        String res = "";
        switch (type) {
            case None:
                res = st;
                break;
            case EngToArb:
                res = engToArb(st);
                break;
            case EngToLat:
                res = engToLat(st);
                break;
            case ArbToEng:
                res = arbToEng(st);
                break;
            case ArbToLat:
                res = arbToLat(st);
                break;
            case LatToEng:
                res = latToEng(st);
                break;
            case LatToArb:
                res = latToArb(st);
                break;
        }
        if (res.trim().equals("")) res = st;
        return res;
    }

    public String getLang(String st) {
        return langToLang(defType, st);
    }

    public String getLang(int st) {
        return getLang(act.getString(st));
    }

    public void setLayoutLang(LinearLayout _layoutLang) {
        setElement(_layoutLang);
    }

    /**
     * TabHost is a FrameLayout and TabWidget is a LinearLayout, so each is tested before its
     * parent class to reach its own overload. Any TextView subclass, Button or EditText for
     * example, has its text replaced by langToLang using defType. Other container types are not
     * visited. A failure is logged and ends only the loop in which it was raised.
     */
    public void setElement(LinearLayout layoutLang) {
        try {
            final int count = layoutLang.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = layoutLang.getChildAt(i);
                if (v instanceof TabHost) {
                    setElement((TabHost) v);
                } else if (v instanceof FrameLayout) {
                    setElement((FrameLayout) v);
                } else if (v instanceof TabWidget) {
                    setElement((TabWidget) v);
                } else if (v instanceof ScrollView) {
                    setElement((ScrollView) v);
                } else if (v instanceof LinearLayout) {
                    setElement((LinearLayout) v);
                } else if (v instanceof Button) {
                    Button btn = (Button) v;
                    btn.setText(langToLang(btn.getText().toString()));
                } else if (v instanceof TextView) {
                    TextView txt = (TextView) v;
                    txt.setText(langToLang(txt.getText().toString()));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    /**
     * This walker and the FrameLayout, TabWidget and TabHost ones descend only into the child
     * types they test for. A TextView placed directly inside them keeps its text.
     */
    public void setElement(ScrollView layoutLang) {
        try {
            final int count = layoutLang.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = layoutLang.getChildAt(i);
                if (v instanceof LinearLayout) {
                    setElement((LinearLayout) v);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    public void setElement(FrameLayout layoutLang) {
        try {
            final int count = layoutLang.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = layoutLang.getChildAt(i);
                if (v instanceof LinearLayout) {
                    setElement((LinearLayout) v);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    public void setElement(TabWidget layoutLang) {
        try {
            final int count = layoutLang.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = layoutLang.getChildAt(i);
                if (v instanceof FrameLayout) {
                    setElement((FrameLayout) v);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    public void setElement(TabHost layoutLang) {
        try {
            final int count = layoutLang.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = layoutLang.getChildAt(i);
                if (v instanceof TabWidget) {
                    setElement((TabWidget) v);
                } else if (v instanceof FrameLayout) {
                    setElement((FrameLayout) v);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    /**
     * Does nothing while notFound holds only whitespace. Otherwise it creates or overwrites
     * temp.txt in path with the whole list, then shows the list in a short toast.
     */
    public void saveLang(File path) {
        if (notFound.trim().equals("")) {
            return;
        }

        try {
            File file = new File(path, "temp.txt");
            Writer writer = new FileWriter(file);
            writer.append(notFound);
            writer.flush();
            writer.close();
            Toast.makeText(act, "Save Lang\n" + notFound, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    /**
     * Switches defType to the reverse direction, so EngToArb becomes ArbToEng, and a second call
     * restores it. None or null is left unchanged.
     */
    public void setDefault() {
        if (defType == TConvertType.EngToArb) defType = TConvertType.ArbToEng;
        else if (defType == TConvertType.EngToLat) defType = TConvertType.LatToEng;
        else if (defType == TConvertType.ArbToEng) defType = TConvertType.EngToArb;
        else if (defType == TConvertType.ArbToLat) defType = TConvertType.LatToArb;
        else if (defType == TConvertType.LatToEng) defType = TConvertType.EngToLat;
        else if (defType == TConvertType.LatToArb) defType = TConvertType.ArbToLat;
    }

}
