/*
 * Stand-in for ML Kit's JapaneseTextRecognizerOptions (com.google.mlkit:text-recognition-japanese):
 * it selects Japanese, which TextRecognizer always reads.
 */
package com.google.mlkit.vision.text.japanese;

public class JapaneseTextRecognizerOptions {
    public static class Builder {
        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
        }
    }
}
