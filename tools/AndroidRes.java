/*
 * AAR + resource step of a plain-Maven Android build (no Gradle, no Android SDK).
 * Run with the JDK's source launcher (no compile step), e.g. from exec-maven-plugin:
 *
 *   java tools/AndroidRes.java res --aars LIST --work DIR --classes DIR \
 *        --manifest AndroidManifest.xml --out-manifest FILE --res DIR --assets DIR --gen DIR --apk FILE \
 *        --framework framework-res.apk [--aapt aapt] [--merge-manifests true] \
 *        [--jetifier jetifier-core.jar] [--r-mode compact|aapt]
 *   java tools/AndroidRes.java classes --aars LIST --work DIR --classes DIR
 *
 * LIST is the file written by `dependency:build-classpath -DincludeTypes=aar` (AAR paths joined
 * with the path separator, in Maven's dependency order: dependents before their dependencies).
 *
 * res:     unzips each AAR into WORK/NNN-name/, copies classes.jar + libs/*.jar contents into
 *          CLASSES (so javac and surefire see them), patches AAR resource XML that aapt v1 rejects
 *          (aapt2-only syntax), writes the manifest to package (--out-manifest: the app manifest,
 *          plus library components with --merge-manifests true), then runs aapt (v1) once over the
 *          app res (highest priority) and every AAR res dir (--auto-add-overlay). Outputs: R.java of
 *          the app package (aapt -J), the resources apk (aapt -F) that Robolectric loads in binary
 *          resources mode, and R.java for every library package with the same final ids:
 *          --r-mode compact (default) writes them from aapt's R.txt, each with only the symbols
 *          of that AAR's own R.txt (like AGP; AARs with an empty R.txt get none);
 *          --r-mode aapt uses aapt --extra-packages instead (every symbol in every package: ~30x
 *          more source for javac).
 * classes: only the class extraction (test-scoped AARs such as androidx.test:monitor).
 *
 * --jetifier: like AGP's android.enableJetifier. AARs built against the old support library
 *          (android.support.*, e.g. SmartRefreshLayout 2.x) get their class files, layouts and
 *          manifest rewritten to AndroidX names, using the type map of Jetifier's
 *          default.generated.config read from the given jetifier-core jar. AndroidX AARs are skipped.
 */

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AndroidRes {
    private static final String ANDROID_NS = "android:";

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || !(args[0].equals("res") || args[0].equals("classes"))) {
            die("usage: AndroidRes res|classes --aars LIST --work DIR --classes DIR [...]");
        }
        String mode = args[0];
        Map<String, String> opt = new HashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--")) die("bad option " + args[i]);
            opt.put(args[i].substring(2), args[i + 1]);
        }
        Path work = Paths.get(req(opt, "work"));
        Path classes = Paths.get(req(opt, "classes"));
        List<Path> aars = readAarList(Paths.get(req(opt, "aars")));

        deleteTree(work);
        Files.createDirectories(work);
        Files.createDirectories(classes);
        if (opt.containsKey("jetifier")) jetifierMap = loadJetifierMap(Paths.get(opt.get("jetifier")));

        List<Path> libRes = new ArrayList<>();
        List<Path> libAssets = new ArrayList<>();
        List<Path> libManifests = new ArrayList<>();
        Set<String> libPackages = new LinkedHashSet<>();
        // package -> symbols ("type/name") its classes may use, from the AAR's R.txt; null = all
        Map<String, Set<String>> libSymbols = new HashMap<>();
        int n = 0;
        int patched = 0;
        for (Path aar : aars) {
            n++;
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = work.resolve(String.format("%03d-%s", n, name));
            unzip(aar, dir);
            Path aarManifest = dir.resolve("AndroidManifest.xml");
            String aarPackage = Files.isRegularFile(aarManifest)
                    ? parse(aarManifest).getDocumentElement().getAttribute("package") : "";
            // like AGP: never jetify AndroidX / Material themselves
            boolean jetify = jetifierMap != null && !aarPackage.startsWith("androidx.")
                    && !aarPackage.startsWith("com.google.android.material");
            int before = jetifiedClasses;
            Path classesJar = dir.resolve("classes.jar");
            if (Files.isRegularFile(classesJar)) extractJar(classesJar, classes, jetify);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path jar : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".jar")).sorted()::iterator) {
                        extractJar(jar, classes, jetify);
                    }
                }
            }
            if (jetify) {
                int xml = jetifyXml(dir);
                if (jetifiedClasses > before || xml > 0) {
                    System.out.println("AndroidRes: jetified " + (jetifiedClasses - before) + " class(es), "
                            + xml + " xml file(s) of " + name);
                }
            }
            if (!mode.equals("res")) continue;
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && !isEmptyDir(res)) {
                patched += patchValues(res);
                libRes.add(res);
            }
            Path assets = dir.resolve("assets");
            if (Files.isDirectory(assets) && !isEmptyDir(assets)) libAssets.add(assets);
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.isRegularFile(manifest)) {
                libManifests.add(manifest);
                String pkg = parse(manifest).getDocumentElement().getAttribute("package");
                if (!pkg.isEmpty()) {
                    libPackages.add(pkg);
                    Path rtxt = dir.resolve("R.txt");
                    if (!Files.isRegularFile(rtxt)) {
                        libSymbols.put(pkg, null); // unknown: give it every symbol
                    } else if (!libSymbols.containsKey(pkg) || libSymbols.get(pkg) != null) {
                        Set<String> syms = libSymbols.computeIfAbsent(pkg, k -> new HashSet<>());
                        for (String line : Files.readAllLines(rtxt)) {
                            String[] f = line.trim().split("\\s+");
                            if (f.length >= 3) syms.add(f[1] + "/" + f[2]);
                        }
                    }
                }
            }
        }
        if (mode.equals("classes")) {
            System.out.println("AndroidRes: extracted classes of " + n + " AAR(s) into " + classes);
            return;
        }

        String aapt = opt.getOrDefault("aapt", "aapt");
        Path framework = Paths.get(req(opt, "framework"));
        if (!Files.isRegularFile(framework)) {
            die(framework + " is missing: apt-get install -y aapt android-framework-res");
        }
        Path appManifest = Paths.get(req(opt, "manifest"));
        Path appRes = Paths.get(req(opt, "res"));
        Path appAssets = Paths.get(req(opt, "assets"));
        Path gen = Paths.get(req(opt, "gen"));
        Path apk = Paths.get(req(opt, "apk"));
        String appPackage = parse(appManifest).getDocumentElement().getAttribute("package");
        libPackages.remove(appPackage);
        libSymbols.remove(appPackage);

        // the manifest aapt packages and Robolectric reads (android_merged_manifest)
        Path manifestForAapt = Paths.get(req(opt, "out-manifest"));
        Files.createDirectories(manifestForAapt.toAbsolutePath().getParent());
        if (Boolean.parseBoolean(opt.getOrDefault("merge-manifests", "false"))) {
            mergeManifests(appManifest, libManifests, appPackage, manifestForAapt);
        } else {
            Files.copy(appManifest, manifestForAapt, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }

        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.toAbsolutePath().getParent());
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifestForAapt.toString(), "-I", framework.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        for (Path a : libAssets) { cmd.add("-A"); cmd.add(a.toString()); }
        cmd.add("-J"); cmd.add(gen.toString());
        // compact (default): library R classes are written below from aapt's R.txt, holding only
        // the symbols in each AAR's own R.txt (as AGP does); aapt: aapt writes a full R per package
        boolean compactR = !"aapt".equals(opt.getOrDefault("r-mode", "compact"));
        Path symbols = work.resolve("symbols");
        if (compactR) {
            Files.createDirectories(symbols);
            cmd.add("--output-text-symbols"); cmd.add(symbols.toString());
        } else if (!libPackages.isEmpty()) {
            cmd.add("--extra-packages"); cmd.add(String.join(":", libPackages));
        }
        cmd.add("-F"); cmd.add(apk.toString());
        System.out.println("AndroidRes: " + String.join(" ", cmd));
        Process p;
        try {
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            die("cannot run '" + aapt + "' (" + e.getMessage() + "): apt-get install -y aapt android-framework-res");
            return;
        }
        int rc = p.waitFor();
        if (rc != 0) die("aapt failed with exit code " + rc);
        int rCount = libPackages.size();
        if (compactR) rCount = writeLibraryR(symbols.resolve("R.txt"), libSymbols, gen);
        System.out.println("AndroidRes: " + n + " AAR(s), " + libRes.size() + " res dir(s) (" + patched
                + " resource file(s) patched for aapt v1), R.java for " + appPackage + " + "
                + rCount + " library package(s), apk " + apk);
    }

    // ---------------------------------------------------------------- library R classes

    /**
     * Writes R.java for each library package with the final ids from aapt's R.txt, restricted to
     * the symbols listed in that library's own R.txt (empty R.txt: no R class at all).
     */
    private static int writeLibraryR(Path finalRtxt, Map<String, Set<String>> libSymbols, Path gen)
            throws IOException {
        // type -> (name -> "int 0x7f..." | "int[] { ... }"), in aapt's order
        Map<String, Map<String, String[]>> table = new java.util.TreeMap<>();
        for (String line : Files.readAllLines(finalRtxt)) {
            String[] f = line.trim().split("\\s+", 4);
            if (f.length < 4) continue;
            table.computeIfAbsent(f[1], k -> new java.util.LinkedHashMap<>()).put(f[2], new String[] {f[0], f[3]});
        }
        int written = 0;
        int missing = 0;
        for (Map.Entry<String, Set<String>> lib : new java.util.TreeMap<>(libSymbols).entrySet()) {
            Set<String> want = lib.getValue();
            if (want != null && want.isEmpty()) continue;
            StringBuilder sb = new StringBuilder();
            sb.append("/* Generated by tools/AndroidRes.java from aapt's R.txt. Do not edit. */\n");
            sb.append("package ").append(lib.getKey()).append(";\n\n");
            sb.append("public final class R {\n    private R() {}\n");
            for (Map.Entry<String, Map<String, String[]>> type : table.entrySet()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String[]> sym : type.getValue().entrySet()) {
                    if (want != null && !want.contains(type.getKey() + "/" + sym.getKey())) continue;
                    String javaType = sym.getValue()[0];
                    String value = sym.getValue()[1];
                    body.append("        public static final ").append(javaType).append(' ')
                            .append(sym.getKey()).append(" = ").append(value).append(";\n");
                }
                if (body.length() == 0) continue;
                sb.append("    public static final class ").append(type.getKey()).append(" {\n")
                        .append("        private ").append(type.getKey()).append("() {}\n")
                        .append(body).append("    }\n");
            }
            sb.append("}\n");
            if (want != null) {
                for (String w : want) {
                    String[] tn = w.split("/", 2);
                    Map<String, String[]> t = table.get(tn[0]);
                    if (t == null || !t.containsKey(tn[1])) missing++;
                }
            }
            Path out = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
            written++;
        }
        if (missing > 0) {
            System.out.println("AndroidRes: " + missing + " library R.txt symbol(s) have no final resource"
                    + " (dropped attrs etc.); their R fields are left out");
        }
        return written;
    }

    // ---------------------------------------------------------------- AAR list / zip handling

    private static List<Path> readAarList(Path list) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isRegularFile(list)) return out;
        String s = Files.readString(list).trim();
        if (s.isEmpty()) return out;
        for (String part : s.split(File.pathSeparator)) {
            if (!part.isBlank() && part.endsWith(".aar")) out.add(Paths.get(part.trim()));
        }
        return out;
    }

    private static void unzip(Path zip, Path dest) throws IOException {
        Files.createDirectories(dest);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = safeResolve(dest, e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Copies a jar's entries into a class directory; META-INF/services files are appended. */
    private static void extractJar(Path jar, Path dest, boolean jetify) throws IOException {
        try (ZipFile zf = new ZipFile(jar.toFile())) {
            for (java.util.Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                String name = e.getName();
                if (e.isDirectory()) continue;
                String upper = name.toUpperCase();
                if (name.equals("module-info.class") || name.startsWith("META-INF/versions/")
                        || upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF")
                        || upper.endsWith(".RSA") || upper.endsWith(".DSA")) {
                    continue;
                }
                Path out = safeResolve(dest, name);
                Files.createDirectories(out.getParent());
                try (InputStream in = zf.getInputStream(e)) {
                    if (name.startsWith("META-INF/services/") && Files.exists(out)) {
                        byte[] add = in.readAllBytes();
                        try (OutputStream os = Files.newOutputStream(out, StandardOpenOption.APPEND)) {
                            os.write('\n');
                            os.write(add);
                        }
                    } else if (jetify && name.endsWith(".class")) {
                        byte[] b = in.readAllBytes();
                        byte[] r = jetifyClass(b);
                        if (r != b) jetifiedClasses++;
                        Files.write(out, r);
                    } else {
                        Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- jetifier (support -> androidx)

    private static Map<String, String> jetifierMap;
    private static int jetifiedClasses;
    private static final Pattern SLASHED = Pattern.compile("android/(?:support|arch)/[A-Za-z0-9_/$]+");
    private static final Pattern DOTTED = Pattern.compile("android\\.(?:support|arch)\\.[A-Za-z0-9_.$]+");

    /** Reads the "map" -> "types" table of Jetifier's default.generated.config. */
    private static Map<String, String> loadJetifierMap(Path jetifierCoreJar) throws IOException {
        String cfg;
        try (ZipFile zf = new ZipFile(jetifierCoreJar.toFile())) {
            ZipEntry e = zf.getEntry("default.generated.config");
            if (e == null) throw new IOException("no default.generated.config in " + jetifierCoreJar);
            try (InputStream in = zf.getInputStream(e)) {
                cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        int map = cfg.indexOf("\"map\"");
        int types = cfg.indexOf("\"types\"", map);
        int start = cfg.indexOf('{', types);
        int end = cfg.indexOf('}', start);
        Map<String, String> out = new HashMap<>();
        Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([^\"]+)\"").matcher(cfg.substring(start, end));
        while (m.find()) out.put(m.group(1), m.group(2));
        if (out.isEmpty()) throw new IOException("empty jetifier type map in " + jetifierCoreJar);
        return out;
    }

    /** Maps one slashed type name (possibly an inner class) to AndroidX, or returns it unchanged. */
    private static String mapType(String t) {
        String direct = jetifierMap.get(t);
        if (direct != null) return direct;
        int dollar = t.indexOf('$');
        if (dollar > 0) {
            String outer = jetifierMap.get(t.substring(0, dollar));
            if (outer != null) return outer + t.substring(dollar);
        }
        return t;
    }

    private static String jetifyString(String s) {
        if (!s.contains("android/support/") && !s.contains("android/arch/")
                && !s.contains("android.support.") && !s.contains("android.arch.")) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        Matcher m = SLASHED.matcher(s);
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(mapType(m.group())));
        m.appendTail(sb);
        String r = sb.toString();
        sb.setLength(0);
        m = DOTTED.matcher(r);
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(mapType(m.group().replace('.', '/')).replace('/', '.')));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Rewrites CONSTANT_Utf8 entries of a class file (names, descriptors, signatures, strings). */
    private static byte[] jetifyClass(byte[] b) throws IOException {
        String probe = new String(b, StandardCharsets.ISO_8859_1);
        if (!probe.contains("android/support/") && !probe.contains("android/arch/")
                && !probe.contains("android.support.") && !probe.contains("android.arch.")) {
            return b;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());            // magic
        out.writeShort(in.readUnsignedShort()); // minor
        out.writeShort(in.readUnsignedShort()); // major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    String v = in.readUTF();
                    String r = jetifyString(v);
                    if (!r.equals(v)) changed = true;
                    out.writeUTF(r);
                    break;
                }
                case 3: case 4: out.writeInt(in.readInt()); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        if (!changed) return b;
        in.transferTo(out);
        out.flush();
        return bos.toByteArray();
    }

    /** Rewrites android.support.* class names in an AAR's manifest and res XML (layouts etc.). */
    private static int jetifyXml(Path aarDir) throws IOException {
        List<Path> xml = new ArrayList<>();
        Path manifest = aarDir.resolve("AndroidManifest.xml");
        if (Files.isRegularFile(manifest)) xml.add(manifest);
        Path res = aarDir.resolve("res");
        if (Files.isDirectory(res)) {
            try (Stream<Path> s = Files.walk(res)) {
                s.filter(f -> f.toString().endsWith(".xml")).forEach(xml::add);
            }
        }
        int changed = 0;
        for (Path f : xml) {
            String t = Files.readString(f, StandardCharsets.UTF_8);
            String r = jetifyString(t);
            if (!r.equals(t)) {
                Files.writeString(f, r, StandardCharsets.UTF_8);
                changed++;
            }
        }
        return changed;
    }

    private static Path safeResolve(Path dest, String name) throws IOException {
        Path out = dest.resolve(name).normalize();
        if (!out.startsWith(dest.normalize())) throw new IOException("bad zip entry " + name);
        return out;
    }

    // ---------------------------------------------------------------- aapt v1 compatibility

    /**
     * Rewrites AAR resource XML written for aapt2 into what aapt v1 accepts:
     * <id name="x"/> becomes <item type="id" name="x"/>; a format on android:* attrs inside
     * declare-styleable is dropped (aapt v1 reads it as a redefinition of a framework attr);
     * repeated attrs in one declare-styleable are dropped; aapt2-only tags are removed;
     * in other XML (layouts...) forward id references "@id/x" become "@+id/x".
     */
    private static int patchValues(Path res) throws Exception {
        int count = 0;
        List<Path> files = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path d : (Iterable<Path>) dirs.filter(Files::isDirectory)
                    .filter(d -> d.getFileName().toString().startsWith("values"))::iterator) {
                try (Stream<Path> s = Files.list(d)) {
                    s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add);
                }
            }
        }
        for (Path f : files) {
            Document doc = parse(f);
            Element root = doc.getDocumentElement();
            boolean changed = false;
            List<Element> children = elements(root);
            for (Element e : children) {
                String tag = e.getTagName();
                switch (tag) {
                    case "id": {
                        Element item = doc.createElement("item");
                        item.setAttribute("type", "id");
                        item.setAttribute("name", e.getAttribute("name"));
                        item.setTextContent(e.getTextContent());
                        root.replaceChild(item, e);
                        changed = true;
                        break;
                    }
                    case "declare-styleable": {
                        Set<String> seen = new HashSet<>();
                        for (Element attr : elements(e)) {
                            if (!attr.getTagName().equals("attr")) continue;
                            String name = attr.getAttribute("name");
                            if (!seen.add(name)) {
                                e.removeChild(attr);
                                changed = true;
                            } else if (name.startsWith(ANDROID_NS) && attr.hasAttribute("format")) {
                                attr.removeAttribute("format");
                                changed = true;
                            }
                        }
                        break;
                    }
                    case "macro":
                    case "overlayable":
                    case "staging-public-group":
                    case "staging-public-group-final":
                        System.out.println("AndroidRes: dropping aapt2-only <" + tag + "> in " + f);
                        root.removeChild(e);
                        changed = true;
                        break;
                    default:
                        break;
                }
            }
            if (changed) {
                write(doc, f);
                count++;
            }
        }
        // aapt v1 rejects a reference to an id declared later in the same file (aapt2 allows it):
        // turn "@id/x" into "@+id/x" in the AAR's layouts, menus, xml etc.
        List<Path> other = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path d : (Iterable<Path>) dirs.filter(Files::isDirectory)
                    .filter(d -> !d.getFileName().toString().startsWith("values"))::iterator) {
                try (Stream<Path> s = Files.list(d)) {
                    s.filter(f -> f.toString().endsWith(".xml")).forEach(other::add);
                }
            }
        }
        for (Path f : other) {
            String t = Files.readString(f, StandardCharsets.UTF_8);
            String r = t.replace("=\"@id/", "=\"@+id/");
            if (!r.equals(t)) {
                Files.writeString(f, r, StandardCharsets.UTF_8);
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- optional manifest merge

    /**
     * Minimal merge: library uses-permission and application components (activity, service,
     * receiver, provider, meta-data) are appended to the app manifest unless one with the same
     * android:name is already there; ${applicationId} becomes the app package; tools:* dropped.
     */
    private static void mergeManifests(Path app, List<Path> libs, String pkg, Path out) throws Exception {
        Document doc = parse(app);
        Element root = doc.getDocumentElement();
        Element application = first(root, "application");
        if (application == null) {
            application = doc.createElement("application");
            root.appendChild(application);
        }
        Set<String> have = new HashSet<>();
        for (Element e : elements(root)) have.add(e.getTagName() + "|" + e.getAttribute("android:name"));
        for (Element e : elements(application)) have.add(e.getTagName() + "|" + e.getAttribute("android:name"));
        for (Path lib : libs) {
            Element libRoot = parse(lib).getDocumentElement();
            for (Element e : elements(libRoot)) {
                if ((e.getTagName().equals("uses-permission") || e.getTagName().equals("permission"))
                        && have.add(e.getTagName() + "|" + e.getAttribute("android:name"))) {
                    root.insertBefore(importClean(doc, e, pkg), application);
                }
            }
            Element libApp = first(libRoot, "application");
            if (libApp == null) continue;
            for (Element e : elements(libApp)) {
                String name = e.getAttribute("android:name");
                if (name.startsWith(".") && !e.getTagName().equals("meta-data")) {
                    name = libRoot.getAttribute("package") + name;
                }
                String key = e.getTagName() + "|" + name;
                if (have.add(key)) {
                    Element copy = (Element) importClean(doc, e, pkg);
                    if (!name.equals(e.getAttribute("android:name"))) copy.setAttribute("android:name", name);
                    application.appendChild(copy);
                }
            }
        }
        write(doc, out);
    }

    private static Node importClean(Document doc, Element e, String pkg) {
        Element copy = (Element) doc.importNode(e, true);
        cleanTree(copy, pkg);
        return copy;
    }

    private static void cleanTree(Element e, String pkg) {
        for (int i = e.getAttributes().getLength() - 1; i >= 0; i--) {
            Node a = e.getAttributes().item(i);
            if (a.getNodeName().startsWith("tools:")) {
                e.removeAttribute(a.getNodeName());
            } else {
                a.setNodeValue(a.getNodeValue().replace("${applicationId}", pkg));
            }
        }
        for (Element c : elements(e)) cleanTree(c, pkg);
    }

    // ---------------------------------------------------------------- XML / file helpers

    private static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(false);
        dbf.setExpandEntityReferences(false);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    private static void write(Document doc, Path f) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
        try (OutputStream os = Files.newOutputStream(f)) {
            t.transform(new DOMSource(doc), new StreamResult(os));
        }
    }

    private static List<Element> elements(Element parent) {
        List<Element> out = new ArrayList<>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) out.add((Element) nl.item(i));
        }
        return out;
    }

    private static Element first(Element parent, String tag) {
        for (Element e : elements(parent)) if (e.getTagName().equals(tag)) return e;
        return null;
    }

    private static boolean isEmptyDir(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) {
            return s.findAny().isEmpty();
        }
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }

    private static String req(Map<String, String> opt, String key) {
        String v = opt.get(key);
        if (v == null) die("missing --" + key);
        return v;
    }

    private static void die(String msg) {
        System.err.println("AndroidRes: " + msg);
        System.exit(1);
    }
}
