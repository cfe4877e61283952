// Stand-in for the on-device translation engine, which can't be had: see Translator.
package com.samsung.sr.nmt.core.t2t.translator;

import android.content.Context;

public class TranslatorBuilder {
    public static Translator buildWithExternalLanguagePack(Context context) {
        return new Translator(context);
    }
}
