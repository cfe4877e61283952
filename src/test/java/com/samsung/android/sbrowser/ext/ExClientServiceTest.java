/*
 * Tests the service's translator end to end under Robolectric. Each test fake-installs
 * language-pack packages, binds the service and calls T2TTranslator methods, giving each call an
 * id. It then reads the broadcast params that were recorded under that id. The installed packages
 * decide which catalog directions the Translator stub reports as AVAILABLE, so the expected lists
 * follow the catalog order: en_ko, ko_en, en_ja, ja_en. Broadcasts arrive only when the main
 * looper is idled, which reply() does before every lookup.
 */
package com.samsung.android.sbrowser.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.sbrowser.ext.clientservice.T2TTranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExClientServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by call id, so a later broadcast with the same id replaces the earlier one.
     */
    private final Map<String, List<String>> replies = new HashMap<>();

    private void install(String... directions) {
        for (String direction : directions) {
            PackageInfo info = new PackageInfo();
            // This matches the name the stub's getResourcePackPackageName builds; "en_ko" becomes
            // com.samsung.sr.nmt.pack.en_ko.
            info.packageName = "com.samsung.sr.nmt.pack." + direction;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Packs are installed before the service is created; a pack installed later, as in
     * clearAndRefreshReloadThePacks, is expected to appear only after refreshTranslator.
     */
    private T2TTranslator bind(String... directions) {
        install(directions);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.put(intent.getStringExtra(ExClientService.EXTRA_ID),
                        intent.getStringArrayListExtra(ExClientService.EXTRA_PARAMS));
            }
        }, new IntentFilter(ExClientService.ACTION_RESULT), Context.RECEIVER_EXPORTED);
        ExClientService service = Robolectric.buildService(ExClientService.class).create().get();
        return ((ExClientService.LocalBinder) service.onBind(new Intent())).getTranslator();
    }

    /**
     * String.valueOf turns a missing reply into "null", so the assertion fails by comparing values
     * rather than with an exception.
     */
    private String reply(String id) {
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(replies.get(id));
    }

    @Test
    public void startLoadsInstalledPacksAndListsLanguages() {
        // With en_ko and ko_en installed, the stub marks those two AVAILABLE and leaves en_ja and
        // ja_en DOWNLOADABLE.
        T2TTranslator translator = bind("en_ko", "ko_en");
        translator.getTargetLanguageList("target");
        translator.getSourceLanguageList("source");
        translator.getAvaliableLanguageList("available");
        translator.getSupportAllLanguageList("downloadable");
        translator.isLanguageAvailable("yes", "ko", "en");
        translator.isLanguageAvailable("no", "en", "ja");
        translator.getResuourcePackageName("pack", "en", "ja");
        assertEquals("[ko]", reply("target"));
        // en comes before ko because en_ko comes before ko_en in the catalog.
        assertEquals("[en, ko]", reply("source"));
        assertEquals("[ko, en]", reply("available"));
        // ja and en are the languages of the two directions that have no pack installed.
        assertEquals("[ja, en]", reply("downloadable"));
        assertEquals("[True]", reply("yes"));
        assertEquals("[False]", reply("no"));
        // The pack name is expected even though en_ja is not installed.
        assertEquals("[com.samsung.sr.nmt.pack.en_ja]", reply("pack"));
    }

    @Test
    public void translateRepliesThroughMainLooperEchoesOrFails() {
        T2TTranslator translator = bind("en_ko");
        translator.translate("text", "en", "ko", "Good morning");
        // Nothing is recorded before the looper is idled, so the translation result is expected on
        // the main looper rather than during the call.
        assertNull(replies.get("text"));
        assertTrue(reply("text").contains("Good morning"));
        translator.translate("same", "en", "en", "Hi");
        translator.translate("empty", "en", "ko", "");
        translator.translate("missing", "en", "ja", "Hi");
        assertEquals("[Hi]", reply("same"));
        assertEquals("[]", reply("empty"));
        // en_ja has no pack, so the stub's translate throws; the failure is expected as "Run-Fail"
        // followed by more detail.
        assertTrue(reply("missing").startsWith("[Run-Fail, "));
    }

    @Test
    public void clearAndRefreshReloadThePacks() {
        // No packs are installed, and a refresh that finds none is still expected to report
        // Success.
        T2TTranslator translator = bind();
        translator.refreshTranslator("none");
        assertEquals("[Success]", reply("none"));
        install("ja_en");
        translator.refreshTranslator("refresh");
        translator.getTargetLanguageList("target");
        assertEquals("[Success]", reply("refresh"));
        // ja_en is then the only available direction, so en is the only target that can be listed.
        assertEquals("[en]", reply("target"));
        translator.clearTranslator("clear");
        translator.getSourceLanguageList("source");
        assertEquals("[Success]", reply("clear"));
        // After clearTranslator no direction is left in the stub's state map, so the source list
        // is empty.
        assertEquals("[]", reply("source"));
    }

    @Test
    public void setLanguagesChangesTargets() {
        T2TTranslator translator = bind("en_ko", "ko_en");
        translator.setSourceLanguage("source", "ko");
        translator.getTargetLanguageList("target");
        translator.setTargetLanguage("tgt", "ja");
        assertEquals("[Success]", reply("source"));
        // After the source is set to ko, only ko_en is available from it, giving [en].
        assertEquals("[en]", reply("target"));
        assertEquals("[Success]", reply("tgt"));
        // xx appears in no catalog direction and is expected to be reported as Run-Fail.
        translator.setSourceLanguage("none", "xx");
        assertTrue(reply("none").startsWith("[Run-Fail, "));
    }

    @Test
    public void identifyLanguageNamesTheLanguage() {
        bind().identifyLanguage("lang", "안녕하세요 반갑습니다");
        assertEquals("[ko]", reply("lang"));
    }

    @Test
    public void downloadListKeepsEachLanguageOnce() {
        T2TTranslator translator = bind();
        // "ko,ja" adds two languages, and "again" is expected to add nothing because ja is already
        // listed, so each language is held once.
        translator.downloadLanguage("add", "ko,ja");
        translator.downloadLanguage("again", "ja");
        assertEquals("[ko, ja]", String.valueOf(translator.getDownloadList()));
        // fr was never listed, so the "delete" reply is expected to name only ko, the language
        // actually removed.
        translator.deleteLanguageList("delete", new ArrayList<>(List.of("ko", "fr")));
        assertEquals("[ja]", String.valueOf(translator.getDownloadList()));
        translator.deleteAllLanguageList("all");
        assertEquals("[ko, ja]", reply("add"));
        assertEquals("[]", reply("again"));
        assertEquals("[ko]", reply("delete"));
        // deleteAllLanguageList is expected to reply with the languages it removed, [ja], and to
        // leave the list empty.
        assertEquals("[ja]", reply("all"));
        assertTrue(translator.getDownloadList().isEmpty());
    }
}
