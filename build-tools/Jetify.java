/*
 * Rewrites a jar so that references to the old support-library packages point at their androidx
 * replacements. main builds a prefix-based Remapper from MAP, then copies the input jar (args[0])
 * entry by entry to the output jar (args[1]). Class files pass through ASM's ClassRemapper on the
 * way; every other entry is copied byte for byte.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step (what Android's jetifier does): MaterialDateTimePicker 3.x, the line whose API the app calls, was
 * built against the old support library, which the app replaces by androidx. Rewrites its class references.
 * Usage: java -cp asm.jar:asm-commons.jar Jetify.java in.jar out.jar
 */
public class Jetify {
    /**
     * Pairs of old and new internal-name prefixes, with slashes rather than dots. map checks them
     * in order and uses the first one that matches, so "android/support/v4/util/ArrayMap" becomes
     * "androidx/collection/ArrayMap".
     */
    static final String[][] MAP = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/util/", "androidx/collection/"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/ExploreByTouchHelper", "androidx/customview/widget/ExploreByTouchHelper"},
            {"android/support/v7/widget/", "androidx/recyclerview/widget/"}};

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] pair : MAP) {
                    if (name.startsWith(pair[0])) {
                        // The part after the prefix is kept, so a nested class such as
                        // "ExploreByTouchHelper$1" maps to the androidx class with the same
                        // suffix.
                        return pair[1] + name.substring(pair[0].length());
                    }
                }
                // Names that match no prefix, including other android/support packages, pass
                // through unchanged.
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // ZipInputStream signals end of data at the end of the current entry, so this
                // reads exactly one entry.
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 make the writer recompute neither max stack nor frames; the ones
                    // read are written back with only their type names changed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh ZipEntry carries only the name, so size and CRC are taken from the bytes
                // written, which differ once a class has been rewritten.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
