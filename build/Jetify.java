/*
 * Rewrites the classes of a jar so their references to old support-library names point at the
 * AndroidX names, and writes every entry out as a loose file under the output folder. main builds
 * one prefix-based Remapper from MAP and reads the jar once. Class entries go through ASM's
 * ClassReader, ClassRemapper and ClassWriter; all other entries are copied byte for byte. The
 * arguments are the input jar, then the output folder.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build tool: unpacks a jar built against the old Android support library into a class folder,
 * pointing its references at the AndroidX classes that took their place (the app uses AndroidX).
 * Usage: java -cp asm.jar:asm-commons.jar build/Jetify.java in.jar out-dir
 */
public class Jetify {
    /**
     * Prefixes are tried in this order and the first match wins; the annotation entry ends in "/",
     * so it moves a whole package.
     */
    static final String[][] MAP = {
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) {
                    // The rest of the name is kept, so
                    // "android/support/v4/view/ViewPager$OnPageChangeListener" becomes
                    // "androidx/viewpager/widget/ViewPager$OnPageChangeListener".
                    if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // With flag 0, frames and stack sizes are written as they were read, which
                    // works because only names change and the code does not.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                Path out = Paths.get(args[1], e.getName());
                // Entries sit in nested package folders, so the parent folders are made first;
                // directory entries were skipped above for this reason.
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }
}
