/*
 * Stand-in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition-japanese), which no
 * registry here serves and which runs only on a device. It reads the image with Debian's
 * Tesseract (packages tesseract-ocr and tesseract-ocr-jpn, languages jpn+eng) off the main
 * thread, as ML Kit does, so the Task's listeners run later on the main thread.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class TextRecognizer {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public Task<Text> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return Tasks.call(EXECUTOR, () -> {
            BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            png.setRGB(0, 0, width, height, pixels, 0, width);
            File file = File.createTempFile("ocr", ".png");
            try {
                ImageIO.write(png, "png", file);
                Process tesseract = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "jpn+eng")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (tesseract.waitFor() != 0) {
                    throw new IOException("tesseract exited with " + tesseract.exitValue());
                }
                return new Text(text.trim());
            } finally {
                file.delete();
            }
        });
    }

    /** Nothing to release: each image is read by its own Tesseract process. */
    public void close() {
    }
}
