/*
 * Wraps a text-to-text translation engine built from external language packs. Each request is
 * answered by broadcasting a list of strings through the client service under the caller's id.
 * Most calls reach the engine through getTranslator, which builds it again if the constructor's
 * build left it null. Translation is asynchronous: runTranslation hands the input and a
 * main-looper handler to the engine, and that handler later broadcasts the target text for the
 * task's id. The instance also keeps the current source and target language, the target list for
 * that source, and a list of download codes that only this class edits.
 */
package com.samsung.android.sbrowser.ext.clientservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.common.collect.Lists;

import com.samsung.android.sbrowser.ext.ExClientService;
import com.samsung.sr.nmt.core.t2t.translator.LanguageDirectionState;
import com.samsung.sr.nmt.core.t2t.translator.Translator;
import com.samsung.sr.nmt.core.t2t.translator.TranslatorBuilder;
import com.samsung.sr.nmt.core.t2t.translator.TranslatorInput;
import com.samsung.sr.nmt.core.t2t.translator.pipeline.TranslationTask;
import com.samsung.sr.nmt.core.t2t.translator.utils.LanguageDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * T2TTranslator - Translation manager.
 * T2TTranslator : Store sourceLanguage and targetLanguage,
 * available language list and default downloaded languages.
 * Also it manages translation task.
 */
public class T2TTranslator implements TranslatorInterface {

    private static final String TAG = "T2TTranslator";

    private Context context = null;
    private ExClientService clientService = null;

    private Translator translator = null;
    private ArrayList<String> downloadList = new ArrayList<>(); // languages want to be downloaded

    /**
     * Targets for sourceLanguage. refreshLanguageState, refreshTranslator and setSourceLanguage
     * clear and refill this same object, and getTargetLanguageList broadcasts it directly.
     */
    private ArrayList<String> targetLanguageList =
            new ArrayList<>();
    /**
     * Defaults until a refresh replaces the source with the engine's first listed source. The
     * target changes only through translate, setSourceLanguage and setTargetLanguage.
     */
    private String sourceLanguage = "en";
    private String targetLanguage = "ko";
    /**
     * The last text written by the handler, replaced by each finished task.
     */
    private String translatedText;
    /**
     * Built on the main looper, so handleMessage runs on the main thread whichever thread the
     * engine posts from. Every message is treated as carrying a TranslationTask in obj.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // delivers the finished translation back to the caller of the task's id
            TranslationTask translationTask = (TranslationTask)msg.obj;

            T2TTranslator.this.translatedText = translationTask.getTargetText();
            ArrayList<String> params = new ArrayList<>();
            params.add(T2TTranslator.this.translatedText);
            clientService.broadcastResult(translationTask.getId(), params);

            super.handleMessage(msg);
        }
    };

    /**
     * The translator is built right away. A build failure is only logged, and the next call that
     * needs the translator builds it again through getTranslator.
     */
    public T2TTranslator(Context context, ExClientService clientService) {
        Log.d(TAG, "T2TTranslator");
        this.context = context;
        this.clientService = clientService;
        loadTranslator();
    }

