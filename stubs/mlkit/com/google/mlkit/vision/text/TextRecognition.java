/*
 * Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition-japanese): hands out
 * the Tesseract-backed TextRecognizer.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;

public class TextRecognition {
    public static TextRecognizer getClient(JapaneseTextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
