package com.raldelor.ui;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * The menu and wardrobe settings, kept in a properties file. A missing file means the defaults; an unreadable one
 * leaves the defaults in use and error() says so until a later save succeeds. error() is "" when all is well.
 */
final class UiPreferences {
    private final Path file;
    private WardrobeSettings settings = WardrobeSettings.DEFAULT;
    private String error = "";

    UiPreferences(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Properties saved = new Properties();
            saved.load(in);
            settings = read(saved);
        } catch (IOException | IllegalArgumentException failure) {
            error = "Settings could not be read; defaults in use.";
        }
    }

    WardrobeSettings get() { return settings; }

    String error() { return error; }

    /** Takes the settings for this session and saves them; a failed save is reported by error(). */
    void update(WardrobeSettings next) {
        settings = next;
        Properties saved = new Properties();
        saved.setProperty("style", next.styleId());
        saved.setProperty("presentation", next.presentation().name());
        saved.setProperty("expression", next.expression().name());
        saved.setProperty("animation", next.animation().name());
        saved.setProperty("headScaleMilli", Integer.toString(next.headScaleMilli()));
        boolean[] flags = {next.highContrast(), next.reducedMotion(), next.historical(), next.lashes(), next.bow(), next.glint(), next.blush()};
        for (int i = 0; i < FLAGS.length; i++) saved.setProperty(FLAGS[i], Boolean.toString(flags[i]));
        try {
            Files.createDirectories(file.getParent());
            Path written = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer out = Files.newBufferedWriter(written, StandardCharsets.UTF_8)) { saved.store(out, "Primal Realms UI"); }
            Files.move(written, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            error = "";
        } catch (IOException failure) {
            error = "Settings could not be saved; changes last for this session.";
        }
    }

    private static final String[] FLAGS = {"highContrast", "reducedMotion", "historical", "lashes", "bow", "glint", "blush"};

    /** Missing keys keep their defaults; a value that is not one of the settings' own throws. */
    private static WardrobeSettings read(Properties saved) throws IOException {
        WardrobeSettings value = WardrobeSettings.DEFAULT;
        boolean[] flags = new boolean[FLAGS.length];
        for (int i = 0; i < FLAGS.length; i++) {
            String flag = saved.getProperty(FLAGS[i], "false");
            if (!flag.equals("true") && !flag.equals("false")) throw new IllegalArgumentException("Not a boolean: " + FLAGS[i]);
            flags[i] = flag.equals("true");
        }
        return checked(new WardrobeSettings(saved.getProperty("style", value.styleId()), WardrobeSettings.Presentation.valueOf(saved.getProperty("presentation", value.presentation().name())),
                flags[0], flags[1], flags[2], WardrobeSettings.Expression.valueOf(saved.getProperty("expression", value.expression().name())),
                flags[3], flags[4], flags[5], flags[6], Integer.parseInt(saved.getProperty("headScaleMilli", "1000")),
                WardrobeSettings.Animation.valueOf(saved.getProperty("animation", value.animation().name()))), "Settings out of range");
    }

    /** Settings of the wardrobe's own: a catalogue style, every choice made, a head scale of 1000-1350; else IOException(message). */
    static WardrobeSettings checked(WardrobeSettings settings, String message) throws IOException {
        if (settings == null || !WardrobeSettings.STYLE_ORDER.contains(settings.styleId()) || settings.presentation() == null || settings.expression() == null
                || settings.animation() == null || settings.headScaleMilli() < 1000 || settings.headScaleMilli() > 1350) throw new IOException(message);
        return settings;
    }
}
