// Stand-in for Minecraft's ChunkResult: a chunk load's outcome.
package net.minecraft.server.level;

public interface ChunkResult<T> {
    boolean isSuccess();

    static <T> ChunkResult<T> of(T value) { return new Success<>(value); }

    record Success<T>(T value) implements ChunkResult<T> {
        @Override public boolean isSuccess() { return true; }
    }
}
