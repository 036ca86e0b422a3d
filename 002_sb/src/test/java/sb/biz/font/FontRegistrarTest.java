package sb.biz.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.BaseFont;

/**
 * Font registration finds the system's fonts (here Debian's fonts-dejavu-core,
 * in a sub-folder of /usr/share/fonts), maps each family and style to its
 * file, keeps the map in fonts.map and gives the kerned font of a family.
 */
public class FontRegistrarTest {

    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** FontRegistrar registers when its class loads: in a JVM of its own, with its own data folder. */
    @Test
    public void dejaVuFilesAreMappedToFamilyAndStyleAndKeptInFontsMap() throws Exception {
        File dataDir = new File(folder.getRoot(), ".selnovik");
        assertTrue(dataDir.mkdir());
        File dump = new File(folder.getRoot(), "fonts.txt");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder jvm = new ProcessBuilder(java, "-Djava.awt.headless=true",
                "-Duser.home=" + folder.getRoot().getPath(), "-cp", System.getProperty("java.class.path"),
                RegisteredFonts.class.getName());
        jvm.redirectErrorStream(true);
        jvm.redirectOutput(dump);
        assertEquals(0, jvm.start().waitFor());

        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dataDir, "fonts.map")));
        Map<?, ?> kept;
        try {
            kept = (Map<?, ?>) in.readObject();
        } finally {
            in.close();
        }
        assertEquals(new File(DEJAVU + "DejaVuSans.ttf").getCanonicalPath(),
                kept.get(new FontToFileEntry("DejaVu Sans", Font.PLAIN)));
        assertEquals(new File(DEJAVU + "DejaVuSans-Bold.ttf").getCanonicalPath(),
                kept.get(new FontToFileEntry("DejaVu Sans", Font.BOLD)));
    }

    @Test
    public void kernedFontOfAFamilyAndStyle() {
        // a home without data folder, so that registering here keeps no fonts.map
        String home = System.getProperty("user.home");
        System.setProperty("user.home", folder.getRoot().getPath());
        BaseFont kerned;
        try {
            kerned = FontRegistrar.getKernedFontForFont("DejaVu Sans", Font.BOLD);
        } finally {
            System.setProperty("user.home", home);
        }
        assertEquals("DejaVuSans-Bold", kerned.getPostscriptFontName());
        assertTrue(kerned.getKerning('A', 'V') < 0);
    }

    /** Loads FontRegistrar, which registers the fonts, and lists them. */
    public static class RegisteredFonts {
        public static void main(String[] args) {
            FontRegistrar.dumpRegisteredFonts(System.out);
        }
    }
}
