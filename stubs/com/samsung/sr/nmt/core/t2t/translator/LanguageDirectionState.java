// Stand-in for the on-device translation engine, which can't be had: see Translator.
package com.samsung.sr.nmt.core.t2t.translator;

public enum LanguageDirectionState {
    AVAILABLE, DOWNLOADABLE
}
