/*
 * Writes a creation into a new zip holding the model's JSON with the settings embedded and a PNG
 * atlas of every cube's faces, and reads such a zip back. Row n of the atlas holds cube n's six 32
 * by 32 faces side by side, with face f at x = f·32, so the atlas height is tied to the cube count
 * in the JSON. read checks that tie, and checks the settings through UiPreferences.checked, before
 * handing both to WardrobeModel.parse.
 */
package com.raldelor.ui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A creation as a file: BlockMonkey-<date>-<time>.zip holds model.json (the model's JSON with the wardrobe settings
 * under "settings") and atlas.png (the faces: 192 wide, one 32-pixel row per cube in list order).
 */
final class WardrobeExport {
    private static final Gson GSON = new Gson();

    record Loaded(WardrobeModel model, WardrobeSettings settings) {}

    private WardrobeExport() {}

    static byte[] atlas(WardrobeModel model) throws IOException {
        // Three cubes give an image 192 wide and 96 high.
        BufferedImage image = new BufferedImage(192, model.cubes.size() * 32, BufferedImage.TYPE_INT_ARGB);
        for (int row = 0; row < model.cubes.size(); row++)
            for (int face = 0; face < 6; face++)
                for (int i = 0; i < 1024; i++) image.setRGB(face * 32 + i % 32, row * 32 + i / 32, model.cubes.get(row).pixels[face][i]);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Writes a new export into the folder (made if missing) and returns it. */
    static Path write(Path folder, WardrobeModel model, WardrobeSettings settings) throws IOException {
        Files.createDirectories(folder);
        // The millisecond timestamp keeps names apart, and CREATE_NEW makes a clash fail rather
        // than overwrite an earlier export.
        Path file = folder.resolve("BlockMonkey-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")) + ".zip");
        JsonObject json = model.toJson();
        json.add("settings", GSON.toJsonTree(settings));
        // Closing the zip stream at the end of this block finishes the archive before the path is
        // returned.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file, StandardOpenOption.CREATE_NEW))) {
            zip.putNextEntry(new ZipEntry("model.json"));
            zip.write(json.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("atlas.png"));
            zip.write(atlas(model));
        }
        return file;
    }

    /** Reads an export back; anything missing or out of shape throws. */
    static Loaded read(Path file) throws IOException {
        JsonObject json = null;
        BufferedImage atlas = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Closing this reader would close the zip stream too, so it is left open. A later
                // entry with the same name replaces an earlier one, and entries with other names
                // are ignored.
                if (entry.getName().equals("model.json")) json = JsonParser.parseReader(new InputStreamReader(zip, StandardCharsets.UTF_8)).getAsJsonObject();
                else if (entry.getName().equals("atlas.png")) atlas = ImageIO.read(zip);
            }
        }
        // The height must be 32 per cube in the JSON, so a 192 by 64 atlas requires exactly two
        // cubes.
        if (json == null || atlas == null || atlas.getWidth() != 192 || atlas.getHeight() != json.getAsJsonArray("cubes").size() * 32)
            throw new IOException("Not a BlockMonkey export: " + file.getFileName());
        // A missing settings entry gives null from Gson, which checked rejects with this message.
        WardrobeSettings settings = UiPreferences.checked(GSON.fromJson(json.get("settings"), WardrobeSettings.class), "Export settings out of range: " + file.getFileName());
        return new Loaded(WardrobeModel.parse(json, atlas), settings);
    }
}
