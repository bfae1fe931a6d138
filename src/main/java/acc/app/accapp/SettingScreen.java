/*
 * Edits the display options held in the static AppOptions fields. onCreate inflates the layout,
 * binds each widget to a public field, fills the language spinner and then calls loadSettings,
 * which copies the current AppOptions values into the widgets. onSettingsSaved does the reverse
 * and reads the widget states back into AppOptions. Both directions depend on onCreate having
 * bound every field first. An option added here needs a field, a findViewById call, a load line
 * and a save line to make the round trip.
 */
package acc.app.accapp;

import acc.app.acclib.LanguageSpinner;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.SizeLevel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingScreen extends SettingsActivity {

    @Override
    public final void onSettingsSaved() {
        // Any exception, such as one from a field that onCreate failed to bind, is logged as
        // Acc330 and skips the remaining assignments. Options before the failing line take their
        // new values, while later ones keep their old ones.
        try {
            AppOptions.useRightLang = useRightLangCheck.isChecked();
            AppOptions.alignRightAuto = alignRightAutoCheck.isChecked();
            AppOptions.keepScreen = keepScreenCheck.isChecked();
            AppOptions.verticalMain = verticalMainCheck.isChecked();
            AppOptions.languageIndex = languageSpinner.getIndex();
            // Small is tested before Medium, and anything else, including no size radio checked,
            // becomes Large, so largeFontRadio itself is never read.
            AppOptions.typeSize = smallFontRadio.isChecked() ? SizeLevel.Small : mediumFontRadio.isChecked() ? SizeLevel.Medium : SizeLevel.Large;

            // 0 is the default font, 1..4 the bundled print fonts
            if (font1Radio.isChecked()) {
                AppOptions.screenFont = 1;
            } else if (font2Radio.isChecked()) {
                AppOptions.screenFont = 2;
            } else if (font3Radio.isChecked()) {
                AppOptions.screenFont = 3;
            } else if (font4Radio.isChecked()) {
                AppOptions.screenFont = 4;
            } else {
                // defaultFontRadio is not read either: any state where none of font1Radio to
                // font4Radio is checked saves 0.
                AppOptions.screenFont = 0;
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Its selected index is stored directly as AppOptions.languageIndex, with no mapping in
     * between.
     */
    public LanguageSpinner languageSpinner;


    public CheckBox keepScreenCheck;
    public CheckBox verticalMainCheck;
    public RadioButton smallFontRadio;
    public RadioButton mediumFontRadio;
    public RadioButton largeFontRadio;
    public RadioButton defaultFontRadio;

    public RadioButton font1Radio;
    public RadioButton font2Radio;
    public RadioButton font3Radio;
    public RadioButton font4Radio;

    public CheckBox useRightLangCheck;
    public CheckBox alignRightAutoCheck;

    public final void loadSettings() {
        languageSpinner.setSelection(AppOptions.languageIndex);

        // A typeSize other than these three leaves all size radios unchecked, and the next save
        // stores Large.
        smallFontRadio.setChecked(AppOptions.typeSize == SizeLevel.Small);
        mediumFontRadio.setChecked(AppOptions.typeSize == SizeLevel.Medium);
        largeFontRadio.setChecked(AppOptions.typeSize == SizeLevel.Large);

        useRightLangCheck.setChecked(AppOptions.useRightLang);
        alignRightAutoCheck.setChecked(AppOptions.alignRightAuto);
        keepScreenCheck.setChecked(AppOptions.keepScreen);
        verticalMainCheck.setChecked(AppOptions.verticalMain);

        // A stored screenFont outside 0..4 leaves all five font radios unchecked, and the next
        // save then writes 0.
        defaultFontRadio.setChecked(AppOptions.screenFont == 0);
        font1Radio.setChecked(AppOptions.screenFont == 1);
        font2Radio.setChecked(AppOptions.screenFont == 2);
        font3Radio.setChecked(AppOptions.screenFont == 3);
        font4Radio.setChecked(AppOptions.screenFont == 4);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or the lookups find no views.
        setContentView(R.layout.setting_screen);

        try {
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new SettingsActivity.MenuClickListener());
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.screen);
            textTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            textTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
            setLayoutColorAndLang();

            languageSpinner = findViewById(R.id.spinnerLanguage);
            // The spinner is filled before loadSettings so that setSelection has items to pick
            // from.
            languageSpinner.fillItems(this, false);

            smallFontRadio = findViewById(R.id.radioSmallFont);
            mediumFontRadio = findViewById(R.id.radioMediumFont);
            largeFontRadio = findViewById(R.id.radioLargeFont);

            useRightLangCheck = findViewById(R.id.checkUseRightLang);
            alignRightAutoCheck = findViewById(R.id.checkAlignRightAuto);

            defaultFontRadio = findViewById(R.id.radioScreenFont00);
            font1Radio = findViewById(R.id.radioScreenFont01);
            font2Radio = findViewById(R.id.radioScreenFont02);
            font3Radio = findViewById(R.id.radioScreenFont03);
            font4Radio = findViewById(R.id.radioScreenFont04);

            keepScreenCheck = findViewById(R.id.checkKeepScreen);
            verticalMainCheck = findViewById(R.id.checkVerticalMain);

            // Runs after every field is bound and before the listeners below are attached, so the
            // setChecked calls it makes do not reach modificationListener.
            loadSettings();

            // Only these two checkboxes report changes through modificationListener; the other
            // widgets are still read by onSettingsSaved.
            keepScreenCheck.setOnCheckedChangeListener(modificationListener);
            verticalMainCheck.setOnCheckedChangeListener(modificationListener);

            // preview each font option in its own typeface
            if (AppDatabase.isArabic()) {
                defaultFontRadio.setTypeface(Typeface.DEFAULT);
                this.font1Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar1));
                this.font2Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar2));
                this.font3Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar3));
                this.font4Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_ar4));
            } else {
                defaultFontRadio.setTypeface(Typeface.DEFAULT);
                this.font1Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en1));
                this.font2Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en2));
                this.font3Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en3));
                this.font4Radio.setTypeface(ResourcesCompat.getFont(this, R.font.print_en4));
            }
        } catch (Exception ex) {
            // A failure anywhere in setup, including a missing view or font, is logged as Acc330
            // and passed on to errorSettingClose.
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }
}
