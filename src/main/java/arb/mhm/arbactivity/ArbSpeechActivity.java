/*
 * Manages up to two text-to-speech engines, one per chosen language. reloadSpeechLanguage creates
 * an engine for each language not set to None. When an engine reports successful initialisation,
 * loadSpeechLang tries to set its locale and stores the result in isFindSpeech1 or isFindSpeech2.
 * speakOut sends text to the second engine on request and to the first otherwise, speaking only
 * when the matching flag is true. onDestroy stops and shuts down both engines.
 */
package arb.mhm.arbactivity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.util.Locale;

public class ArbSpeechActivity extends ArbBaseActivity {
    /**
     * Each engine keeps the locale set by loadSpeechLang, so speakOut never changes locale.
     */
    private TextToSpeech tts1, tts2;
    /**
     * Speech rate in tenths, where 10 is normal speed.
     */
    public int rateSpeak = 10;
    /** Set once a rate other than 10 is used; from then on every utterance sets the rate. */
    private boolean rateApplied = false;
    /**
     * Written only by the init callbacks in the shown code. While false, the matching engine is
     * never asked to speak.
     */
    public boolean isFindSpeech1 = false;
    public boolean isFindSpeech2 = false;
    public SpeechLanguage typeLang1 = SpeechLanguage.EnglishUS;
    public SpeechLanguage typeLang2 = SpeechLanguage.None;

    public enum SpeechLanguage {
        None, English, EnglishUS, EnglishUK, Arabic, French, German, Italian, Spanish, Turkish, Swedish;

    }

    public void changeSpeakLanguage() {

    }

    public void speakOut(String text) {
        speakOut(text, false);
    }

