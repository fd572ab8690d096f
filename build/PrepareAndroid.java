import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step run by Maven in generate-sources (Maven puts no AAR on a class path):
 * unpacks the AARs that maven-dependency-plugin copied to target/aar (the classes of main ones
 * into target/classes, of test-only ones into target/test-classes), links the app's resources
 * with theirs through Debian's aapt, which writes R for the app and for each library whose
 * classes use their own R, and tells Robolectric where the manifest and resources are.
 *
 * Arguments: project folder, target folder, framework-res.apk.
 */
public class PrepareAndroid {

    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];

        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path resRoot = target.resolve("aar-res");
        deleteTree(resRoot);

        File[] main = target.resolve("aar/main").toFile().listFiles();
        Arrays.sort(main);
        Set<String> mainNames = new HashSet<>();
        // The support library and android.arch come first: their resources win in aapt, and the
        // classes that also stand in androidx AARs are written over by the later androidx copy.
        List<File> ordered = new ArrayList<>();
        for (File aar : main) {
            mainNames.add(aar.getName());
            if (aar.getName().startsWith("com.android.support") || aar.getName().startsWith("android.arch")) {
                ordered.add(aar);
            }
        }
        for (File aar : main) {
            if (!ordered.contains(aar)) {
                ordered.add(aar);
            }
        }

        List<String> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res").toString());
        Set<String> rPackages = new TreeSet<>();
        for (File aar : ordered) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path res = resRoot.resolve(name);
            String pkg = unpack(aar, classes, res);
            if (Files.isDirectory(res.resolve("res"))) {
                resDirs.add(res.resolve("res").toString());
            }
            if (pkg != null && usesOwnR(aar, pkg)) {
                rPackages.add(pkg);
            }
        }
        for (File aar : target.resolve("aar/all").toFile().listFiles()) {
            if (!mainNames.contains(aar.getName())) {
                unpack(aar, testClasses, null);
            }
        }

        keepFirstAttrDefinitions(resDirs);

        Path generated = target.resolve("generated-sources/r");
        deleteTree(generated);
        Files.createDirectories(generated);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path resourcesApk = target.resolve("resources.ap_");
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", generated.toString(),
                "-F", resourcesApk.toString(), "--extra-packages", String.join(":", rPackages)));
        for (String dir : resDirs) {
            command.add("-S");
            command.add(dir);
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + resourcesApk + "\n"
                + "android_custom_package=com.dn.upnorth\n");
    }

    /** Writes the AAR's classes into classes and its res folder under res; returns its package. */
    static String unpack(File aar, Path classes, Path res) throws IOException {
        String pkg = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unzipClasses(new ByteArrayInputStream(zip.readAllBytes()), classes);
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    pkg = m.find() ? m.group(1) : null;
                } else if (res != null && name.startsWith("res/")) {
                    Path out = res.resolve(name);
                    Files.createDirectories(out.getParent());
                    Files.write(out, zip.readAllBytes());
                }
            }
        }
        return pkg;
    }

    static void unzipClasses(InputStream jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = classes.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, zip.readAllBytes());
            }
        }
    }

    /** Whether any class of the AAR names the R of its own package. */
    static boolean usesOwnR(File aar, String pkg) throws IOException {
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("classes.jar")) {
                    try (ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(zip.readAllBytes()))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (contains(jar.readAllBytes(), needle)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Both appcompats define the same attrs with enum or flag values, which aapt refuses as a pair.
     * The first definition of each attr stays; later ones lose their format and values inside a
     * declare-styleable and go where they stand alone.
     */
    static void keepFirstAttrDefinitions(List<String> resDirs) throws Exception {
        Set<String> defined = new HashSet<>();
        for (String dir : resDirs) {
            File[] folders = new File(dir).listFiles((d, n) -> n.startsWith("values"));
            if (folders == null) {
                continue;
            }
            Arrays.sort(folders);
            for (File folder : folders) {
                File[] files = folder.listFiles((d, n) -> n.endsWith(".xml"));
                Arrays.sort(files);
                for (File file : files) {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
                    boolean changed = false;
                    for (Element attr : elements(doc.getElementsByTagName("attr"))) {
                        String name = attr.getAttribute("name");
                        boolean definition = attr.hasAttribute("format") || attr.getFirstChild() != null;
                        if (name.startsWith("android:") || !definition) {
                            continue;
                        }
                        if (defined.add(name)) {
                            continue;
                        }
                        changed = true;
                        Node parent = attr.getParentNode();
                        if (parent.getNodeName().equals("declare-styleable")) {
                            attr.removeAttribute("format");
                            while (attr.getFirstChild() != null) {
                                attr.removeChild(attr.getFirstChild());
                            }
                        } else {
                            parent.removeChild(attr);
                        }
                    }
                    if (changed) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
                        Files.write(file.toPath(), out.toByteArray());
                    }
                }
            }
        }
    }

    static List<Element> elements(org.w3c.dom.NodeList list) {
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (var paths = Files.walk(dir)) {
                for (Path p : paths.sorted((a, b) -> b.compareTo(a)).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
