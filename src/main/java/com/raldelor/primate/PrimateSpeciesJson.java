/*
 * Turns the species file into a PrimateSpeciesConfig with one validated entry for each
 * PrimateEngine.Species constant, looking each up by its id in the species object. read only loads
 * the bytes with a size bound; parse does every check on them.
 */
package com.raldelor.primate;

import static com.raldelor.ecology.DimensionModeJson.integer;
import static com.raldelor.ecology.DimensionModeJson.number;
import static com.raldelor.ecology.DimensionModeJson.object;
import static com.raldelor.ecology.DimensionModeJson.text;

import com.raldelor.ecology.DimensionModeJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Reads the global primate species file over DimensionModeJson's strict JSON (UTF-8 without BOM, strict syntax,
 * no duplicate names or nulls): exactly the expected fields, numbers within their ranges.
 */
public final class PrimateSpeciesJson {
    static final int MAX_BYTES = 16_384;
    /**
     * Shared tree limits for parse; its byte bound matches MAX_BYTES.
     */
    private static final DimensionModeJson.Limits LIMITS = new DimensionModeJson.Limits(MAX_BYTES, 8, Integer.MAX_VALUE, 256);

    private PrimateSpeciesJson() {}

    /** Throws NoSuchFileException when the file is absent; a link is not followed. */
    public static PrimateSpeciesConfig read(Path file) throws IOException {
        // The same MAX_BYTES bound is handed to the loader, before any parsing.
        return parse(DimensionModeJson.readFile(file, MAX_BYTES, "Primate species file"));
    }

    /** {"schemaVersion":1,"revision":n,"species":{"capuchin_monkey":{…},"gorilla":{…}}} */
    static PrimateSpeciesConfig parse(byte[] raw) throws IOException {
        Map<String, Object> root = object(DimensionModeJson.tree(raw, LIMITS), "Root", Set.of("schemaVersion", "revision", "species"));
        integer(root.get("schemaVersion"), "schemaVersion", 1, 1);
        // The revision must be a positive long, from 1 to Long.MAX_VALUE.
        long revision = integer(root.get("revision"), "revision", 1, Long.MAX_VALUE);
        // The species object is restricted to the names capuchin_monkey and gorilla.
        Map<String, Object> listed = object(root.get("species"), "species", Set.of("capuchin_monkey", "gorilla"));
        EnumMap<PrimateEngine.Species, PrimateSpeciesConfig.Species> species = new EnumMap<>(PrimateEngine.Species.class);
        for (PrimateEngine.Species kind : PrimateEngine.Species.values()) {
            Map<String, Object> entry = object(listed.get(kind.id()), kind.id(), Set.of("width", "height", "maxHealth", "movementSpeed", "food"));
            // tryParse yields null instead of throwing on a malformed id, hence the explicit check
            // below.
            Identifier food = Identifier.tryParse(text(entry.get("food"), "food"));
            if (food == null) throw new IOException("Invalid food item id for " + kind.id());
            // Width and height, 0.1 to 4 blocks, are narrowed to float; maxHealth is 1 to 1024 and
            // movementSpeed 0.01 to 1.
            species.put(kind, new PrimateSpeciesConfig.Species((float) number(entry.get("width"), "width", 0.1, 4), (float) number(entry.get("height"), "height", 0.1, 4),
                    number(entry.get("maxHealth"), "maxHealth", 1, 1024), number(entry.get("movementSpeed"), "movementSpeed", 0.01, 1), food));
        }
        // The record constructor copies the EnumMap with Map.copyOf, so later changes to it would
        // not show.
        return new PrimateSpeciesConfig(revision, species);
    }
}
