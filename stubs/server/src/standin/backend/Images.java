/*
 * Stand-in for the car-sharing backend (the real one commands cars and is not rebuilt).
 * The pictures and pages it serves: PNG markers, model pictures and captchas drawn here (plain shapes,
 * digits in a 3x5 font), and plain HTML pages.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images {
    /** A reply that is not JSON. */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private Images() {
    }

    static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body style='font-family:sans-serif'><h1>" + title + "</h1>" + body + "</body></html>";
        return new Raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A filled circle in a ring of another colour. */
    static byte[] marker(int size, int fill, int ring) {
        int[] argb = new int[size * size];
        double r = size / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x + 0.5 - r, y + 0.5 - r);
                if (d <= r) argb[y * size + x] = 0xFF000000 | (d > r * 0.75 ? ring : fill);
            }
        }
        return png(size, size, argb);
    }

    static byte[] box(int width, int height, int rgb) {
        int[] argb = new int[width * height];
        java.util.Arrays.fill(argb, 0xFF000000 | rgb);
        return png(width, height, argb);
    }

    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

    /** The answer's digits, 6 px a dot, on a speckled ground. */
    static byte[] captcha(String answer, Random random) {
        int scale = 6;
        int width = answer.length() * 4 * scale + 2 * scale;
        int height = 7 * scale;
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) argb[i] = random.nextInt(6) == 0 ? 0xFFB0B0B0 : 0xFFFFFFFF;
        for (int n = 0; n < answer.length(); n++) {
            String glyph = DIGITS[answer.charAt(n) - '0'];
            for (int dot = 0; dot < 15; dot++) {
                if (glyph.charAt(dot) != '1') continue;
                int left = scale + (n * 4 + dot % 3) * scale;
                int top = scale + (dot / 3) * scale;
                for (int y = top; y < top + scale; y++) for (int x = left; x < left + scale; x++) argb[y * width + x] = 0xFF263238;
            }
        }
        return png(width, height, argb);
    }

    static byte[] png(int width, int height, int[] argb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        int c = argb[y * width + x];
                        z.write(c >> 16 & 0xFF);
                        z.write(c >> 8 & 0xFF);
                        z.write(c & 0xFF);
                        z.write(c >>> 24);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 6, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xFF);
        out.write(v >>> 8 & 0xFF);
        out.write(v & 0xFF);
    }
}