    /**
     * Exceptions are caught here, so construction never throws. If the build fails, translator
     * stays null and getTranslator tries again later.
     */
    void loadTranslator() {
        Log.d(TAG, "loadTranslator");
        try {
            translator = TranslatorBuilder.buildWithExternalLanguagePack(context);
            refreshLanguageState();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds the translator when an earlier build failed. A failure of this build reaches the
     * caller instead of a NullPointerException.
     */
    private Translator getTranslator() {
        if (translator == null) {
            translator = TranslatorBuilder.buildWithExternalLanguagePack(context);
            // Refreshing right after a rebuild makes the stored source and target list match the
            // new engine. refreshLanguageState logs its own errors, so only a build failure
            // reaches the caller.
            refreshLanguageState();
        }
        return translator;
    }

    /**
     * Asks the engine to refresh, then adopts the first source language it reports. For example,
     * sources ["de", "en"] make the source "de" and replace the target list with the targets of
     * "de".
     */
    void refreshLanguageState() {
        Log.d(TAG, "refreshTranslator");
        try {
            translator.refresh();
            ArrayList<String> src = new ArrayList<>();
            src.addAll(translator.getSourceLanguageList());
            // An empty source list leaves the previous source and target list untouched.
            if (!src.isEmpty()) {
                sourceLanguage = src.get(0);
                targetLanguageList.clear();
                targetLanguageList.addAll(translator.getTargetLanguageList(sourceLanguage));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * requireNonNull makes a null language code fail inside the try, so the caller gets a Run-Fail
     * reply rather than an exception.
     */
    void runTranslation(String method_id, String sourceLanguage, String targetLanguage, String sourceText) {
        try {
            TranslatorInput translatorInput = TranslatorInput.builder()
                    .sourceLanguageCode(Objects.requireNonNull(sourceLanguage))
                    .targetLanguageCode(Objects.requireNonNull(targetLanguage))
                    .sourceText(sourceText)
                    .id(method_id)
                    .build();
            // Returns at once. The single reply for method_id comes later from the handler, which
            // uses the id set on the input.
            getTranslator().translate(translatorInput, handler);
        } catch (Exception e) {
            Log.e(TAG, e.toString());

            //... the exception is sent back as text in the params
            ArrayList<String> params = new ArrayList<>();
            // Failure replies have two entries, the marker and the exception text, while a success
            // reply has only the translated text.
            params.add("Run-Fail");
            params.add(e.toString());

            clientService.broadcastResult(method_id, params);
        }
    }

    @Override
    public void translate(String method_id, String sourceLanguageParam, String targetLanguageParam, String str) {
        ArrayList<String> params = new ArrayList<>();

        // A null language, or null or empty text, skips the engine. The reply is then the text
        // itself, which is null for null text.
        boolean valid = (sourceLanguageParam != null && targetLanguageParam != null && str != null && !str.isEmpty());
        if (valid) {
            // The requested source is never stored in this.sourceLanguage. Only the requested
            // target is stored.
            if (!this.sourceLanguage.equals(sourceLanguageParam)) {
                //... the requested source language is used as given
            } else {
                sourceLanguageParam = this.sourceLanguage;
            }

            if (!this.targetLanguage.equals(targetLanguageParam)) {
                this.targetLanguage = targetLanguageParam;
            } else {
                targetLanguageParam = this.targetLanguage;
            }

            // Equal languages echo the text. For example, ("en", "en", "hi") replies with ["hi"]
            // without calling the engine.
            if (!sourceLanguageParam.equals(targetLanguageParam)) {
                runTranslation(method_id, sourceLanguageParam, targetLanguageParam, str);
                // A null params means the handler will reply, so the echo below is skipped and
                // each call gets exactly one reply.
                params = null;
            }
        }
        //... otherwise the text is sent back unchanged
        if(params != null) {
            params.add(str);
            clientService.broadcastResult(method_id, params);
        }
    }

    /**
     * Collects the target language of every direction whose state is AVAILABLE. The source side is
     * ignored, so en→ko and ja→ko add "ko" once. Order follows the map's key iteration.
     */
    ArrayList<String> getAvailableLanguages() {
        ArrayList<String> availables = Lists.newArrayList();
        Map<LanguageDirection, LanguageDirectionState> states = getTranslator().getLanguageDirectionStateMap();
        for (LanguageDirection item : states.keySet()) {
            if (states.get(item) != null &&
                    Objects.equals(states.get(item), LanguageDirectionState.AVAILABLE)) {
                if (!availables.contains(item.getTgtLang())) {
                    availables.add(item.getTgtLang());
                }
            }
        }
        return availables;
    }

    @Override
    public void getSupportAllLanguageList(String id) {
        ArrayList<String> downloadables = getDownloadableLanguages();
        clientService.broadcastResult(id, downloadables);
    }

    /**
     * Same scan as getAvailableLanguages, keeping DOWNLOADABLE directions instead.
     */
    ArrayList<String> getDownloadableLanguages() {
        ArrayList<String> downloadables = Lists.newArrayList();
        Map<LanguageDirection, LanguageDirectionState> states = getTranslator().getLanguageDirectionStateMap();
        for (LanguageDirection item : states.keySet()) {
            if (states.get(item) != null &&
                    Objects.equals(states.get(item), LanguageDirectionState.DOWNLOADABLE)) {
                if (!downloadables.contains(item.getTgtLang())) {
                    downloadables.add(item.getTgtLang());
                }
            }
        }
        return downloadables;
    }

    @Override
    public void downloadLanguage(String id, String codes) {
        ArrayList<String> languages = new ArrayList<>();
        // Codes are split on commas without trimming, so "ko, ja" stores "ko" and " ja". The reply
        // holds only newly added codes: with ["ko"] stored, "ko,ja" replies ["ja"].
        for (String code : codes.split(",")) {
            if (!downloadList.contains(code)) {
                downloadList.add(code);
                languages.add(code);
            }
        }
        clientService.broadcastResult(id, languages);
    }

    @Override
    public void deleteAllLanguageList(String id) {
         // The copy is taken before the clear, so the reply lists the codes that were removed.
         ArrayList<String> languages = new ArrayList<>(downloadList);
        downloadList.clear();
        clientService.broadcastResult(id, languages);
    }

    @Override
    public void deleteLanguageList(String id, ArrayList<String> codes) {
        ArrayList<String> languages = new ArrayList<>();
        for (String code : codes) {
            // remove returns true only when the code was present. The list has no duplicates
            // because downloadLanguage checks before adding, so the reply names exactly the codes
            // that were dropped.
            if (downloadList.remove(code)) {
                languages.add(code);
            }
        }
        clientService.broadcastResult(id, languages);
    }

    @Override
    public ArrayList<String> getDownloadList() {
        // Returns the field itself, so changes a caller makes also change the list this class
        // checks and edits.
        return this.downloadList;
    }

    Boolean isDirectionAvailable(String sourceLang, String targetLang) {
        return getTranslator().isAvailableDirection(sourceLang, targetLang);
    }

    String getResourcePackName(String sourceLang, String targetLang) {
        return getTranslator().getResourcePackPackageName(sourceLang, targetLang);
    }


    public void getSourceLanguageList(String id) {
        List<String> languageList = getTranslator().getSourceLanguageList();
        ArrayList<String> languages = new ArrayList<>(languageList.size());
        languages.addAll(languageList);
        clientService.broadcastResult(id, languages);
    }

    public void getTargetLanguageList(String id) {
        // Broadcasts the field itself, filled by the last successful refresh or setSourceLanguage.
        ArrayList<String> languages = targetLanguageList;
        clientService.broadcastResult(id, languages);
    }

    public void getAvaliableLanguageList(String id) {
        ArrayList<String> languages = getAvailableLanguages();
        clientService.broadcastResult(id, languages);
    }


    public void isLanguageAvailable(String id, String sourceLang, String targetLang) {
        // The answer is sent as the strings "True" or "False".
        String isAvailable = isDirectionAvailable(sourceLang, targetLang) ? "True" : "False";
        ArrayList<String> params = new ArrayList<>();
        params.add(isAvailable);
        clientService.broadcastResult(id, params);
    }

    public void getResuourcePackageName(String id, String sourceLang, String targetLang) {
        ArrayList<String> params = new ArrayList<>();
        params.add(getResourcePackName(sourceLang, targetLang));
        clientService.broadcastResult(id, params);
    }

    public void clearTranslator(String id) {
        // An exception here propagates to the caller with no reply. "Success" is sent only after
        // clear returns.
        getTranslator().clear();
        ArrayList<String> params = new ArrayList<>();
        params.add("Success");
        clientService.broadcastResult(id, params);
    }

    public void identifyLanguage(String id, String sourceText) {
        ArrayList<String> params = new ArrayList<>();
        params.add(getTranslator().identifyLanguage(sourceText));
        clientService.broadcastResult(id, params);
    }

    /**
     * Repeats refreshLanguageState, but reports the outcome to the caller. Any failure, including
     * a failed rebuild, is caught and answered with Run-Fail.
     */
    public void refreshTranslator(String id) {
        try {
            getTranslator().refresh();
            ArrayList<String> src = new ArrayList<>();
            // Reading the field is fine here because getTranslator has just assigned it.
            src.addAll(translator.getSourceLanguageList());
            if (!src.isEmpty()) {
                sourceLanguage = src.get(0);
                targetLanguageList.clear();
                targetLanguageList.addAll(translator.getTargetLanguageList(sourceLanguage));
            }

            ArrayList<String> params = new ArrayList<>();
            params.add("Success");
            clientService.broadcastResult(id, params);
        } catch (Exception e) {
            Log.e(TAG, e.toString());

            //... the exception is sent back as text in the params
            ArrayList<String> params = new ArrayList<>();
            params.add("Run-Fail");
            params.add(e.toString());
            clientService.broadcastResult(id, params);
        }
    }

    /**
     * The targets are looked up before anything is assigned, so a failure leaves the source, the
     * target and the target list unchanged.
     */
    public void setSourceLanguage(String id, String language) {
        try {
            List<String> targets = getTranslator().getTargetLanguageList(language);
            // An empty target list makes get(0) throw before anything is assigned. The call is
            // then answered with Run-Fail.
            targetLanguage = targets.get(0);  //... here just setting to first available option
            sourceLanguage = language;

            //... source update changes the target options
            targetLanguageList.clear();
            targetLanguageList.addAll(targets);

            ArrayList<String> params = new ArrayList<>();
            params.add("Success");
            clientService.broadcastResult(id, params);
        } catch (Exception e ) {
            Log.e(TAG, e.toString());

            //... the exception is sent back as text in the params
            ArrayList<String> params = new ArrayList<>();
            params.add("Run-Fail");
            params.add(e.toString());
            clientService.broadcastResult(id, params);
        }
    }

    public void setTargetLanguage(String id, String language) {
        // Stored without checking targetLanguageList or the engine, and the reply is always
        // "Success".
        targetLanguage = language;

        ArrayList<String> params = new ArrayList<>();
        params.add("Success");
        clientService.broadcastResult(id, params);
    }
}
