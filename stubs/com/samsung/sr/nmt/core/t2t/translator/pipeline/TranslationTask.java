// Stand-in for the on-device translation engine, which can't be had: see Translator.
package com.samsung.sr.nmt.core.t2t.translator.pipeline;

public class TranslationTask {
    private final String id;
    private final String targetText;

    public TranslationTask(String id, String targetText) {
        this.id = id;
        this.targetText = targetText;
    }

    public String getId() {
        return id;
    }

    public String getTargetText() {
        return targetText;
    }
}
