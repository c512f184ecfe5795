/*
 * Unpacks each AAR in AAR_DIR in sorted path order, so the ids handed out come out the same on
 * every run. Each AAR first has its classes.jar extracted, then an R class generated if it has a
 * non-empty R.txt. The static maps ids, types and counts are never reset between AARs. A type and
 * name met in a later AAR therefore reuses the id given earlier, and every generated R agrees on
 * it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by Maven: java build/UnpackAars.java AAR_DIR CLASSES_DIR R_SOURCES_DIR.
 * Unpacks classes.jar of every AAR in AAR_DIR into CLASSES_DIR, and writes an R class for each AAR
 * that has an R.txt, in the package of its manifest. R.txt gives 0x0 for every id; each resource
 * type and name gets one application id (0x7f......) across all the AARs instead, so that no two
 * names share a key. Styleable indexes stay as given.
 */
public class UnpackAars {
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * Maps "type/name" to its assigned id; it holds entries from every AAR processed so far.
     */
    private static final Map<String, Integer> ids = new HashMap<>();
    /**
     * Type number per resource type, counted from 1 in the order each type is first met.
     */
    private static final Map<String, Integer> types = new HashMap<>();
    /**
     * Per type, how many names have been numbered so far; the next name in that type gets this
     * count plus one.
     */
    private static final Map<String, Integer> counts = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[1]);
        try (Stream<Path> aars = Files.list(Path.of(args[0]))) {
            // Sorting fixes the order of id assignment, which a plain directory listing does not.
            for (Path aar : aars.sorted().toList()) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    ZipEntry jar = zip.getEntry("classes.jar");
                    if (jar != null) {
                        // The nested jar is read as a stream straight from the AAR, without
                        // writing it out first.
                        unzip(zip.getInputStream(jar), classes);
                    }
                    ZipEntry rTxt = zip.getEntry("R.txt");
                    // An AAR without an R.txt, or with an empty one, still has its classes
                    // unpacked above; only its R class is skipped.
                    if (rTxt == null || rTxt.getSize() == 0) {
                        continue;
                    }
                    Matcher manifest = PACKAGE.matcher(read(zip, zip.getEntry("AndroidManifest.xml")));
                    // The first package="..." attribute found in the manifest text names the
                    // package of the generated R.
                    manifest.find();
                    writeR(manifest.group(1), read(zip, rTxt), Path.of(args[2]));
                }
            }
        }
    }

    private static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            // getNextEntry moves to the next entry. Files.copy below reads only up to the end of
            // the current entry, so one stream serves every file.
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                Path file = to.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(file);
                } else {
                    Files.createDirectories(file.getParent());
                    // A class at the same path from a later AAR in sorted order overwrites the
                    // earlier one.
                    Files.copy(jar, file, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static String read(ZipFile zip, ZipEntry entry) throws IOException {
        return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static int id(String type, String name) {
        // The number is taken from the map's size before insertion. The first type seen gets 1 and
        // the second gets 2, and a type keeps its number on later calls.
        int typeId = types.computeIfAbsent(type, t -> types.size() + 1);
        // Builds 0x7f, then the type number in the next byte, then the per-type count. The first
        // attr with attr as type 1 gives 0x7f010001 and the next attr 0x7f010002; a string type
        // seen second gives its first name 0x7f020001. A key seen before returns its stored id and
        // leaves counts untouched.
        return ids.computeIfAbsent(type + "/" + name, key -> 0x7f000000 | typeId << 16 | counts.merge(type, 1, Integer::sum));
    }

    // Lines are "int TYPE NAME 0x0", "int[] styleable NAME { 0x0, ... }" and, after each array,
    // "int styleable NAME_ATTR INDEX", where ATTR is android_x for a framework attribute.
    private static void writeR(String pkg, String rTxt, Path sources) throws IOException {
        // TreeMap emits the inner classes in alphabetical order of type.
        Map<String, StringBuilder> classes = new TreeMap<>();
        // Keeps the arrays in R.txt order for output; their entries are filled in as index lines
        // arrive.
        Map<String, String[]> arrays = new LinkedHashMap<>();
        // Name of the last int[] line; the index lines that follow it belong to this array.
        String array = null;
        for (String line : rTxt.split("\n")) {
            // Splitting into at most four parts keeps a whole brace list, spaces included, in
            // parts[3].
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) {
                continue;
            }
            // Also runs for int[] lines, so a styleable class exists before the arrays are
            // appended to it below.
            StringBuilder out = classes.computeIfAbsent(parts[1], type -> new StringBuilder());
            if (parts[0].equals("int[]")) {
                array = parts[2];
                // "{ 0x0, 0x0 }" becomes "0x0,0x0" and then two entries; "{ }" becomes "" and then
                // an empty array.
                String list = parts[3].replaceAll("[{} ]", "");
                arrays.put(array, list.isEmpty() ? new String[0] : list.split(","));
            } else if (parts[1].equals("styleable")) {
                int index = Integer.parseInt(parts[3]);
                String[] values = arrays.get(array);
                // Only a 0x0 entry is replaced. For array Foo and line "int styleable Foo_bar 0",
                // entry 0 becomes the id of attr bar, the same id an "int attr bar" line gets.
                if (values[index].equals("0x0")) {
                    values[index] = "0x" + Integer.toHexString(id("attr", parts[2].substring(array.length() + 1)));
                }
                // A styleable field holds its position in the array, not a resource id.
                out.append("        public static final int ").append(parts[2]).append(" = ").append(index).append(";\n");
            } else {
                // Every other type gets the shared id for its type and name.
                out.append("        public static final int ").append(parts[2])
                        .append(" = 0x").append(Integer.toHexString(id(parts[1], parts[2]))).append(";\n");
            }
        }
        // Arrays are written after the whole file is read, so they carry the ids filled in by the
        // index lines.
        arrays.forEach((name, values) -> classes.get("styleable").append("        public static final int[] ")
                .append(name).append(" = {").append(String.join(", ", values)).append("};\n"));
        StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        classes.forEach((type, fields) -> r.append("    public static final class ").append(type)
                .append(" {\n").append(fields).append("    }\n"));
        // The package's dots become directories under R_SOURCES_DIR.
        Path file = sources.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, r.append("}\n"));
    }
}