    /**
     * useLang2 takes effect only when typeLang2 is not None; otherwise the text goes to the first
     * engine. If the second language is set but its engine has not loaded, nothing is spoken and
     * the first engine is not tried. QUEUE_FLUSH drops any speech still queued on that engine.
     */
    public void speakOut(String text, boolean useLang2) {
        try {
            // a rate of 0 is treated as 1
            float rate = (rateSpeak == 0 ? 1.0F : (float) rateSpeak) / 10.0F;
            if (rateSpeak != 10) rateApplied = true;
            if (useLang2 == true && typeLang2 != SpeechLanguage.None) {
                if (isFindSpeech2 == true) {
                    // The rate is rateSpeak / 10. For example, 10 gives 1.0, 15 gives 1.5 and 5
                    // gives 0.5. Until a rate other than 10 is used, the engine's current rate is
                    // left untouched; after that, going back to 10 restores the normal speed.
                    if (rateApplied) tts2.setSpeechRate(rate);
                    ArbGlobal.addMes("speakOut2:" + text);
                    tts2.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            } else {
                if (isFindSpeech1 == true && typeLang1 != SpeechLanguage.None) {
                    if (rateApplied) tts1.setSpeechRate(rate);
                    ArbGlobal.addMes("speakOut1:" + text);
                    tts1.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 017", e);
        }
    }

    /**
     * Opens the system activity for installing speech data. If no activity handles the intent,
     * startActivity throws and the error is logged.
     */
    public void downloadSpeech() {
        Intent intent = new Intent();
        try {
            intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 005", e);
        }
    }

    /**
     * Shows the loaded-audio message followed by the language name from the string resource res.
     */
    private void showSpeechMes(int res) {
        ArbGlobal.showMes(this, getString(R.string.arb_load_audio_files) + " " + getString(res));
    }

    /**
     * Tries a first locale and, if setLanguage reports missing data or no support, a second one;
     * any other result counts as found. English and EnglishUS try US then UK, while EnglishUK
     * tries UK then US. On success a message naming the language is shown; on failure only the log
     * gets a line. A null engine, None, any unlisted value or any exception returns false.
     */
    public boolean loadSpeechLang(TextToSpeech _tts, SpeechLanguage _typeLang) {
        if (_tts == null) return false;
        boolean isFindSpeech = true;
        try {
            if (_typeLang == SpeechLanguage.EnglishUS || _typeLang == SpeechLanguage.English) {
                int result = _tts.setLanguage(Locale.US);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = _tts.setLanguage(Locale.UK);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }
                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: English");
                } else {
                    // The name shown follows the requested type, not the locale that loaded:
                    // EnglishUS shows the US name even when only the UK fallback succeeded.
                    int res = _typeLang == SpeechLanguage.EnglishUS ? R.string.arb_english_us : R.string.arb_english;
                    showSpeechMes(res);
                    ArbGlobal.addMes("SpeechLang: English");
                }
            } else if (_typeLang == SpeechLanguage.EnglishUK) {
                int result = _tts.setLanguage(Locale.UK);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = _tts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }
                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: English");
                } else {
                    showSpeechMes(R.string.arb_english_uk);
                    ArbGlobal.addMes("SpeechLang: English");
                }
            } else if (_typeLang == SpeechLanguage.Arabic) {
                Locale locale = new Locale("ar", "Ar");
                int result = _tts.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = _tts.setLanguage(locale);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }

                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: Arabic");
                } else {
                    showSpeechMes(R.string.arb_arabic);
                    ArbGlobal.addMes("SpeechLang: Arabic");
                }

            } else if (_typeLang == SpeechLanguage.French) {
                int result = _tts.setLanguage(Locale.FRENCH);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = _tts.setLanguage(Locale.FRANCE);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }
                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: French");
                } else {
                    showSpeechMes(R.string.arb_french);
                    ArbGlobal.addMes("SpeechLang: French");
                }
            } else if (_typeLang == SpeechLanguage.German) {
                int result = _tts.setLanguage(Locale.GERMAN);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = _tts.setLanguage(Locale.GERMANY);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }
                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: German");
                } else {
                    showSpeechMes(R.string.arb_german);
                    ArbGlobal.addMes("SpeechLang: German");
                }
            } else if (_typeLang == SpeechLanguage.Italian) {
                int result = _tts.setLanguage(Locale.ITALIAN);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    result = _tts.setLanguage(Locale.ITALY);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }
                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: Italian");
                } else {
                    showSpeechMes(R.string.arb_italian);
                    ArbGlobal.addMes("SpeechLang: Italian");
                }
            } else if (_typeLang == SpeechLanguage.Spanish) {
                // If es-ES is refused, a second locale built from the codes spa and ESP is tried.
                Locale locale = new Locale("es", "ES");
                int result = _tts.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Locale locale2 = new Locale("spa", "ESP");
                    result = _tts.setLanguage(locale2);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }
                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: Spanish");
                } else {
                    showSpeechMes(R.string.arb_spanish);
                    ArbGlobal.addMes("SpeechLang: Spanish");
                }
            } else if (_typeLang == SpeechLanguage.Turkish) {
                Locale locale = new Locale("tr", "TR");
                int result = _tts.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Locale locale2 = new Locale("tr", "TR");
                    result = _tts.setLanguage(locale2);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }
                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: Turkish");
                } else {
                    showSpeechMes(R.string.arb_turkish);
                    ArbGlobal.addMes("SpeechLang: Turkish");
                }
            } else if (_typeLang == SpeechLanguage.Swedish) {
                Locale locale = new Locale("sv", "SE");
                int result = _tts.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Locale locale2 = new Locale("sw", "SW");
                    result = _tts.setLanguage(locale2);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isFindSpeech = false;
                    }
                }
                if (isFindSpeech == false) {
                    ArbGlobal.addMes("SpeechLang Not: Swedish");
                } else {
                    showSpeechMes(R.string.arb_swedish);
                    ArbGlobal.addMes("SpeechLang: Swedish");
                }
            } else {
                isFindSpeech = false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 017", e);
            isFindSpeech = false;
        }
        return isFindSpeech;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The engines are stopped and shut down before super.onDestroy so they are released with the
     * activity. A failure is logged, and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (tts1 != null) {
                tts1.stop();
                tts1.shutdown();
            }
            if (tts2 != null) {
                tts2.stop();
                tts2.shutdown();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 017", e);
        }
        super.onDestroy();
    }

    /**
     * Each call builds new engines for the languages not set to None. The flags change only when
     * the asynchronous onInit callback runs, so until then speakOut uses their previous values.
     * When a language is None, no engine is created and its flag is not touched.
     */
    public void reloadSpeechLanguage() {
        try {
            if (typeLang1 != SpeechLanguage.None) {
                tts1 = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // typeLang1 is checked again because it can be changed to None between
                        // creating the engine and this callback. A failed initialisation logs a
                        // line and leaves isFindSpeech1 as it was.
                        if (status == TextToSpeech.SUCCESS) {
                            if (typeLang1 != SpeechLanguage.None) {
                                isFindSpeech1 = loadSpeechLang(tts1, typeLang1);
                            }
                        } else {
                            ArbGlobal.addMes("Can't initialize TextToSpeech1");
                        }
                    }
                });
            }

            if (typeLang2 != SpeechLanguage.None) {
                tts2 = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            if (typeLang2 != SpeechLanguage.None) {
                                isFindSpeech2 = loadSpeechLang(tts2, typeLang2);
                            }
                        } else {
                            ArbGlobal.addMes("Can't initialize TextToSpeech2");
                        }
                    }
                });
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 017", e);
        }
    }
}
