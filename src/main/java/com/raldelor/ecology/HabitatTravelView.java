/*
 * Turns one habitat runtime answer into a state and the one line of text a player sees: HOLD for
 * anything but a single-position answer, UNMAPPED when the realm mode there is UNKNOWN, and
 * otherwise REALM with the mode, the biome id and the rules that hold there.
 */
package com.raldelor.ecology;

import java.util.Locale;
import java.util.stream.Collectors;

/** The text {@code /primalrealms habitat} shows a player: the realm and habitats where they stand. */
public final class HabitatTravelView {
    private HabitatTravelView() {}

    public enum State { HOLD, UNMAPPED, REALM }

    public record View(State state, String message) {}

    /** HOLD for a missing, held or not single-position answer. */
    public static View describe(HabitatRuntime.Answer answer) {
        if (answer == null || answer.hold() || answer.metadata() == null || answer.metadata().results().size() != 1) {
            return new View(State.HOLD, "Primal Realms | Habitat guidance is unavailable right now; try again shortly.");
        }
        MinecraftHabitatQuery.Result here = answer.metadata().results().getFirst();
        if (here.mode() == EcologyPolicy.Mode.UNKNOWN) {
            return new View(State.UNMAPPED, "Primal Realms | This dimension is not part of a realm.");
        }
        // UNKNOWN has already returned above, so every mode other than PVE and PVP reads as
        // Trainer.
        String realm = switch (here.mode()) {
            case PVE -> "PvE";
            case PVP -> "PvP";
            default -> "Trainer";
        };
        // Each rule becomes its lower-cased category plus its entity ids, and rules are joined by
        // "; ". For example, a QUIET rule with no entities and a FRIENDLY rule listing a:b and a:c
        // give "quiet; friendly: a:b, a:c".
        String habitats = here.rules().isEmpty() ? "no habitat here" : here.rules().stream()
                .map(rule -> rule.category().toLowerCase(Locale.ROOT) + (rule.entities().isEmpty() ? ""
                        : ": " + rule.entities().stream().map(Object::toString).collect(Collectors.joining(", "))))
                .collect(Collectors.joining("; "));
        return new View(State.REALM, "Primal Realms | " + realm + " realm | biome " + here.biome() + " | " + habitats);
    }
}
