/*
 * Turns one sampled set of environment facts into a signed per-tick exposure input for the
 * survival kernel. Heat contributions are positive and cold contributions negative. evaluate first
 * checks the caller's expected player, mode, mode revision, tick, config and kernel policy against
 * the facts and this bound instance, and throws on any difference. Only after that does it combine
 * lava, fire, biome temperature, water and rain, then clamp the rounded total to plus or minus the
 * kernel's maxExposurePerTick.
 */
package com.raldelor.survival.exposure;

import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.SurvivalKernel;
import com.raldelor.survival.sampler.SurvivalEnvironmentSampler;

import java.util.Objects;
import java.util.UUID;

public final class SurvivalExposurePolicy {
    public record Config(
        long revision,
        float coldThreshold,
        float heatThreshold,
        float coldWeight,
        float heatWeight,
        int lavaHeatExposure,
        int fireHeatExposure,
        int waterColdExposure,
        int rainColdExposure
    ) {
        public Config {
            if (revision < 0L) throw new IllegalArgumentException("revision must be non-negative");
            if (!Float.isFinite(coldThreshold) || !Float.isFinite(heatThreshold)) throw new IllegalArgumentException("Thresholds must be finite");
            // The strict ordering leaves a neutral band where biome temperature adds nothing. With
            // cold 0.2 and heat 1.0, a temperature of 0.5 contributes 0.
            if (coldThreshold >= heatThreshold) throw new IllegalArgumentException("coldThreshold must be strictly less than heatThreshold");
            if (!Float.isFinite(coldWeight) || coldWeight < 0f || !Float.isFinite(heatWeight) || heatWeight < 0f) {
                throw new IllegalArgumentException("Weights must be non-negative finite floats");
            }
            if (lavaHeatExposure < 0 || fireHeatExposure < 0 || waterColdExposure < 0 || rainColdExposure < 0) {
                throw new IllegalArgumentException("Exposure magnitudes must be non-negative");
            }
        }
    }

    private final Config config;
    private final SurvivalKernel.Policy kernelPolicy;

    public SurvivalExposurePolicy(Config config, SurvivalKernel.Policy kernelPolicy) {
        this.config = Objects.requireNonNull(config, "config required");
        this.kernelPolicy = Objects.requireNonNull(kernelPolicy, "kernelPolicy required");
    }

    public Config config() { return config; }
    public SurvivalKernel.Policy kernelPolicy() { return kernelPolicy; }

    public SurvivalKernel.Input evaluate(
        UUID expectedPlayer,
        EcologyPolicy.Mode expectedMode,
        long expectedModeRevision,
        long expectedAuthoritativeTick,
        Config expectedConfig,
        SurvivalKernel.Policy expectedKernelPolicy,
        SurvivalEnvironmentSampler.EnvironmentFacts facts
    ) {
        Objects.requireNonNull(expectedPlayer, "expectedPlayer required");
        Objects.requireNonNull(expectedMode, "expectedMode required");
        Objects.requireNonNull(expectedConfig, "expectedConfig required");
        Objects.requireNonNull(expectedKernelPolicy, "expectedKernelPolicy required");
        Objects.requireNonNull(facts, "facts required");

        if (expectedMode == EcologyPolicy.Mode.UNKNOWN) {
            throw new IllegalArgumentException("Mode.UNKNOWN is forbidden");
        }
        if (!expectedPlayer.equals(facts.playerId())) {
            throw new IllegalArgumentException("Player identity mismatch: expected " + expectedPlayer + " but got " + facts.playerId());
        }
        if (expectedMode != facts.mode()) {
            throw new IllegalArgumentException("Mode mismatch: expected " + expectedMode + " but got " + facts.mode());
        }
        if (expectedModeRevision != facts.modeRevision()) {
            throw new IllegalArgumentException("Mode revision mismatch: expected " + expectedModeRevision + " but got " + facts.modeRevision());
        }
        if (expectedAuthoritativeTick != facts.authoritativeTick()) {
            throw new IllegalArgumentException("Authoritative tick mismatch: expected " + expectedAuthoritativeTick + " but got " + facts.authoritativeTick());
        }
        // Record equality compares every component. A Config with the same thresholds but a
        // different revision is therefore still a mismatch.
        if (!this.config.equals(expectedConfig)) {
            throw new IllegalArgumentException("Config mismatch between bound policy and expected argument");
        }
        if (!this.kernelPolicy.equals(expectedKernelPolicy)) {
            throw new IllegalArgumentException("Kernel policy mismatch between bound policy and expected argument");
        }

        // Creative and spectator players skip every environmental term and always get exposure 0,
        // with the flag argument set to true.
        if (facts.creative() || facts.spectator()) {
            return new SurvivalKernel.Input(facts.authoritativeTick(), true, 0);
        }

        double rawEffect = 0.0D;
        // Lava replaces every other term, and fire is considered only outside lava. In both cases
        // the biome, water and rain adjustments are never applied, so a lava magnitude of 8 yields
        // a raw 8 regardless of weather.
        if (facts.inLava()) {
            rawEffect = config.lavaHeatExposure();
        } else if (facts.onFire()) {
            rawEffect = config.fireHeatExposure();
        } else {
            float temp = facts.biomeBaseTemperature();
            if (temp < config.coldThreshold()) {
                // The widening to double keeps the subtraction in double precision. With
                // coldThreshold 0.2, temp -0.5 and coldWeight 10, rawEffect becomes -(0.7 * 10) =
                // -7.
                rawEffect -= ((double) config.coldThreshold() - temp) * config.coldWeight();
            } else if (temp > config.heatThreshold()) {
                rawEffect += ((double) temp - config.heatThreshold()) * config.heatWeight();
            }

            if (facts.inWater()) {
                rawEffect -= config.waterColdExposure();
            }
            // Rain cools only when the sky is visible from the position. Rain and water stack, so
            // swimming in open rain subtracts both magnitudes.
            if (facts.rainingAtPos() && facts.canSeeSkyFromBelowWater()) {
                rawEffect -= config.rainColdExposure();
            }
        }

        // Warmth only lifts a net cold value to 0 and never reduces heat: -5 becomes 0, while +3
        // stays 3. It is ignored whenever the player is wet, burning or rained on.
        if (facts.nearbySafeWarmth() && !facts.inWater() && !facts.inLava() && !facts.onFire() && !facts.rainingAtPos()) {
            rawEffect = Math.max(0.0D, rawEffect);
        }

        int maxExposure = kernelPolicy.maxExposurePerTick();
        int finalExposure;
        // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2. Clamping the long
        // before the int cast keeps huge products from overflowing. With maxExposure 4, 7.6 rounds
        // to 8 and is clamped to 4, and -9 becomes -4.
        long roundedExposure = Math.round(rawEffect);
        if (roundedExposure > maxExposure) {
            finalExposure = maxExposure;
        } else if (roundedExposure < -maxExposure) {
            finalExposure = -maxExposure;
        } else {
            finalExposure = (int) roundedExposure;
        }

        return new SurvivalKernel.Input(facts.authoritativeTick(), false, finalExposure);
    }
}
