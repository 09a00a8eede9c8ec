// Stand-in for Minecraft's MutableComponent (the game is not served here): only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;

// Literal text (text != null) or a translation key with its arguments; plus a style.
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    // withStyle: a colour format sets the colour.
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_178520_(format.m_126665_());
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        return text != null ? text : translate();
    }

    // Fills %s, %d, %1$s and %% as the game does; an unknown key shows as itself.
    private String translate() {
        String pattern = Lang.TABLE.get(key);
        if (pattern == null) {
            return key;
        }
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String part = "%";
            // %d is filled here too, whereas the game accepts only %s and %% and shows the whole
            // pattern unfilled on any other letter.
            if (!m.group(2).equals("%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index outside the arguments leaves only that placeholder as written, whereas
                // in the game it makes the whole pattern show unfilled.
                part = i < 0 || i >= args.length ? m.group()
                        : args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(part));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        // Answers the plain text, whereas the game's toString gives a debug form naming the
        // contents, siblings and style.
        return getString();
    }

    // en_us.json of minecraft and of every mod on the class path (its META-INF/mods.toml, or its assets folder).
    private static final class Lang {
        static final Map<String, String> TABLE = load();

        private static Map<String, String> load() {
            ClassLoader loader = MutableComponent.class.getClassLoader();
            Map<String, String> table = new HashMap<>();
            try {
                Set<String> ids = new LinkedHashSet<>(List.of("minecraft"));
                Pattern modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
                for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                    Matcher m = modId.matcher(read(url));
                    while (m.find()) {
                        ids.add(m.group(1));
                    }
                }
                for (URL url : Collections.list(loader.getResources("assets"))) {
                    if (url.getProtocol().equals("file")) {
                        try (Stream<Path> dirs = Files.list(Path.of(url.toURI()))) {
                            dirs.forEach(d -> ids.add(d.getFileName().toString()));
                        }
                    }
                }
                for (String id : ids) {
                    for (URL url : Collections.list(loader.getResources("assets/" + id + "/lang/en_us.json"))) {
                        JsonParser.parseString(read(url)).getAsJsonObject()
                                .entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
            return table;
        }

        private static String read(URL url) throws IOException {
            try (InputStream in = url.openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }
}
