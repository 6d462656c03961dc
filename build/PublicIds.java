/*
 * Pins resource ids. It reads every int entry of the file named by the first argument into a
 * sorted type-to-name-to-id map. It then walks all the remaining folders to record which resources
 * they hold, joins the two maps, and writes public.xml and ids_r.xml into the values folder of the
 * second argument. Only names found in both maps are pinned, except for type id, which is always
 * written. At least two arguments are needed.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: pins every resource that res/ holds to the id that the committed R.java gives it.
 * Writes values/public.xml (and the ids as items, which aapt wants to see in values) into the
 * first res folder. Usage: java PublicIds.java R.java resDir [moreResDirs...]
 */
public class PublicIds {
	/**
	 * Matches either a class header, which sets the type for the ints that follow it, or an int
	 * whose value is a decimal literal; entries under a class named styleable are dropped.
	 */
	static final Pattern ENTRY = Pattern.compile("class (\\w+) \\{|int (\\w+) = (\\d+);");
	/**
	 * Group 1 is the tag, group 3 the name, and groups 2 and 4 the other attributes on either
	 * side; a name that holds a colon or a quote does not match.
	 */
	static final Pattern VALUE = Pattern.compile(
			"<(string|color|dimen|bool|integer|style|attr|string-array|integer-array|array|item|plurals|drawable)\\b([^>]*?)\\bname=\"([^\":]+)\"([^>]*)>");
	static final Pattern TYPE = Pattern.compile("\\btype=\"(\\w+)\"");

	public static void main(String[] args) throws IOException {
		// type -> (R name -> id)
		Map<String, Map<String, Integer>> ids = new TreeMap<>();
		String type = null;
		Matcher m = ENTRY.matcher(Files.readString(Paths.get(args[0])));
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else if (!"styleable".equals(type)) {
				ids.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(2), Integer.parseInt(m.group(3)));
			}
		}
		// type -> (R name -> resource name) of what the res folders hold
		Map<String, Map<String, String>> present = new TreeMap<>();
		for (int i = 1; i < args.length; i++) {
			try (Stream<Path> files = Files.walk(Paths.get(args[i]))) {
				for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					// The type is the folder name before its first dash, so drawable-hdpi counts
					// as drawable.
					String dir = f.getParent().getFileName().toString().split("-")[0];
					String file = f.getFileName().toString();
					if (dir.equals("values")) {
						Matcher v = VALUE.matcher(Files.readString(f, StandardCharsets.UTF_8));
						while (v.find()) {
							String t = v.group(1);
							if (t.equals("item")) {
								// An item declares its type in an attribute on either side of
								// name; an item without one is skipped.
								Matcher tm = TYPE.matcher(v.group(2) + v.group(4));
								if (!tm.find()) {
									continue;
								}
								t = tm.group(1);
							} else if (t.endsWith("array")) {
								t = "array";
							}
							// Dots become underscores in the key to match the first file's
							// spelling, while the dotted name is kept for output: Theme.Main is
							// stored as Theme_Main mapped to Theme.Main.
							present.computeIfAbsent(t, k -> new TreeMap<>()).put(v.group(3).replace('.', '_'), v.group(3));
						}
					} else {
						// The name ends at the first dot, so icon.9.png gives icon, and a file
						// with no dot keeps its whole name.
						String name = file.substring(0, file.indexOf('.') < 0 ? file.length() : file.indexOf('.'));
						present.computeIfAbsent(dir, k -> new TreeMap<>()).put(name, name);
					}
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder idItems = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, Map<String, Integer>> t : ids.entrySet()) {
			Map<String, String> names = present.getOrDefault(t.getKey(), new TreeMap<>());
			for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
				String name = names.get(e.getKey());
				if (t.getKey().equals("id")) {
					name = e.getKey();
					idItems.append("\t<item type=\"id\" name=\"").append(name).append("\"/>\n");
				}
				// Example: under string, app_name = 2131099648 becomes id 0x7f060000.
				if (name != null) {
					pub.append("\t<public type=\"").append(t.getKey()).append("\" name=\"").append(name)
							.append("\" id=\"0x").append(Integer.toHexString(e.getValue())).append("\"/>\n");
				}
			}
		}
		Path values = Paths.get(args[1], "values");
		Files.createDirectories(values);
		// Both files are overwritten on each run; a rerun also scans them, but they add only id
		// items, which the id branch ignores.
		Files.writeString(values.resolve("public.xml"), pub.append("</resources>\n"));
		Files.writeString(values.resolve("ids_r.xml"), idItems.append("</resources>\n"));
	}
}
