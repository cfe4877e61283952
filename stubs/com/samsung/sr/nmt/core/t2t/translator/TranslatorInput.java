// Stand-in for the on-device translation engine, which can't be had: see Translator.
package com.samsung.sr.nmt.core.t2t.translator;

public class TranslatorInput {
    String sourceLanguageCode;
    String targetLanguageCode;
    String sourceText;
    String id;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final TranslatorInput input = new TranslatorInput();

        public Builder sourceLanguageCode(String code) {
            input.sourceLanguageCode = code;
            return this;
        }

        public Builder targetLanguageCode(String code) {
            input.targetLanguageCode = code;
            return this;
        }

        public Builder sourceText(String text) {
            input.sourceText = text;
            return this;
        }

        public Builder id(String id) {
            input.id = id;
            return this;
        }

        public TranslatorInput build() {
            return input;
        }
    }
}
