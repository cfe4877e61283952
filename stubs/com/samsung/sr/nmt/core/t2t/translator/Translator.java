// Stand-in for the on-device translation engine, which can't be had. It translates nothing: a
// direction is AVAILABLE when its language pack, an Android package, is installed, and
// translate() hands back a marked stand-in text. identifyLanguage() uses language-detector.
package com.samsung.sr.nmt.core.t2t.translator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.samsung.sr.nmt.core.t2t.translator.pipeline.TranslationTask;
import com.samsung.sr.nmt.core.t2t.translator.utils.LanguageDirection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Translator {

    private static final String PACK_PREFIX = "com.samsung.sr.nmt.pack.";

    private static final LanguageDirection[] CATALOG = {
            new LanguageDirection("en", "ko"), new LanguageDirection("ko", "en"),
            new LanguageDirection("en", "ja"), new LanguageDirection("ja", "en")};

    private static LanguageDetector detector = null;

    private final Context context;
    private final Map<LanguageDirection, LanguageDirectionState> states = new LinkedHashMap<>();

    Translator(Context context) {
        this.context = context;
    }

    public void refresh() {
        states.clear();
        for (LanguageDirection direction : CATALOG) {
            String pack = getResourcePackPackageName(direction.getSrcLang(), direction.getTgtLang());
            states.put(direction, isInstalled(pack) ? LanguageDirectionState.AVAILABLE : LanguageDirectionState.DOWNLOADABLE);
        }
    }

    private boolean isInstalled(String pack) {
        try {
            context.getPackageManager().getPackageInfo(pack, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void clear() {
        states.clear();
    }

    public Map<LanguageDirection, LanguageDirectionState> getLanguageDirectionStateMap() {
        return states;
    }

    public String getResourcePackPackageName(String src, String tgt) {
        return PACK_PREFIX + src + "_" + tgt;
    }

    private List<String> available(Predicate<LanguageDirection> filter, Function<LanguageDirection, String> language) {
        return states.entrySet().stream()
                .filter(e -> e.getValue() == LanguageDirectionState.AVAILABLE && filter.test(e.getKey()))
                .map(e -> language.apply(e.getKey())).distinct().collect(Collectors.toList());
    }

    public List<String> getSourceLanguageList() {
        return available(d -> true, LanguageDirection::getSrcLang);
    }

    public List<String> getTargetLanguageList(String src) {
        return available(d -> d.getSrcLang().equals(src), LanguageDirection::getTgtLang);
    }

    public boolean isAvailableDirection(String src, String tgt) {
        return getTargetLanguageList(src).contains(tgt);
    }

    public void translate(TranslatorInput input, Handler handler) {
        if (!isAvailableDirection(input.sourceLanguageCode, input.targetLanguageCode)) {
            throw new IllegalStateException("direction not available: " + input.sourceLanguageCode + "-" + input.targetLanguageCode);
        }
        String text = "[stand-in " + input.targetLanguageCode + "] " + input.sourceText;
        handler.sendMessage(handler.obtainMessage(0, new TranslationTask(input.id, text)));
    }

    public String identifyLanguage(String text) {
        try {
            if (detector == null) {
                detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                        .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<DetectedLanguage> languages = detector.getProbabilities(CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
        return languages.isEmpty() ? "und" : languages.get(0).getLocale().getLanguage();
    }
}
