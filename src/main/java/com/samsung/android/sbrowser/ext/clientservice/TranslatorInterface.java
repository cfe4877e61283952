package com.samsung.android.sbrowser.ext.clientservice;

import java.util.ArrayList;

/**
 * Results go to the caller through broadcasts under the given id, not as return values.
 * getDownloadList is the only method that returns data directly.
 */
public interface TranslatorInterface {
    /**
     * Translate text.
     *
     * @param method_id : unique ID of the call; the result is sent back for this ID.
     * @param sourceLang : source language code
     * @param targetLang : target language code
     * @param sourceText : source text
     */
    void translate(String method_id, String sourceLang, String targetLang, String sourceText);

    /**
     * Report the list of supported languages.
     *
     * @param method_id @see #translate(String, String, String, String)
     */
    void getSupportAllLanguageList(String method_id);

    /**
     * Download languages.
     *
     * @param method_id @see #translate(String, String, String, String)
     * @param Language_code language codes
     */
    void downloadLanguage(String method_id, String Language_code);

    /**
     * Delete all downloaded languages.
     *
     * @param id @see #translate(String, String, String, String)
     */
    void deleteAllLanguageList(String id);

    /**
     * Delete some languages from the currently downloaded ones.
     *
     * @param id @see #translate(String, String, String, String)
     * @param languages languages to delete
     */
    void deleteLanguageList(String id, ArrayList<String> languages);

    /**
     * Get the list of languages to download.
     *
     * @return ArrayList object
     */
    ArrayList<String> getDownloadList();
}
