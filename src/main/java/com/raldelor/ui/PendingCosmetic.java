package com.raldelor.ui;

import com.raldelor.cosmetics.CosmeticChoice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.LoggerFactory;

/**
 * A cosmetic choice that no server has confirmed yet, kept in a file ("<style> <male|female>") so it is sent again on
 * the next connection that supports cosmetics. An unreadable or malformed file counts as nothing pending.
 */
final class PendingCosmetic {
    private final Path file;
    private CosmeticChoice choice;

    PendingCosmetic(Path file) {
        this.file = file;
        try {
            String[] fields = Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8).strip().split(" ") : new String[0];
            if (fields.length == 2) choice = CosmeticChoice.parse(fields[0], fields[1]).orElse(null);
        } catch (IOException failure) {
            LoggerFactory.getLogger(PendingCosmetic.class).warn("Pending skin {} unreadable", file, failure);
        }
    }

    CosmeticChoice get() { return choice; }

    /** Keeps the choice for this session; true when it is also saved for later ones. */
    boolean save(CosmeticChoice next) {
        choice = next;
        try {
            Files.createDirectories(file.getParent());
            Path written = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(written, next.style() + " " + next.presentation().wire() + "\n", StandardCharsets.UTF_8);
            Files.move(written, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException failure) {
            LoggerFactory.getLogger(PendingCosmetic.class).warn("Pending skin {} not saved", file, failure);
            return false;
        }
    }

    void discard() {
        choice = null;
        try {
            Files.deleteIfExists(file);
        } catch (IOException failure) {
            LoggerFactory.getLogger(PendingCosmetic.class).warn("Pending skin {} not removed", file, failure);
        }
    }

    /** A server confirmed this choice: when it is the pending one, nothing is left to send. */
    void acknowledged(CosmeticChoice confirmed) {
        if (confirmed.equals(choice)) discard();
    }
}
