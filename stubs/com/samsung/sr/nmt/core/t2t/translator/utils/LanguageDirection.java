// Stand-in for the on-device translation engine, which can't be had: see Translator.
package com.samsung.sr.nmt.core.t2t.translator.utils;

public class LanguageDirection {
    private final String srcLang;
    private final String tgtLang;

    public LanguageDirection(String srcLang, String tgtLang) {
        this.srcLang = srcLang;
        this.tgtLang = tgtLang;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getTgtLang() {
        return tgtLang;
    }
}
