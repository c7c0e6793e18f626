package com.raldelor.primate;

import com.raldelor.ecology.DimensionModeJson;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Reads the global primate species file, and holds the field checks the primate files share over
 * DimensionModeJson's strict JSON (UTF-8 without BOM, strict syntax, no duplicate names or nulls):
 * exactly the expected fields, numbers within their ranges.
 */
public final class PrimateSpeciesJson {
    static final int MAX_BYTES = 16_384;

    private PrimateSpeciesJson() {}

    /** Throws NoSuchFileException when the file is absent; a link is not followed. */
    public static PrimateSpeciesConfig read(Path file) throws IOException {
        try (FileChannel in = FileChannel.open(file, StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS)) {
            if (in.size() > MAX_BYTES) throw new IOException("Primate species file exceeds " + MAX_BYTES + " bytes");
            ByteBuffer buffer = ByteBuffer.allocate((int) in.size());
            while (buffer.hasRemaining() && in.read(buffer) >= 0) { }
            return parse(Arrays.copyOf(buffer.array(), buffer.position()));
        }
    }

    /** {"schemaVersion":1,"revision":n,"species":{"capuchin_monkey":{…},"gorilla":{…}}} */
    static PrimateSpeciesConfig parse(byte[] raw) throws IOException {
        Map<String, Object> root = document(raw, MAX_BYTES);
        fields(root, "schemaVersion", "revision", "species");
        integer(root, "schemaVersion", 1, 1);
        long revision = integer(root, "revision", 1, Long.MAX_VALUE);
        Map<String, Object> listed = object(root, "species");
        fields(listed, "capuchin_monkey", "gorilla");
        EnumMap<PrimateEngine.Species, PrimateSpeciesConfig.Species> species = new EnumMap<>(PrimateEngine.Species.class);
        for (PrimateEngine.Species kind : PrimateEngine.Species.values()) {
            Map<String, Object> entry = object(listed, kind.id());
            fields(entry, "width", "height", "maxHealth", "movementSpeed", "food");
            Identifier food = Identifier.tryParse(text(entry, "food", 256));
            if (food == null) throw new IOException("Invalid food item id for " + kind.id());
            species.put(kind, new PrimateSpeciesConfig.Species((float) number(entry, "width", 0.1, 4), (float) number(entry, "height", 0.1, 4),
                    number(entry, "maxHealth", 1, 1024), number(entry, "movementSpeed", 0.01, 1), food));
        }
        return new PrimateSpeciesConfig(revision, species);
    }

    /** The document's root object, nested at most 8 deep; names and strings stay as read, numbers become BigDecimal. */
    static Map<String, Object> document(byte[] raw, int maxBytes) throws IOException {
        return DimensionModeJson.object(DimensionModeJson.tree(raw, new DimensionModeJson.Limits(maxBytes, 8, Integer.MAX_VALUE, Integer.MAX_VALUE)),
                "Root", null);
    }

    static void fields(Map<String, Object> object, String... names) throws IOException {
        if (!object.keySet().equals(Set.of(names))) throw new IOException("Fields must be exactly " + Arrays.toString(names) + ", found " + object.keySet());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(Map<String, Object> parent, String name) throws IOException {
        if (!(parent.get(name) instanceof Map<?, ?> map)) throw new IOException(name + " must be a JSON object");
        return (Map<String, Object>) map;
    }

    static long integer(Map<String, Object> object, String name, long min, long max) throws IOException {
        try {
            long value = object.get(name) instanceof BigDecimal number ? number.longValueExact() : Long.MIN_VALUE;
            if (value < min || value > max) throw new IOException(name + " must be an integer in " + min + ".." + max);
            return value;
        } catch (ArithmeticException notInteger) {
            throw new IOException(name + " must be an integer in " + min + ".." + max, notInteger);
        }
    }

    static double number(Map<String, Object> object, String name, double min, double max) throws IOException {
        double value = object.get(name) instanceof BigDecimal number ? number.doubleValue() : Double.NaN;
        if (!(value >= min && value <= max)) throw new IOException(name + " must be a number in " + min + ".." + max);
        return value;
    }

    static String text(Map<String, Object> object, String name, int maxLength) throws IOException {
        if (!(object.get(name) instanceof String value) || value.isBlank() || value.length() > maxLength) throw new IOException(name + " must be a string of 1.." + maxLength);
        return value;
    }
}
